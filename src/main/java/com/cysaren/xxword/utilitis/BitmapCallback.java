/*
 * Single-method callback that receives a Bitmap once one is ready.
 */
package com.cysaren.xxword.utilitis;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
