/*
 * Handles touches on the spelling keypad of a DtWordOnline screen: mode 0 serves the control
 * buttons that clear, delete or check the answer, and any other mode serves letter buttons that
 * fill the next blank. The answer is kept as text in online.wordHintText, where each slot takes
 * two characters, a letter and a space, and an empty slot reads "_ ". Letter presses, deletion and
 * checking all read and rewrite that text, while clearing restores it from online.hintText.
 * ACTION_DOWN only swaps in the pressed background; the real work happens on ACTION_UP or
 * ACTION_CANCEL.
 */
package com.cysaren.xxword.columns.tingxie;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.deferred.DeferredAction;

import com.cysaren.xxword.R;

public final class ButtonTouchListener implements View.OnTouchListener
{
    /**
     * Selects the branch in onTouch: 0 for the control buttons, any other value for letter
     * buttons.
     */
    public final int mode;
    /**
     * Shared screen state that this listener reads and mutates: the hint view, the current word,
     * the word list adapter, the playback handler and the activity's sounds.
     */
    public final DtWordOnline online;

    public ButtonTouchListener(DtWordOnline online, int mode)
    {
        this.mode = mode;
        this.online = online;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (mode)
        {
            default:
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    v.setBackgroundResource(R.drawable.gradual_blue);
                    String str = online.wordHintText.getText().toString();
                    // Searching for "_ " rather than "_" finds the leftmost empty slot, so letters
                    // fill the blanks from left to right.
                    int index = str.indexOf("_ ");
                    if (index > -1)
                    {
                        online.activity.playClickSound();
                        String news = ((TextView) v).getText().toString();
                        // Only the underscore is replaced and the space after it is kept. For
                        // example, "a _ _ " with button "b" gives index 2 and becomes "a " + "b" +
                        // " _ ", which is "a b _ ".
                        str = str.substring(0, index) + news + str.substring(index + 1);
                        online.wordHintText.setText(str);
                    } else
                    {
                        // When no slot is empty, a letter press plays the wrong sound instead of
                        // changing the text.
                        online.activity.playWrongSound();
                    }
                }
                // Every action, including moves, is reported as consumed, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }
            case 0:
            {
                // This stays false and is returned only when no word is loaded.
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    // Without a current word, a release restores the background and then returns
                    // false without touching the text.
                    if (online.currentWord == null)
                    {
                        return flag;
                    }

                    Button btnCheck = (Button) v;
                    // The branch is chosen by the exact button label (清空, 删除 or 确定). A button with
                    // any other label only gets its background changed.
                    switch (btnCheck.getText().toString())
                    {
                        case "清空":
                        {
                            online.activity.playClickSound();
                            // Clearing puts back the original pattern of blanks instead of editing
                            // the current text.
                            online.wordHintText.setText(online.hintText);
                            break;
                        }
                        case "删除":
                        {
                            online.activity.playClickSound();
                            String news = online.wordHintText.getText().toString();
                            int index = news.indexOf("_ ");
                            // An index below 2 means there is no blank (-1) or the first slot is
                            // already blank (0). In both cases the last two characters become "_
                            // ", so "a b c " turns into "a b _ ".
                            if (index < 2)
                            {
                                news = news.substring(0, news.length() - 2) + "_ ";
                            } else
                            {
                                // Otherwise the slot just before the first blank is emptied. For
                                // example, "a b _ " has index 4 and becomes "a " + "_ " + "_ ",
                                // which is "a _ _ ".
                                news = news.substring(0, index - 2) + "_ " + news.substring(index);
                            }
                            online.wordHintText.setText(news);
                            break;
                        }
                        case "确定":
                        {
                            online.activity.playClickSound();

                            String ans = online.currentWord.author;
                            String news = online.wordHintText.getText().toString();
                            SpannableString text = new SpannableString(news);
                            boolean correct = true;
                            // Letter i of the answer is compared with character i*2 of the hint,
                            // ignoring case. With answer "Cat" and hint "c a x ", slots 0 and 1
                            // match and slot 2 does not.
                            for (int i = 0; i < ans.length(); ++i)
                            {
                                String str = ans.substring(i, i + 1);
                                String tmp = news.substring(i * 2, i * 2 + 1);
                                if (str.toLowerCase().equals(tmp.toLowerCase()))
                                {
                                    // Each coloured span covers the letter and its trailing space.
                                    // Green (0xFF00FF00) marks a match and red (0xFFFF0000) marks
                                    // a mismatch.
                                    text.setSpan(new ForegroundColorSpan(0xFF00FF00), i * 2, i * 2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else
                                {
                                    text.setSpan(new ForegroundColorSpan(0xFFFF0000), i * 2, i * 2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    correct = false;
                                }
                            }
                            online.wordHintText.setText(text);

                            // A wrong answer leaves the coloured text in place, so the user can
                            // delete or clear and try again.
                            if ((correct) && (online.wordAdapter != null) && (online.wordAdapter.items != null))
                            {
                                // The code moves on only when the answer is fully correct and the
                                // word's position is not the last list index. The follow-up task runs
                                // after 800 ms on a new Handler, which replaces the stored one.
                                if (online.currentWord.level < online.wordAdapter.items.size() - 1)
                                {
                                    DtWordOnline.pausePlayback(online);
                                    online.actionButton.setText("暂停");
                                    online.handler = new Handler();
                                    online.handler.postDelayed(new DeferredAction(28, this), 800);
                                }
                            }
                            break;
                        }
                    }
                }
                return true;
            }
        }
    }
}
