/*
 * Handles MediaPlayer errors for a rhymeMain host, and type chooses the player. Type 0 returns the
 * recording controls to their no-recording state and resets audioPlayer. Any other type deletes
 * the file at videoView.filePath and resets the failing player. Both return false, which tells
 * MediaPlayer the error was not handled, so it also calls its completion listener.
 */
package dorlafen;

import android.media.MediaPlayer;

import com.cysaren.xxword.columns.rhyme.rhymeMain;

import java.io.File;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    public final int type;
    public final rhymeMain host;

    public PlaybackErrorListener(rhymeMain main, int i) {
        type = i;
        host = main;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (type) {
            case 0: {
                rhymeMain rhymemain = this.host;
                rhymemain.playState = 0;
                rhymemain.playRecordText.setText("无录音");
                rhymemain.playRecordIcon.setImageLevel(0);
                rhymemain.recordText.setText("点击录音");
                rhymemain.recordIcon.setImageLevel(1);
                // This resets the host's audioPlayer field rather than the mp argument.
                rhymemain.audioPlayer.reset();
                return false;
            }

            default: {
                // drop the cached video file that failed to play
                File file = new File(this.host.videoView.filePath);
                // Only a regular file is deleted. A missing path or a directory is left in place.
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                mp.reset();
                return false;
            }
        }
    }
}
