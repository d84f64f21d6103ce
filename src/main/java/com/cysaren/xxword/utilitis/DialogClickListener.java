/*
 * Click handler for buttons of a MultiTaskHelper dialog, where kind picks the action. Kind 0 and
 * any kind above 1 dismiss the dialog held in primary. They then start the splash download through
 * the CallbackHolder in tertiary, with true for kind 0 and false for the others. Kind 1 opens the
 * app market, and the dialog's owner must then be a SplashActivity.
 */
package com.cysaren.xxword.utilitis;

import app.support.MultiTaskHelper;
import android.app.Dialog;
import android.view.View;

import com.cysaren.xxword.SplashActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;

    public final MultiTaskHelper dialog;

    public DialogClickListener(final MultiTaskHelper dialog, final int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0: {
                MultiTaskHelper reference = this.dialog;
                // The isShowing check means a second tap after dismissal does not start the
                // download again.
                if (((Dialog) reference.primary).isShowing()) {
                    ((Dialog) reference.primary).dismiss();
                    ((app.callback.CallbackHolder) reference.tertiary).startSplashDownload(true);
                }
            }
            break;
            case 1: {
                app.focus.AppHelper.openAppMarket((SplashActivity)dialog.owner);
            }
            break;
            default: {
                MultiTaskHelper reference = this.dialog;
                if (((Dialog) reference.primary).isShowing()) {
                    ((Dialog) reference.primary).dismiss();
                    ((app.callback.CallbackHolder) reference.tertiary).startSplashDownload(false);
                }
            }
            break;
        }

    }
}
