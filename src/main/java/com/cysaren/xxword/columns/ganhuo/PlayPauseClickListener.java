/*
 * Serves two FullScreenClass buttons, picked by the constructor's int. Branch 0 pauses the player
 * that lessonType selects (0 for the MediaPlayer, anything else for the VideoView), returns the
 * position and closes the activity. Any other value toggles between play and pause, keeping the
 * current state in the play button's tag.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.view.View;

import com.cysaren.xxword.R;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final int l;
    public final FullScreenClass r;

    public PlayPauseClickListener(FullScreenClass v, int l) {
        this.l = l;
        this.r = v;
    }
    @Override
    public final void onClick(View view) {
        switch(l) {
            case 0: {
                int currentPosition;

                if (r.lessonType == 0) {
                    r.mediaPlayer.pause();
                    currentPosition = r.mediaPlayer.getCurrentPosition();
                } else {
                    r.videoView.pause();
                    currentPosition = r.videoView.getCurrentPosition();
                }
                // Hand the playback position back to the caller
                r.setResult(currentPosition, null);
                // The position travels as the result code with no Intent, and setResult has to
                // come before finish to reach the caller.
                r.finish();
                break;
            }
            default:
                // Tag 0 means playing, 1 means paused
                int state = (int)((Integer)view.getTag());

                if (state == 0) {
                    r.playButton.setImageResource(R.drawable.ic_play_accent);
                    // The new tag is written on playButton, not on the clicked view, so the two
                    // must be the same button for the next click to read the updated state.
                    r.playButton.setTag(Integer.valueOf(1));
                    if (r.lessonType == 0)
                        r.mediaPlayer.pause();
                    else
                        r.videoView.pause();
                } else if (state == 1) {
                    r.playButton.setImageResource(R.drawable.ic_pause_accent);
                    r.playButton.setTag(Integer.valueOf(0));
                    if (r.lessonType == 0)
                        r.mediaPlayer.start();
                    else
                        r.videoView.start();
                }
                break;
        }
    }
}
