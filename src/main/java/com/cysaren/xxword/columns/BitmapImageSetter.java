/*
 * Receives a finished bitmap download through BitmapCallback and shows it on the ImageView fixed
 * at construction; kind chooses between showing it unconditionally and the tag-guarded case.
 */
package com.cysaren.xxword.columns;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cysaren.xxword.utilitis.BitmapCallback;

/**
 * Every kind, including unlisted ones, just puts the bitmap on the view, kind 0 only while the
 * view's tag is still this download.
 */
public final class BitmapImageSetter implements BitmapCallback {
    public final int kind;
    public final ImageView imageView;

    public BitmapImageSetter(ImageView imageView, int kind) {
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapReady( Bitmap bitmap) {
        switch (kind) {
            default:
                imageView.setImageBitmap(bitmap);
                return;
            case 0:
                // Reference comparison: the caller must have stored this very instance as the
                // view's tag, and if the tag now holds another object, the bitmap is dropped and
                // the view keeps its current image.
                if (imageView.getTag() == this) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            case 1:
                imageView.setImageBitmap(bitmap);
                return;
            case 2:
                imageView.setImageBitmap(bitmap);
                return;
            case 3:
                imageView.setImageBitmap(bitmap);
                return;
            case 4:
                imageView.setImageBitmap(bitmap);
                return;
        }
    }
}
