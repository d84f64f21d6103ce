/*
 * Posts message 1 to the handler of the screen that owns the given prepared listener when the
 * timer fires: mode 0 uses FilmPlayOnActivity's mHandler, and any other mode uses
 * FilmPlayPortrait's handler.
 */
package com.cysaren.xxword.columns.video;

import android.media.MediaPlayer;

import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;

import java.util.TimerTask;

public final class PlayerDelayTask extends TimerTask {
    public final MediaPlayer.OnPreparedListener listener;
    public final int mode;
    public PlayerDelayTask(MediaPlayer.OnPreparedListener sl, int mode) {
        this.mode = mode;
        listener = sl;
    }
    @Override
    public void run() {
        // The listener must be a SwitchPreparedListener whose target matches the mode's screen
        // type; otherwise the casts throw ClassCastException on the timer thread.
        switch ( mode ) {
            case 0:
                // FilmPlayOnActivity
                ((FilmPlayOnActivity) ((SwitchPreparedListener)listener).target).mHandler.sendEmptyMessage(1);
                break;
            default:
                // FilmPlayPortrait
                ((FilmPlayPortrait) ((SwitchPreparedListener)listener).target).handler.sendEmptyMessage(1);
                break;
        }
    }
}
