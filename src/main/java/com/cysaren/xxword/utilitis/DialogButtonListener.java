/*
 * Click handler for the agree and reject buttons of an AgreementDialog: action 0 only dismisses
 * the dialog, and any other action dismisses it and then calls MainApp.exitApp().
 */
package com.cysaren.xxword.utilitis;

import android.view.View;

import com.cysaren.xxword.application.MainApp;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final AgreementDialog dialog;

    public DialogButtonListener(AgreementDialog agreementDialog, int action) {
        this.action = action;
        this.dialog = agreementDialog;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            // isShowing is checked first so a dialog that is already gone is not dismissed again.
            if (dialog.dialog.isShowing()) {
                dialog.dialog.dismiss();
            }
        } else {
            if (dialog.dialog.isShowing()) {
                dialog.dialog.dismiss();
            }
            MainApp.exitApp();
        }

    }
}
