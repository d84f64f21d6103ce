package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.view.View;

import com.cysaren.xxword.SplashActivity;

/**
 * Click handler for ConfirmDialog buttons. Kind 0 and default both dismiss the dialog and start
 * the splash download, passing true and false respectively. Kind 1 opens the app market and
 * requires dialog.activity to be a SplashActivity.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;

    public final DialogUtils.ConfirmDialog dialog;

    public DialogClickListener(final DialogUtils.ConfirmDialog dialog, final int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0: {
                DialogUtils.ConfirmDialog reference = this.dialog;
                // The isShowing check turns a repeated click into a no-op, so the download starts
                // at most once per showing.
                if (((Dialog) reference.dialog).isShowing()) {
                    ((Dialog) reference.dialog).dismiss();
                    ((Callbacks.CallbackHolder) reference.callback).startSplashDownload(true);
                }
            }
            break;
            case 1: {
                SplashNavigator.AppHelper.openAppMarket((SplashActivity)dialog.activity);
            }
            break;
            default: {
                DialogUtils.ConfirmDialog reference = this.dialog;
                if (((Dialog) reference.dialog).isShowing()) {
                    ((Dialog) reference.dialog).dismiss();
                    ((Callbacks.CallbackHolder) reference.callback).startSplashDownload(false);
                }
            }
            break;
        }

    }
}
