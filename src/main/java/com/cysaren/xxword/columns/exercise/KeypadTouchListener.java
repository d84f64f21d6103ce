/*
 * Drives the on-screen keypad of the type-7 page. Mode 0 serves the command keys (confirm, delete,
 * clear), and any other mode serves letter keys. Each press shows a pressed background on
 * ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL. Every key edits page.blankView's text
 * directly.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

public final class KeypadTouchListener implements View.OnTouchListener {
    public final exerType7 page;

    public KeypadTouchListener(exerType7 page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public final int mode;
    /**
     * Both ACTION_UP and ACTION_CANCEL restore the background; only ACTION_UP acts on the key, so a
     * cancelled press (a scroll that began on a key) runs no command and types no letter.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        exerType7 page = this.page;
        switch (mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_primary_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_primary);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String cmdText = ((Button) v).getText().toString();
                    String currentContent = "";
                    // The command is chosen by the button's label; any other label restores the
                    // background and does nothing else.
                    switch (cmdText) {
                        case "确定":
                            // Confirm plays no click sound here and passes true to the answer
                            // check.
                            exerType7.checkAnswer(page, true);
                            break;
                        case "删除":
                            page.activity.playClickSound();
                            // Editing resets the text to black, replacing any colour set on the
                            // blank earlier.
                            page.blankView.setTextColor(page.getResources().getColor(R.color.colorBlack));
                            currentContent = page.blankView.getText().toString();
                            // Delete on an empty blank only plays the sound.
                            if (currentContent.length() > 0) {
                                currentContent = currentContent.substring(0, currentContent.length() - 1);
                                page.blankView.setText(currentContent);
                            }
                            break;
                        case "清空":
                            page.activity.playClickSound();
                            page.blankView.setTextColor(page.getResources().getColor(R.color.colorBlack));
                            page.blankView.setText("");
                            break;
                    }
                }
                break;
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_accent_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_accent);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String letterText = ((TextView) v).getText().toString();
                    String currentContent = page.blankView.getText().toString();
                    // The limit allows two characters beyond maxWordLength. Example: with
                    // maxWordLength 5, a one-letter key is accepted while the text has fewer than
                    // 7 characters. At 7 the wrong sound plays and nothing is added.
                    if (currentContent.length() < page.maxWordLength + 2) {
                        page.activity.playClickSound();
                        currentContent += letterText;
                        page.blankView.setText(currentContent);
                    } else {
                        page.activity.playWrongSound();
                    }
                }
                break;
        }
        // Returning true consumes every event, so the view's own click handling never runs for
        // these keys.
        return true;
    }
}
