/*
 * Prepared callback for WordMain's media players, with the action code chosen at construction
 * selecting the behaviour. Action 0 resets the status icon whose view id is stored in
 * WordMain.mode to level 0. Every other value sets up video playback: no looping, scale-to-fit,
 * and an info listener.
 */
package com.cysaren.xxword.columns.word;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.columns.VideoInfoListener;

public final class WordPreparedListener implements MediaPlayer.OnPreparedListener {
    public final WordMain main;
    public final int action;

    public WordPreparedListener(WordMain wordMain, int behavior) { action = behavior; main = wordMain; }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        switch (action)
        {
            case 0:
                // mode is used as a view id; the level is only set when that view is an ImageView.
                View imageStatus = main.rootView.findViewById(main.mode);
                if(imageStatus instanceof ImageView) {
                    ImageView imageView = (ImageView) imageStatus;
                    imageView.setImageLevel(0);
                }
                break;
            default:
                mediaPlayer.setLooping(false);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                mediaPlayer.setOnInfoListener(new VideoInfoListener(3, this));
                break;
        }
    }
}
