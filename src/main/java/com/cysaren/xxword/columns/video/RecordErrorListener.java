/*
 * MediaPlayer error callback for videoMain with two behaviours chosen by mode: mode 0 resets the
 * host's recording and playback controls and its player to the idle "no recording" state, and any
 * other mode deletes the file at the video view's path and resets the failing player.
 */
package com.cysaren.xxword.columns.video;

import android.media.MediaPlayer;

import java.io.File;

public final class RecordErrorListener implements MediaPlayer.OnErrorListener {

    public final int mode;
    public final videoMain host;

    public RecordErrorListener(videoMain host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (mode) {
            case 0:
                host.playState = 0;
                host.playRecordText.setText("无录音");
                host.playRecordIcon.setImageLevel(0);
                host.recordText.setText("点击录音");
                host.recordIcon.setImageLevel(1);
                host.mediaPlayer.reset();
                // Returning false means MediaPlayer then calls its completion listener, per the
                // Android contract.
                return false;
            default:
                File file = new File(host.videoView.videoPath);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mediaPlayer.reset();
                return false;
        }
    }
}
