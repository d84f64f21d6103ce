/*
 * Touch handler for the spelling keyboard on the writing screen. The answer is kept in wordText as
 * letter-and-space pairs, with "_ " for each blank. caseIndex 0 serves the function buttons
 * (delete, clear, confirm), and any other value serves the letter keys. Each key shows a pressed
 * background on ACTION_DOWN, restores it on ACTION_UP or ACTION_CANCEL, and acts only on UP. Every
 * path returns true, so the view consumes all its touch events.
 */
package com.cysaren.xxword.columns.word;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

public final class WordWriteTouchListener implements View.OnTouchListener {

    private final int caseIndex;
    private final WordWrite write;

    public WordWriteTouchListener(WordWrite write, int caseIndex) {
        this.caseIndex = caseIndex;
        this.write = write;
    }

    @Override
    public final boolean onTouch(android.view.View view, MotionEvent motionEvent) {
        WordWrite apply = write;
        switch (caseIndex) {
            case 0:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_yellow_d);
                    return true;
                }
                // CANCEL only restores the button; UP triggers the action.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_yellow);
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String str = ((Button) view).getText().toString();
                    switch (str) {
                        case "删除":
                            // Remove the last entered letter and put a blank back in its place
                            int endIndex;
                            apply.activity.playClickSound();
                            // Any edit clears gradeFlag before the text changes.
                            apply.gradeFlag = false;
                            apply.letterCount++;
                            String text = apply.wordText.getText().toString();
                            // Example: in "c a _ " the first blank is at 4, so the pair before it
                            // becomes a blank, giving "c _ _ ". With no blank left, as in "c a t
                            // ", indexOf is -1 and the last pair becomes "c a _ ". When the first
                            // blank is at 0, the text stays the same.
                            int index = text.indexOf("_ ");
                            if (index >= 2) {
                                text = text.substring(0, index - 2) + "_ " + text.substring(index);
                            } else {
                                endIndex = text.length() - 2;
                                text = text.substring(0, endIndex) + "_ ";
                            }
                            apply.wordText.setText(text);
                            break;
                        case "清空":
                            apply.activity.playClickSound();
                            apply.gradeFlag = false;
                            apply.letterCount = 0;
                            // Clearing restores maskedText and resets letterCount to 0.
                            apply.wordText.setText(apply.maskedText);
                            break;
                        case "确定":
                            apply.activity.playClickSound();
                            // Grading is done by the static gradeAnswer, which is passed this
                            // WordWrite.
                            WordWrite.gradeAnswer(apply);
                            break;
                    }
                    return true;
                }
                return true;

            default:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                    return true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        view.setBackgroundResource(R.drawable.gradual_blue);
                        return true;
                    }
                    apply.gradeFlag = false;
                    String text = apply.wordText.getText().toString();
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    // Fill the first remaining blank with the touched letter
                    int index = text.indexOf("_ ");
                    if(index > -1){
                        apply.activity.playClickSound();
                        String sign = ((TextView) view).getText().toString();
                        apply.letterCount++;
                        text = text.substring(0, index) + sign + text.substring(index + 1);
                        apply.wordText.setText(text);
                        return true;
                    }
                    // When no blank is left, the key only plays the wrong sound.
                    apply.activity.playWrongSound();
                }
        }
        return true;
    }
}
