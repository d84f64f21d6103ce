/*
 * Handles MediaPlayer errors for LetterMain. Mode 0 targets the word video view's file and any
 * other mode the brush video view's file. Each branch deletes that file when it is a regular file
 * and then resets the player.
 */
package video.player;

import android.media.MediaPlayer;

import com.cysaren.xxword.columns.letter.LetterMain;

import java.io.File;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final int mode;
    public final LetterMain activity;

    public VideoErrorListener(LetterMain activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int i, int i2) {
        switch (mode) {
            case 0:
                File file0 = new File(activity.wordVideoView.filePath);
                if (file0.isFile() && file0.exists()) {
                    file0.delete();
                }
                // reset returns the player to the idle state, so it must be configured and
                // prepared again before reuse.
                mp.reset();
                break;
            default:
                File file1 = new File(activity.brushVideoView.filePath);
                if (file1.isFile() && file1.exists()) {
                    file1.delete();
                }
                mp.reset();
                return false;
        }
        // Returning false from onError makes the framework go on to call the player's completion
        // listener.
        return false;
    }

}
