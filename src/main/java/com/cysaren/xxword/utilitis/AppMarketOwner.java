package com.cysaren.xxword.utilitis;

import android.view.animation.Animation;

/**
 * End of an AutoSwitchImageView's fade-in: the switch task runs again after the same 5.5 s the
 * view waits before its first switch, so the pictures keep changing.
 */
public final class AppMarketOwner implements Animation.AnimationListener {
    public final ReadItem item;

    public AppMarketOwner(ReadItem item) {
        this.item = item;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        item.view.postDelayed(item.owner, 5500L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
