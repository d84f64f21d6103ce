/*
 * Click handler that closes the Dialog held in a TypeDispatcher's data and reports the choice to
 * the DeviceHelper in its listener. Mode 0 reports false and any other mode reports true.
 */
package app.game.ui;

import android.app.Dialog;
import android.view.View;

import app.click.TypeDispatcher;

import pelvatro.DeviceHelper;

public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;
    public final TypeDispatcher dialogHolder;

    public DialogDismissListener(TypeDispatcher dialogHolder, int mode) {
        this.mode = mode;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TypeDispatcher holder = this.dialogHolder;
                // It acts only while the dialog is showing, so a repeated tap after dismissal
                // reports nothing; the dialog is dismissed before the callback runs.
                if(((Dialog)holder.data).isShowing()) {
                    ((Dialog)holder.data).dismiss();
                    ((DeviceHelper)holder.listener).onConfirmResult(false);
                    return;
                }

                return;
            default:
                TypeDispatcher confirmHolder = this.dialogHolder;
                if(((Dialog)confirmHolder.data).isShowing()) {
                    ((Dialog)confirmHolder.data).dismiss();
                    ((DeviceHelper)confirmHolder.listener).onConfirmResult(true);
                }
        }
    }
}
