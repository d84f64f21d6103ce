/*
 * Check-box listener that copies each new checked state into one boolean of the settings dialog.
 * Flag 0 sets showTextDetail and any other flag sets readTextContinue, and the value is saved only
 * if OK is pressed later.
 */
package com.cysaren.xxword.columns.textbook;

import android.widget.CompoundButton;

public final class ReadItem implements CompoundButton.OnCheckedChangeListener {

    public final int flagId;

    public final ClickListener dialog;

    public ReadItem(final ClickListener dialog, int flagId) {
        this.flagId = flagId;

        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (flagId) {

            case 0:

                dialog.showTextDetail = isChecked;

                break;

            default:

                dialog.readTextContinue = isChecked;

                break;

        }
    }
}
