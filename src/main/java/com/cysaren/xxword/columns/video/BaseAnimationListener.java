/*
 * Abstract base for animation listeners that carries an integer type fixed at construction and
 * ignores start and repeat events, so subclasses only supply onAnimationEnd.
 */
package com.cysaren.xxword.columns.video;

import android.view.animation.Animation;

public abstract class BaseAnimationListener implements Animation.AnimationListener {

    /**
     * Set once by the constructor; HideViewListener always passes 0.
     */
    public final int animationType;

    public BaseAnimationListener(int animationType) {
        this.animationType = animationType;
    }

    private void cancelAnimation(Animation animation) {

    }

    private void finishAnimation(Animation animation) {

    }

    private void pauseAnimation(Animation animation) {

    }

    private void startAnimation(Animation animation) {

    }

    private void clearAnimation(Animation animation) {

    }

    private void resetAnimation(Animation animation) {

    }

    /**
     * Both callbacks are final and empty, so subclasses cannot react to start or repeat.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
