package com.cysaren.xxword.utilitis;

import android.media.MediaPlayer;

import com.cysaren.xxword.columns.SwitchPreparedListener;

/**
 * Clears the seeking flag of the CustomVideoView held by the prepared listener once a seek ends.
 */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final SwitchPreparedListener owner;

    public SeekCompleteListener(SwitchPreparedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        ((CustomVideoView) this.owner.target).isSeeking = false;
    }
}
