package com.cysaren.xxword.columns.textbook;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.CustomVideoView;

/**
 * Play-video button of the word dialog. Its caption is the toggle state: "播放视频" swaps the
 * picture for the video and starts it, "回到图片" pauses the video and shows the picture again.
 * VideoCompletionListener writes the same "播放视频" caption when the video ends.
 */
public final class VideoToggleListener implements View.OnClickListener {

    public final WordDialog host;

    public final TextView playLabel;

    public final ImageView placeholder;

    public final CustomVideoView videoView;

    public VideoToggleListener(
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
    public void onClick(View v) {
        Drawable drawable;
        if (playLabel.getText().toString().equals("播放视频")) {
            drawable = host.resources.getDrawable(R.drawable.ic_play_picture);
            drawable.setBounds(0, 0,
                    host.resources.getDimensionPixelSize(R.dimen.App_size_dp20),
                    host.resources.getDimensionPixelSize(R.dimen.App_size_dp20));
            playLabel.setCompoundDrawables(drawable, null, null, null);
            playLabel.setText("回到图片");
            placeholder.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        } else {
            drawable = host.resources.getDrawable(R.drawable.ic_play_video);
            drawable.setBounds(0, 0,
                    host.resources.getDimensionPixelSize(R.dimen.App_size_dp20),
                    host.resources.getDimensionPixelSize(R.dimen.App_size_dp20));
            playLabel.setCompoundDrawables(drawable, null, null, null);
            playLabel.setText("播放视频");
            placeholder.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            videoView.pause();
        }
    }
}
