/*
 * Copies the checked button of one of three playback-setting radio groups into a field of a
 * PlaybackSettingsDialog. The group is fixed by type at construction, and the listener only stores
 * the choice without applying it.
 */
package com.cysaren.xxword.columns.video;

import android.widget.RadioGroup;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.pattern.PlaybackSettingsDialog;

public final class PatternRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int type;
    public final PlaybackSettingsDialog pattern;

    public PatternRadioListener(PlaybackSettingsDialog pattern, int type) {
        this.type = type;
        this.pattern = pattern;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (type) {
            case 0:
                {
                    // Text language to show
                    PlaybackSettingsDialog pattern = this.pattern;
                    // rbEn maps to 1 and rbZh to 2; any other id, including -1 when the group is
                    // cleared, gives 0.
                    if (checkedId == R.id.rbEn) {
                        pattern.showTextMode = 1;
                    } else if (checkedId == R.id.rbZh) {
                        pattern.showTextMode = 2;
                    } else {
                        pattern.showTextMode = 0;
                    }
                    return;
                }
            case 1:
                {
                    // What to do when playback ends
                    PlaybackSettingsDialog pattern = this.pattern;
                    // The mapping works the same way here: rbRecycle gives 1, rbPlayNext gives 2,
                    // and anything else gives 0.
                    if (checkedId == R.id.rbRecycle) {
                        pattern.completeMode = 1;
                    } else if (checkedId == R.id.rbPlayNext) {
                        pattern.completeMode = 2;
                    } else {
                        pattern.completeMode = 0;
                    }
                    return;
                }
            default:
                {
                    // Every type other than 0 and 1 lands here, and originalSound is true only
                    // while rbOrigin is the checked button.
                    boolean playOriginal = checkedId == R.id.rbOrigin;
                    this.pattern.originalSound = playOriginal;
                    return;
                }
        }
    }
}
