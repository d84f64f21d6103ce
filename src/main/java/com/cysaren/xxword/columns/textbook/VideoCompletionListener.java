/*
 * Completion listener for a video in a WordDialog. When playback ends it puts the play icon and
 * the play-video text back on the label, shows the placeholder image and hides the video view.
 */
package com.cysaren.xxword.columns.textbook;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.CustomVideoView;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ImageView placeholder;

    public final CustomVideoView videoView;

    public final TextView playLabel;

    public final WordDialog host;

    public VideoCompletionListener(
            WordDialog host,
            TextView playLabel,
            ImageView placeholder,
            CustomVideoView videoView) {
        this.host = host;
        this.playLabel = playLabel;
        this.placeholder = placeholder;
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        var host = this.host;
        var drawable = host.resources.getDrawable(R.drawable.ic_play_video);

        // setCompoundDrawables draws using the drawable's own bounds, so both sides are set to the
        // 20dp dimension first. Without this the icon would have zero size.
        drawable.setBounds(0, 0,
                host.resources.getDimensionPixelSize(R.dimen.App_size_dp20),
                host.resources.getDimensionPixelSize(R.dimen.App_size_dp20));

        playLabel.setCompoundDrawables(drawable, null, null, null);

        playLabel.setText("播放视频");

        placeholder.setVisibility(View.VISIBLE);
        // GONE, unlike INVISIBLE, frees the video view's space in the layout.
        videoView.setVisibility(View.GONE);

    }
}
