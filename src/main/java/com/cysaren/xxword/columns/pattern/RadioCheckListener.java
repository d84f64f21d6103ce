/*
 * Radio-group listener that writes the checked button into one setting field of a
 * PlaybackSettingsDialog. The mode given at construction picks the field: 0 sets showTextMode, 1
 * sets completeMode, and any other value sets originalSound.
 */
package com.cysaren.xxword.columns.pattern;

import android.widget.RadioGroup;

import com.cysaren.xxword.R;

// mode 0: text display mode; mode 1: completion mode; otherwise: original sound
public final class RadioCheckListener
        implements RadioGroup.OnCheckedChangeListener {

    public final int mode;
    public final PlaybackSettingsDialog owner;

    public RadioCheckListener(PlaybackSettingsDialog inClickHandler, int mode) {
        this.mode = mode;
        owner = inClickHandler;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (mode) {
            case 0: //text display mode
                // Any id other than rbEn or rbZh, including -1 when the group is cleared, maps to
                // 0.
                if (checkedId == R.id.rbEn)
                    owner.showTextMode = 1;
                else if (checkedId == R.id.rbZh)
                    owner.showTextMode = 2;
                else
                    owner.showTextMode = 0;
                break;

            case 1: //completion mode
                // As above: rbRecycle gives 1, rbPlayNext gives 2, and every other id gives 0.
                if (checkedId == R.id.rbRecycle)
                    owner.completeMode = 1;
                else if (checkedId == R.id.rbPlayNext)
                    owner.completeMode = 2;
                else
                    owner.completeMode = 0;
                break;

            // Every mode other than 0 and 1 ends here, so 2 and higher all control originalSound.
            default: //original sound
                if (checkedId == R.id.rbOrigin)
                    owner.originalSound = true;
                else
                    owner.originalSound = false;
        }
    }
}
