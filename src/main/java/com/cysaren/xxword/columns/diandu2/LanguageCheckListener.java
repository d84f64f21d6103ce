/*
 * Writes radio-group choices into a DianduSettingsDialog's fields. Kind 0 maps the checked id to
 * showText: rbEn gives 1, rbZh gives 2, any other id gives 0. Every other kind sets originalSound,
 * true only for rbOrigin.
 */
package com.cysaren.xxword.columns.diandu2;

import android.widget.RadioGroup;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.diandu.DianduSettingsDialog;

public final class LanguageCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final DianduSettingsDialog dialog;

    public LanguageCheckListener(DianduSettingsDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.kind) {
            case 0: {
                DianduSettingsDialog popup = this.dialog;
                if (checkedId == R.id.rbEn) {
                    popup.showText = 1;
                } else if (checkedId == R.id.rbZh) {
                    popup.showText = 2;
                } else {
                    popup.showText = 0;
                }
                break;
            }
            default: {
                boolean isOriginal = checkedId == R.id.rbOrigin;
                this.dialog.originalSound = isOriginal;
            }
        }
    }
}
