/*
 * Turns touches on the on-screen keypad of an exerType11 page into edits of the blank currently
 * selected by owner.selectedBlank, which indexes owner.choices. Kind 0 serves the function keys
 * (clear, delete, confirm) and any other kind serves character keys whose label is appended to the
 * blank. Each key darkens its background on ACTION_DOWN and restores it on ACTION_UP or
 * ACTION_CANCEL, and only ACTION_UP performs the key's action. Confirming resets the static
 * exerType11.matchedIndex and hands off to exerType11.checkAnswers.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

public final class KeypadTouchListener2 implements View.OnTouchListener {
    public final int kind;
    public final exerType11 owner;

    public KeypadTouchListener2(exerType11 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0: {
                // If choices is null or selectedBlank is outside 0..size-1, the touch is consumed
                // with no visual or text change.
                if(owner.choices != null && owner.selectedBlank >= 0 && owner.selectedBlank < owner.choices.size()){
                    ChoiceOptions cb = (ChoiceOptions) owner.choices.get(owner.selectedBlank);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.gradual_primary_d);
                    } else
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(R.drawable.gradual_primary);
                            // A cancelled touch only restores the background, so dragging off a
                            // key does not trigger it.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                            // The function is chosen by the button's visible label, so renaming a
                            // key's text also changes which branch it hits; an unknown label does
                            // nothing.
                            switch (((Button) v).getText().toString()) {
                                case "清空": {
                                    owner.activity.playClickSound();
                                    cb.textView.setText("");
                                    cb.textView.setTextColor(owner.getResources().getColor(R.color.colorBlack));
                                    break;
                                }
                                case "删除": {
                                    owner.activity.playClickSound();
                                    String clr = cb.textView.getText().toString();
                                    int l = clr.length();
                                    if (l > 0) {
                                        // Only the last character is removed, e.g. "abc" becomes
                                        // "ab"; an empty blank is left unchanged. The text is
                                        // rewrapped in bold because setText with a plain String
                                        // would drop the bold styling.
                                        clr = clr.substring(0, clr.length() - 1);
                                        cb.textView.setTextColor(owner.getResources().getColor(R.color.colorBlack));
                                        cb.textView.setText(Html.fromHtml("<b>" + clr + "</b>"));
                                    }
                                    break;
                                }
                                case "确定":
                                    // The static matchedIndex is cleared before checking the
                                    // answers.
                                    exerType11.matchedIndex = -1;
                                    exerType11.checkAnswers(owner, true);
                                    break;
                            }
                        }
                }
                break;
            }
            default: {
                if(owner.choices != null && owner.selectedBlank >= 0 && owner.selectedBlank < owner.choices.size()){
                    ChoiceOptions cb = (ChoiceOptions) owner.choices.get(owner.selectedBlank);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.gradual_accent_d);
                    } else
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            v.setBackgroundResource(R.drawable.gradual_accent);
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                            // getText().toString() returns the visible characters without the HTML
                            // tags, so the length check counts typed characters only.
                            String clr = ((TextView) v).getText().toString();
                            String txt = cb.textView.getText().toString();
                            // at most answerIndex + 2 characters may be typed into a blank
                            if(txt.length()< (cb.answerIndex+2)){
                                owner.activity.playClickSound();
                                cb.textView.setText(Html.fromHtml("<b>" + txt + clr + "</b>"));
                            }else{
                                owner.activity.playWrongSound();
                            }
                        }
                }
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the view receiving the
        // later ACTION_UP or ACTION_CANCEL that restores the background and fires the key.
        return true;
    }
}
