/*
 * Drives a looping image slideshow: when one fade ends, it picks the next image for an
 * AutoSwitchImageView and starts a fresh fade-in with a new listener. Each round reads and writes
 * the view's shared currentIndex.
 */
package com.cysaren.xxword.utilitis;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Random;

public final class ReadItem implements Animation.AnimationListener {
    public final AutoSwitchImageView view;
    public final com.cysaren.xxword.columns.video.TaskRunnable owner;

    public ReadItem(final AutoSwitchImageView view, final com.cysaren.xxword.columns.video.TaskRunnable owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        final AutoSwitchImageView reference = this.view;
        if (reference.randomOrder) {
            // Random order can pick the same index twice in a row, because nextInt spans the whole
            // array.
            reference.currentIndex = new Random().nextInt(reference.imageIds.length);
        } else {
            // Sequential order wraps only at the last index while running is true; for example,
            // with three images and index 2 the next index is 0, and otherwise it is incremented.
            if ((reference.currentIndex == (reference.imageIds.length - 1)) && reference.running) {
                reference.currentIndex = 0;
            } else {
                reference.currentIndex++;
            }
        }
        reference.setImageResource(reference.imageIds[reference.currentIndex]);
        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        // The fade-in runs from fully clear to opaque over 830 ms, and setFillAfter keeps the
        // image opaque after it ends.
        anim.setDuration(830);
        anim.setFillAfter(true);
        reference.startAnimation(anim);
        anim.setAnimationListener(new AppMarketOwner(this));
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public final void onAnimationStart(final Animation animation) {

    }

}
