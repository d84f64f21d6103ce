/*
 * Writes the checked radio id of a settings dialog group into one field of the ClickListener
 * owner, chosen by mode.
 */
package com.cysaren.xxword.columns.textbook;

import android.widget.RadioGroup;

import com.cysaren.xxword.R;

/**
 * mode picks which settings-dialog (ClickListener) setting this group writes: 0 text display, 1 loop range, any
 * other value the sound source.
 */
public final class TextbookRadioListener implements RadioGroup.OnCheckedChangeListener
{
    public final ClickListener owner;
    public final int mode;

    public TextbookRadioListener(ClickListener dialog, int type)
    {
        mode=type;
        owner=dialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        boolean isOrigin;
        switch(mode)
        {
            case 0:
                // rbEn maps to 1 and rbZh to 2; any other id, including -1 when the group is
                // cleared, maps to 0.
                if(i==R.id.rbEn)
                {
                    owner.showTextMode=1;
                    return;
                }
                if(i==R.id.rbZh)
                {
                    owner.showTextMode=2;
                    return;
                } else
                {
                    owner.showTextMode=0;
                    return;
                }

            case 1:
                // rbUnit maps to 1 and rbBook to 2, and any other id falls back to 0.
                if(i==R.id.rbUnit)
                {
                    owner.loopMode=1;
                    return;
                }
                if(i==R.id.rbBook)
                {
                    owner.loopMode=2;
                    return;
                } else
                {
                    owner.loopMode=0;
                    return;
                }

            default:
                // originalSound is true only while rbOrigin is checked, so any other choice, or a
                // cleared group, turns it off.
                isOrigin = i==R.id.rbOrigin;
                owner.originalSound=isOrigin;
                return;

        }
    }

}
