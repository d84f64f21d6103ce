package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;

/**
 * Completion listener for the players of {@link FullScreenClass}.
 *
 * Modes:
 *   0 = sets isReady and updates the progress display, unless the activity is finishing
 *   any other = clears isReady
 */
public final class FullScreenCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final FullScreenClass screen;

    public FullScreenCompletionListener(FullScreenClass screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0: {
                FullScreenClass activity = screen;
                // A completion can arrive while the activity is closing; then neither state nor
                // display is touched.
                if (activity.isFinishing()) {
                    return;
                }
                activity.isReady = true;
                // lastSeekTime is passed as both position and total, so the display shows the end
                // as reached.
                int duration = activity.lastSeekTime;
                FullScreenClass.updateProgressDisplay(activity, duration, duration);
                break;
            }
            default: {
                screen.isReady = false;
                break;
            }
        }
    }
}
