/*
 * Passes a dialog's cancel event on to a completion callback. When the dialog is cancelled, the
 * listener held by the TypeDispatcher is cast to ProgressListener and its onComplete() is called,
 * so that object must be a ProgressListener or the cast throws ClassCastException.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.DialogInterface;

import app.click.TypeDispatcher;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final TypeDispatcher listener;

    public CancelListener(TypeDispatcher dispatcher) {
        this.listener = dispatcher;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ProgressListener progressListener = (ProgressListener) this.listener.listener;
        Dialog dialog = (Dialog) dialogInterface;
        progressListener.onComplete();
    }
}
