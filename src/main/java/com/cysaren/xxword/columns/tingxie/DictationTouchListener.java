/*
 * Handles touches on the dictation keypad of a DtTextOnline dialog. Each button shows its pressed
 * background on ACTION_DOWN, then restores it and acts on ACTION_UP or ACTION_CANCEL. The which
 * value given at construction picks the key group: 0 is the yellow control keys, and any other
 * value is the blue letter keys. Letter keys fill the first underscore blank in the dialog's
 * wordText. Control keys, chosen by their label, check the text against currentItem.grade, reset
 * it to maskedText, or remove one letter. All state lives in the dialog, so the listener keeps
 * only the dialog and the group number.
 */
package com.cysaren.xxword.columns.tingxie;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

public final class DictationTouchListener implements View.OnTouchListener {

    /**
     * Dialog that supplies wordText, the answer, the masked text and the activity that plays
     * sounds.
     */
    public final DtTextOnline dlg;
    /**
     * 0 selects the control-key behaviour; every other value selects the letter-key behaviour.
     */
    public final int which;
    public DictationTouchListener(DtTextOnline dlg, int which) {this.which = which;this.dlg = dlg;}

    @Override
    public boolean onTouch(final View v, MotionEvent event)
    {
        int highlightStart;
        boolean nonempty;
        int c;
        StringBuilder target;
        switch (this.which){
            default:
                // A cancelled gesture also reaches the action branch below, so it fills a blank
                // just as a release does.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP)|| (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    v.setBackgroundResource(R.drawable.gradual_blue);
                    StringBuilder raw = new StringBuilder(this.dlg.wordText.getText().toString());

                    // fill the first blank with the tapped letter
                    final int formIndexA = raw.indexOf("_");
                    // With no blank left, the wrong sound plays instead.
                    if (formIndexA > -1) {
                        this.dlg.activity.playClickSound();
                        // Splitting around the blank and inserting the key's label turns "c_t"
                        // with key "a" into "cat"; later blanks stay as they are.
                        String before = raw.substring(0, formIndexA);
                        String after = raw.substring(formIndexA + 1);
                        String letter = ((TextView) v).getText().toString();
                        target = new StringBuilder(before + letter + after);

                        this.dlg.wordText.setText(target.toString());
                    } else {
                        this.dlg.activity.playWrongSound();
                    }
                }

                break;
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP)|| (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    v.setBackgroundResource(R.drawable.gradual_yellow);

                    // The button's label picks the action; a label that matches no case only
                    // restores the background.
                    switch (((Button)v).getText().toString())
                    {
                        case "确定":
                            this.dlg.activity.playClickSound();
                            String txt = this.dlg.currentItem.grade;
                            String input = this.dlg.wordText.getText().toString();

                            // colour each typed character by whether it matches the answer
                            SpannableString colored = new SpannableString(input);
                            // Comparison is by position and ignores case, so with answer "cat" the
                            // input "cAt" is all green and "c_t" gives green, red, green; an
                            // unfilled blank shows red unless the answer has an underscore there.
                            for (int pos = 0; pos < input.length(); pos++) {
                                String expected = txt.substring(pos, pos + 1);
                                String actual = input.substring(pos, pos + 1);
                                // nonempty is true when the two characters differ after
                                // lowercasing.
                                nonempty = !expected.toLowerCase().equals(actual.toLowerCase());
                                if (!(nonempty)) {
                                    c = Color.GREEN;
                                    colored.setSpan(new ForegroundColorSpan(c), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    c = Color.RED;
                                    colored.setSpan(new ForegroundColorSpan(c), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            this.dlg.wordText.setText(colored);
                            break;
                        case "清空":
                            this.dlg.activity.playClickSound();
                            // Restores the blanked form of the current item, dropping every typed
                            // letter and any colouring.
                            this.dlg.wordText.setText(this.dlg.maskedText);
                            break;
                        case "删除":
                            this.dlg.activity.playClickSound();
                            target = new StringBuilder(this.dlg.wordText.getText().toString());
                            highlightStart = target.indexOf("_");
                            // Replacing the letter just before the first blank keeps the existing
                            // blanks, e.g. "ca__" becomes "c___".
                            if (highlightStart >= 1) {
                                String deleted = target.substring(0, highlightStart - 1) + "_" + target.substring(highlightStart);

                                this.dlg.wordText.setText(deleted);
                            } else {

                                // When the first blank is at index 0, or there is no blank, the
                                // last character becomes a blank instead, e.g. "cat" becomes "ca_"
                                // while "___" stays "___".
                                String trimmed = target.substring(0, target.length() - 1) + "_";

                                this.dlg.wordText.setText(trimmed);
                            }
                            break;
                    }
                }
                break;
        }
        // Returning true consumes every event of the gesture, so the view's own touch handling,
        // including any click listener, does not run.
        return true;
    }

}
