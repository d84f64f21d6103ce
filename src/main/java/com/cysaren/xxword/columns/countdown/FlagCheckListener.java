/*
 * Copies a checkbox's state into the settings dialog, so one class serves both switches: mode 0
 * sets letterSound and any other mode sets wordAnimate.
 */
package com.cysaren.xxword.columns.countdown;

import android.widget.CompoundButton;

public final class FlagCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsDialog owner;
    public final int mode;

    public FlagCheckListener(SettingsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                owner.letterSound = isChecked;
                break;
            default:
                owner.wordAnimate = isChecked;
                break;
        }
    }
}
