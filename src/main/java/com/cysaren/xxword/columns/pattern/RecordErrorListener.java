/*
 * Handles MediaPlayer errors on the pattern follow screen. Mode 0 clears the recording state on
 * patternFollow, restores its "no recording" and "tap to record" labels and icons, and resets its
 * player. Any other mode deletes the file at the video view's path and resets the player that
 * failed.
 */
package com.cysaren.xxword.columns.pattern;

import android.media.MediaPlayer;

import java.io.File;

public final class RecordErrorListener implements MediaPlayer.OnErrorListener {

    public final int mode;
    public final patternFollow follow;

    public RecordErrorListener(patternFollow inst, int mode) {
        this.mode = mode;
        follow = inst;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mode == 0) {
            follow.recordingState = 0;
            follow.playRecordText.setText("无录音");
            follow.playRecordIcon.setImageLevel(0);
            follow.recordText.setText("点击录音");
            follow.recordIcon.setImageLevel(1);
            follow.mediaPlayer.reset();
        } else {
            File rfile = new File(follow.videoView.filePath);
            // The file is deleted only when the path names an existing regular file, so a
            // directory at that path is left alone.
            if (rfile.isFile() && rfile.exists()) {
                rfile.delete();
            }
            mediaPlayer.reset();
        }
        // Returning false tells MediaPlayer the error was not handled, so it then calls the
        // completion listener if one is set.
        return false;
    }
}
