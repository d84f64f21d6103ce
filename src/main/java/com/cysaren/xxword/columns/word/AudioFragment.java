/*
 * Check-box listener for the settings dialog that writes the checked state straight into one
 * dialog field chosen by caseIndex: 0 sets letterSound, and any other value sets autoNext.
 */
package com.cysaren.xxword.columns.word;

import android.widget.CompoundButton;

public final class AudioFragment implements CompoundButton.OnCheckedChangeListener {

    private final int caseIndex;
    private final WordSettingsDialog owner;

    public AudioFragment(WordSettingsDialog dialog, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

        switch (caseIndex) {
            case 0:
                owner.letterSound = isChecked;
                break;
            default:
                owner.autoNext = isChecked;
        }
    }
}
