/*
 * Applies the shuffle and loop checkboxes of a DtWordPaper screen, with mode 0 for loop and any
 * other value for shuffle. Each real change plays the click sound, updates paper and persists the
 * flag in "SZWSFiles" under DTWordDisturb or DTWordLoop.
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util.MiscHelper;

public final class WordPaperCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final DtWordPaper paper;

    public WordPaperCheckListener(DtWordPaper paper, int mode)
    {
        this.mode = mode;
        this.paper = paper;
    }


    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean ckd)
    {
        switch (mode)
        {
            default:
            {
                // This skips everything when the box reports the value already held, so no extra
                // click sound or redraw happens.
                if (paper.shuffle != ckd)
                {
                    paper.activity.playClickSound();
                    // Playback is paused before the order changes, and then showWordList redraws
                    // the list with the new shuffle setting.
                    DtWordPaper.pausePlayback(paper);
                    paper.shuffle = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(paper.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTWordDisturb", paper.shuffle);
                    sp.apply();
                    paper.showWordList();
                }
                break;
            }
            case 0:
            {
                // Loop uses the same unchanged-value check as shuffle but only stores the flag,
                // leaving playback running.
                if (paper.loop != ckd)
                {
                    paper.activity.playClickSound();
                    paper.loop = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(paper.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTWordLoop", paper.loop);
                    sp.apply();
                }
                break;
            }
        }
    }
}
