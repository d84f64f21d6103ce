package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int l;
    public final classMain r;

    public PlaybackCompletionListener(classMain m, int l) {
        this.l = l;
        this.r = m;
    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Value 0 handles the end of playback. Any other value only clears the finished flag.
        switch (l) {
            case 0:
                classMain w = r;
                // Completions while seeking are ignored. The starter video's completion goes on
                // to the main playback and is not marked as finished.
                if (!w.isSeeking) {
                    if (w.usingStarterVideo) {
                        w.usingStarterVideo = false;
                        w.startPlayback();
                    } else {
                        w.playbackFinished = true;
                        // Passing the duration for both arguments shows the time display at its
                        // end.
                        w.updateTimeDisplay(w.duration, w.duration);
                    }
                }
                break;
            default:
                r.playbackFinished = false;
                break;
        }
    }
}
