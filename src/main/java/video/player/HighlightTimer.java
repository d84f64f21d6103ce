/*
 * Countdown timer with two modes chosen by constructor. Mode 0 comes from the three-argument form,
 * which LetterClickListener starts alongside spelled letter audio. Each tick it highlights one
 * character of wordText, walking position up from 0, and on finish it restores plain text. Mode 1
 * comes from the two-argument form. It ticks each second, shows the seconds left in recordText
 * while lastPosition is 1, and stops and clears speechRecorder on finish.
 */
package video.player;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.cysaren.xxword.columns.letter.LetterMain;

import java.util.Locale;

public final class HighlightTimer extends CountDownTimer {

    public final int mode;
    public final LetterMain owner;
    /**
     * Mode 0: index of the next character to highlight. Mode 1: the whole duration in seconds
     * (5000 ms gives 5), an upper bound on what onTick shows.
     */
    public int position;


    public HighlightTimer(LetterMain word, long duration, long pause) {
        super(duration, pause);
        this.mode = 0;
        this.owner = word;
        this.position = 0;
    }

    public HighlightTimer(LetterMain page, long duration) {
        super(duration, 1000L);
        this.mode = 1;
        this.owner = page;
        this.position = (int) (duration / 1000L);
    }

    @Override
    public final void onFinish() {
        switch (this.mode) {
            case 0:
                LetterMain word = this.owner;
                if (!word.destroyed) {
                    final String wordText = word.wordText.getText().toString();
                    // Setting the text from toString() drops every span, so no highlight survives
                    // the last tick.
                    word.wordText.setText(wordText);
                }
                return;
            default:
                LetterMain page = this.owner;
                if (!page.activity.isFinishing() && !page.destroyed) {
                    if (page.speechRecorder != null) {
                        try {
                            // Any IllegalStateException from stop is logged, and the field is
                            // cleared either way.
                            page.speechRecorder.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        page.speechRecorder = null;
                    }
                }
                return;
        }
    }

    @Override
    public final void onTick(long millis) {
        switch (this.mode) {
            case 0:
                final String wordText = this.owner.wordText.getText().toString();
                // The text is rebuilt plain each tick, so the previous highlight is gone and only
                // index position turns green at 1.2 times size; once position passes the end
                // nothing is highlighted. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                final SpannableString str = new SpannableString(wordText);
                for (int idx = 0; idx < wordText.length(); ++idx) {
                    if (idx == this.position) {
                        str.setSpan(new ForegroundColorSpan(Color.GREEN), idx, idx + 1, 33);
                        str.setSpan(new RelativeSizeSpan(1.2f), idx, idx + 1, 33);
                    }
                }
                this.owner.wordText.setText(str);
                ++this.position;
                return;
            default:
                LetterMain page = this.owner;
                if (!page.activity.isFinishing() && !page.destroyed && page.speechRecorder != null) {
                    if (page.lastPosition == 1) {
                        // Whole seconds left, truncated: 4300 ms shows 4.
                        final int min = (int) (millis / 1000L);
                        if (min >= 0 && min <= this.position) {
                            final String text = String.format(Locale.CHINESE, "%d秒后结束", min);
                            page.recordText.setText(text);
                        }
                    }
                }
        }
    }
}
