/*
 * Handles MediaPlayer errors for a songMain host. Mode 0 marks the recording as missing, resets
 * the recording controls and resets the host's recording player. Other modes delete the file at
 * the video view's path and reset the player that failed. Both branches return false.
 */
package com.cysaren.xxword.columns.song;

import android.media.MediaPlayer;

import java.io.File;

/**
 * mode=0: OnErrorListener for recorded audio playback.
 * other modes: OnErrorListener for video playback.
 */
public final class SongErrorListener implements MediaPlayer.OnErrorListener {

    public final songMain host;
    public final int mode;

    public SongErrorListener(songMain activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (mode) {
            case 0:
                host.playState = 0;
                host.playRecordText.setText("无录音");
                host.playRecordImage.setImageLevel(0);
                host.recordText.setText("点击录音");
                host.recordImage.setImageLevel(1);
                host.mediaPlayer.reset();
                // Returning false makes MediaPlayer go on to call its completion listener as well.
                return false;

            default:
                // The path comes from the host's videoView, not from mp.
                File videofile = new File(host.videoView.videoPath);
                if (videofile.isFile() && videofile.exists())
                    videofile.delete();
                mp.reset();
                return false;
        }
    }
}
