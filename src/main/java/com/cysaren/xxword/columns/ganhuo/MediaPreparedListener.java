/*
 * Resumes a FullScreenClass host's playback once its media is prepared. The listener records the
 * media duration in host.lastSeekTime and then seeks to host.initialTime through
 * FullScreenClass.seekAndPlay.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;

final public class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final FullScreenClass host;
    public final int mode;

    public MediaPreparedListener(FullScreenClass host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Mode 0 acts only when the host's lessonType is above 0. It takes the duration from
        // host.videoView rather than from the prepared player, and it hides loadingBar with
        // visibility 8 (View.GONE).
        switch (this.mode) {
            case 0:
                FullScreenClass fullScreenClass = this.host;
                if (fullScreenClass.lessonType > 0) {
                    fullScreenClass.lastSeekTime = fullScreenClass.videoView.duration;
                    FullScreenClass.seekAndPlay(fullScreenClass, fullScreenClass.initialTime);
                    fullScreenClass.videoView.setChildVisibility(fullScreenClass.loadingBar, 8);
                    return;
                }
                return;
            default:
                this.host.lastSeekTime = player.getDuration();
                FullScreenClass.seekAndPlay(this.host, this.host.initialTime);
                return;
        }
    }
}
