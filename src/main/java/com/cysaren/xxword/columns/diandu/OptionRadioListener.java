/*
 * Applies a radio group's choice to the owning settings dialog, with the mode fixed at
 * construction choosing which field is written.
 */
package com.cysaren.xxword.columns.diandu;

import android.widget.RadioGroup;

import com.cysaren.xxword.R;

/**
 * Mode 0 maps the text radio buttons to showText; any other mode sets originalSound.
 */
public final class OptionRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final DianduSettingsDialog owner;

    public OptionRadioListener(DianduSettingsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode){
            case 0: DianduSettingsDialog ow = owner;
                // Any id other than rbEn or rbZh, including -1 when the group is cleared, falls
                // back to 0.
                if(checkedId == R.id.rbEn) ow.showText = 1;
                else if(checkedId == R.id.rbZh) ow.showText = 2;
                else ow.showText = 0;
                return;
            // Only rbOrigin gives true; every other checked id gives false.
            default: boolean bOutput = checkedId == R.id.rbOrigin;
                owner.originalSound = bOutput;
        }
    }
}
