/*
 * Runnable that clears the preview on a CallbackHolder by passing null to setPreviewBitmap when it
 * is run.
 */
package com.cysaren.xxword.utilitis;

public final class CallbackRunnable implements Runnable {
    public final int kind;

    public final app.callback.CallbackHolder callback;

    public CallbackRunnable(final app.callback.CallbackHolder callback, final int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Cases 0, 1 and the default all pass null, so the value of kind has no effect on the
        // outcome.
        switch (kind) {
            case 0: {
                callback.setPreviewBitmap(null);
            }
            break;

            case 1: {
                callback.setPreviewBitmap(null);
            }
            break;

            default: {
                callback.setPreviewBitmap(null);
            }
            break;
        }

    }
}
