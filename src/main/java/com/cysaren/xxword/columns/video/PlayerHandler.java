package com.cysaren.xxword.columns.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;

/**
 * Handler of the full-screen players. Message 1, sent once a second by PlayerDelayTask, shows the
 * playing time and moves the seek bar, whose range is 0 to 100 percent of the video. kind 2 serves
 * FilmPlayOnActivity, any other kind FilmPlayPortrait.
 */
public final class PlayerHandler extends Handler {
    public final Object owner;
    public final int kind;

    public PlayerHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        if (kind == 2) {
            FilmPlayOnActivity activity = (FilmPlayOnActivity) owner;
            if (activity.isFinishing()) {
                return;
            }
            int position = activity.videoView.getCurrentPosition();
            int duration = activity.videoView.getDuration();
            if (duration > 0) {
                activity.mPlayTimeTxt.setText(FilmPlayOnActivity.formatTime(position));
                activity.mSeekBar.setProgress((int) (position * 100L / duration));
            }
        } else {
            FilmPlayPortrait activity = (FilmPlayPortrait) owner;
            if (activity.isFinishing()) {
                return;
            }
            int position = activity.videoView.getCurrentPosition();
            int duration = activity.videoView.getDuration();
            if (duration > 0) {
                activity.playTimeView.setText(FilmPlayPortrait.formatTime(position));
                activity.seekBar.setProgress((int) (position * 100L / duration));
            }
        }
    }
}
