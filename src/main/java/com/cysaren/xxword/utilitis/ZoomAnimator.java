/*
 * Animates a ZoomImageView toward a target scale one frame at a time. Each run multiplies the
 * view's scaleMatrix by a fixed step around the pivot, checks bounds and reposts itself after 16
 * ms until the target is passed. It then applies one corrective factor to land on the target and
 * clears isAutoScaling.
 */
package com.cysaren.xxword.utilitis;

import android.graphics.Matrix;

public final class ZoomAnimator implements Runnable {

    public final ZoomImageView view;
    public final float targetScale;
    public final float pivotX;
    public final float pivotY;
    public float scaleStep;

    public ZoomAnimator(ZoomImageView view, float targetScale, float pivotX, float pivotY) {
        this.view = view;
        this.targetScale = targetScale;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // The step is 1.07 to zoom in and 0.93 to zoom out; going from scale 1.0 toward 2.0, ten
        // steps reach about 1.967 and the eleventh reaches about 2.105.
        if (view.getScale() < targetScale)
            this.scaleStep = 1.07f;
        if (view.getScale() > targetScale)
            this.scaleStep = 0.93f;
    }

    @Override
    public final void run() {
        ZoomImageView imageView = this.view;
        Matrix matrix = imageView.scaleMatrix;
        float scaleFactor = this.scaleStep;
        float pivotXFloat = this.pivotX;
        float pivotYFloat = this.pivotY;

        matrix.postScale(scaleFactor, scaleFactor, pivotXFloat, pivotYFloat);

        imageView.checkBounds();

        imageView.setImageMatrix(imageView.scaleMatrix);

        float currentScale = imageView.getScale();

        boolean shouldContinue;
        if (scaleFactor > 1.0F) {
            shouldContinue = currentScale < this.targetScale;
        } else {
            shouldContinue = scaleFactor < 1.0F && currentScale > this.targetScale;
        }

        if (shouldContinue) {
            imageView.postDelayed(this, 16);
        } else {
            // Snap exactly onto the target scale
            float finalScale = this.targetScale / currentScale;
            imageView.scaleMatrix.postScale(finalScale, finalScale, this.pivotX, this.pivotY);

            imageView.checkBounds();

            imageView.setImageMatrix(imageView.scaleMatrix);

            imageView.isAutoScaling = false;
        }
    }
}
