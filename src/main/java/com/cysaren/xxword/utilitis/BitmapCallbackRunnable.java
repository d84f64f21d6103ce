/*
 * Wraps a bitmap and a target so that running it passes the bitmap to the CallbackHolder kept in
 * the target's 丨l1l丨 field as the new preview.
 */
package com.cysaren.xxword.utilitis;

import android.graphics.Bitmap;

public final class BitmapCallbackRunnable implements Runnable {
    public final int kind;

    public final androidx.appcompat.view.menu.u3007o8o_2 owner;

    public final Bitmap bitmap;

    public BitmapCallbackRunnable(final androidx.appcompat.view.menu.u3007o8o_2 owner, final Bitmap bitmap, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Case 0 and every other kind make the same setPreviewBitmap call with the stored bitmap,
        // so kind does not change what run does.
        switch (kind) {
            case 0: {
                ((app.callback.CallbackHolder)owner.丨l1l丨).setPreviewBitmap(bitmap);
            }
            break;
            default: {
                ((app.callback.CallbackHolder)owner.丨l1l丨).setPreviewBitmap(bitmap);
            }
            break;
        }

    }
}
