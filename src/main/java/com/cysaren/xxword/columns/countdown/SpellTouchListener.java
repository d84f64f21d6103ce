/*
 * Drives the on-screen keyboard of the spelling dialog, where wordText shows one two-character
 * slot per letter: a letter or "_" followed by a space. Mode 0 serves the function keys, chosen by
 * their label: delete, clear and confirm. Any other mode serves letter keys, which fill the first
 * blank slot. Both modes show the key's pressed background on down, restore it on release or
 * cancel, and act only on release.
 */
package com.cysaren.xxword.columns.countdown;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

public final class SpellTouchListener implements View.OnTouchListener {
    public final SpellDialog owner;
    public final int mode;

    public SpellTouchListener(SpellDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                SpellDialog dialog = owner;
                // ACTION_CANCEL only restores the key; release fires its action. Returning true
                // keeps the whole gesture here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String txt = ((Button) v).getText().toString();
                    switch (txt) {
                        // Delete blanks the slot before the first blank, so "a b _ _ " gives pos 4
                        // and becomes "a _ _ _ ". With no blank (pos -1) or a blank first slot
                        // (pos 0), the last slot is blanked instead, so "a b c " becomes "a b _ ".
                        case "删除": {
                            dialog.activity.playClickSound();
                            txt = dialog.wordText.getText().toString();
                            int pos = txt.indexOf("_ ");
                            if (pos >= 2)
                                txt = txt.substring(0, pos - 2) + "_ " + txt.substring(pos);
                            else txt = txt.substring(0, txt.length() - 2) + "_ ";
                            dialog.wordText.setText(txt);
                            break;
                        }
                        case "清空": {
                            dialog.activity.playClickSound();
                            dialog.wordText.setText(dialog.blankSpaces);
                            break;
                        }
                        case "确定": {
                            dialog.activity.playClickSound();
                            String target = dialog.wordItem.author,
                                    origin = dialog.wordText.getText().toString();

                            SpannableString spanString = new SpannableString(origin);
                            // Slot k (characters 2k and 2k+1) is compared with letter k of the
                            // target, ignoring case, and is coloured green on a match and red
                            // otherwise. The text must hold at least two characters per target
                            // letter. For example, target "cat" against "c a r " colours 0–2 and
                            // 2–4 green and 4–6 red.
                            for (int i = 0, i1 = 0, i2; i < target.length(); i = i2) {
                                i2 = i + 1;
                                String role = target.substring(i, i2);
                                i1 += 2;
                                String item = origin.substring(i1 - 2, i1 - 1);
                                if (role.toLowerCase().equals(item.toLowerCase()))
                                    spanString.setSpan(new ForegroundColorSpan(0xFF00FF00), i1 - 2, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                else spanString.setSpan(new ForegroundColorSpan(0xFFFF0000), i1 - 2, i1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            dialog.wordText.setText(spanString);
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                SpellDialog dialog = owner;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.gradual_blue);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String txt = dialog.wordText.getText().toString();
                    // The key text replaces only the underscore at pos and keeps its trailing
                    // space, so "a _ _ " with key b becomes "a b _ ". When every slot is filled,
                    // the wrong sound plays and the text stays as it is.
                    int pos = txt.indexOf("_ ");
                    if (pos > -1) {
                        dialog.activity.playClickSound();
                        txt = txt.substring(0, pos) +
                                ((TextView) v).getText().toString() +
                                txt.substring(pos + 1);
                        dialog.wordText.setText(txt);
                    } else dialog.activity.playWrongSound();
                }
                break;
            }
        }
        return true;
    }
}
