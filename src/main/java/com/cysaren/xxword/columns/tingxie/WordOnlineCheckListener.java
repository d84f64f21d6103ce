/*
 * Applies the shuffle and loop checkboxes of a DtWordOnline screen, with mode 0 for loop and any
 * other value for shuffle. A callback that repeats the held value does nothing. A real change
 * plays the click sound, updates owner and saves the flag under a DTWordOnline key in "SZWSFiles".
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util.MiscHelper;

public final class WordOnlineCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final DtWordOnline owner;

    public WordOnlineCheckListener(DtWordOnline owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onCheckedChanged(CompoundButton cb, boolean ckd)
    {
        switch (mode)
        {
            default:
            {
                if (owner.shuffle != ckd)
                {
                    owner.activity.playClickSound();
                    // Playback is paused before the flag flips, and then loadWordList reloads the
                    // words with the new ordering.
                    DtWordOnline.pausePlayback(owner);
                    owner.shuffle = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(owner.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTWordOnlineDisturb", owner.shuffle);
                    sp.apply();
                    owner.loadWordList();
                }
                break;
            }
            case 0:
            {
                // Loop changes neither pause playback nor reload the list. Only the flag and its
                // saved value change.
                if (owner.loop != ckd)
                {
                    owner.activity.playClickSound();
                    owner.loop = ckd;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(owner.activity, "SZWSFiles", 0);
                    sp.putBoolean("DTWordOnlineLoop", owner.loop);
                    sp.apply();
                }
                break;
            }
        }
    }
}
