/*
 * Receives async results for the main pattern page: a loaded bitmap is shown in the word image,
 * and a pronunciation score is written into the score and comment views. Both callbacks write
 * straight into the shared patternMain instance.
 */
package com.cysaren.xxword.columns.pattern;

import android.graphics.Bitmap;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.RecordListener;

import java.util.Locale;

public final class PatternMainCallback implements BitmapCallback, RecordListener {
    public final patternMain main;

    public PatternMainCallback(patternMain pm) {
        this.main = pm;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        this.main.wordImage.setImageBitmap(bitmap);
    }

    @Override
    public void showScore(int resultCode, String scoreText, int reason, String comment, String audioPath) {
        // Skips all UI updates when the activity is finishing or the page has been destroyed, so a
        // late score never touches views that are gone.
        if (!this.main.activity.isFinishing() &&
                !this.main.destroyed) {
            Locale aLocale = Locale.CHINESE;
            String score = "得分：".concat(scoreText);
            this.main.scoreTextView.setText(score);
            this.main.commentTextView.setText(comment);
            // Marks the recording as done before the prompt is reset, so the page can tell that a
            // score has arrived.
            this.main.recordingFinished = true;
            if (this.main.isPlaying) {
                // Rebuilds the record prompt from recordSeconds; a value of 5 gives
                // "点击录音，5秒后自动结束".
                String recordText = String.format(aLocale, "点击录音，%d秒后自动结束", this.main.recordSeconds);
                this.main.recordTextView.setText(recordText);
                this.main.recordIcon.setImageResource(R.drawable.ic_record);
                this.main.LightImageView(this.main.playRecordIcon);
            }
        }
    }
}
