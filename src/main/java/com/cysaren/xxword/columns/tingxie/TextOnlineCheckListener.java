/*
 * Applies the shuffle and loop checkboxes of a DtTextOnline screen, with mode 0 for loop and any
 * other value for shuffle. Each branch returns early when the box reports the value the screen
 * already holds. Otherwise it plays the click sound, updates the flag and persists it under a
 * DTTextOnline key in "SZWSFiles".
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util.MiscHelper;

public final class TextOnlineCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final DtTextOnline textOnline;

    public TextOnlineCheckListener(DtTextOnline textOnline, int mode)
    {
        this.mode = mode;
        this.textOnline = textOnline;
    }


    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean ckd)
    {
        switch (mode)
        {
            default:
            {
                if (textOnline.shuffle != ckd)
                {
                    textOnline.activity.playClickSound();
                    // Playback is paused before the order flag changes, and then showWordList
                    // rebuilds the list using the new flag.
                    DtTextOnline.pausePlayback(textOnline);
                    textOnline.shuffle = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(textOnline.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTTextOnlineDisturb", textOnline.shuffle);
                    sp.apply();
                    textOnline.showWordList();
                }
                break;
            }
            case 0:
            {
                // Changing loop only stores the flag. Playback and the list are left as they are.
                if (textOnline.loop != ckd)
                {
                    textOnline.activity.playClickSound();
                    textOnline.loop = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(textOnline.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTTextOnlineLoop", textOnline.loop);
                    sp.apply();
                }
                break;
            }
        }
    }
}
