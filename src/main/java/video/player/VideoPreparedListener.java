/*
 * Handles the prepared event for LetterMain's players. Mode 0 sets up the brush video view, and
 * any mode other than 0 or 1 sets up the word video view. Each of these turns off looping, scales
 * the video to fit, then starts and pauses it. Mode 1 instead resets the image level of one view.
 */
package video.player;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.columns.letter.LetterMain;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final int mode;
    public final LetterMain activity;

    public VideoPreparedListener(LetterMain activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        switch (mode) {
            case 0:
                mp.setLooping(false);
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                // Calling start and then pause straight away leaves the view prepared and focused
                // but paused, not playing.
                activity.brushVideoView.start();
                activity.brushVideoView.requestFocus();
                activity.brushVideoView.pause();
                break;
            case 1:
                // itemCount is used as a view id. If no view matches, or the match is not an
                // ImageView, nothing changes.
                View v = activity.rootView.findViewById(activity.itemCount);
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageLevel(0);
                    break;
                }
                break;
            default:
                mp.setLooping(false);
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                activity.wordVideoView.start();
                activity.wordVideoView.requestFocus();
                activity.wordVideoView.pause();
                return;
        }
    }
}
