package letterplay;

import com.cysaren.xxword.columns.letter.LetterMain;

import java.io.IOException;

import app.click.TypeDispatcher;
import video.player.LetterClickListener;

/**
 * Plays the just-converted recording of the letter screen on the UI thread. The recording belongs
 * to one letter: if the screen has moved on to another letter, or is going away, nothing plays.
 */
public final class LetterPlayRunnable implements Runnable {
    public final TypeDispatcher dispatcher;
    public final int letterIndex;
    public final String wavPath;

    public LetterPlayRunnable(TypeDispatcher dispatcher, int letterIndex, String wavPath) {
        this.dispatcher = dispatcher;
        this.letterIndex = letterIndex;
        this.wavPath = wavPath;
    }

    @Override
    public void run() {
        LetterMain main = ((LetterClickListener) dispatcher.listener).owner;
        if (main.activity.isFinishing() || main.destroyed || main.currentUnit.pageIndex != letterIndex) {
            return;
        }
        main.recordText.setText("正在播放您的录音。");
        if (main.recordPlayer.isPlaying()) {
            main.recordPlayer.stop();
        }
        main.recordPlayer.reset();
        try {
            main.recordPlayer.setDataSource(wavPath);
            main.recordPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        main.recordPlayer.start();
    }
}
