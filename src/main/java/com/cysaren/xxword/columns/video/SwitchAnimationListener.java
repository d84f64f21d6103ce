package com.cysaren.xxword.columns.video;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cysaren.xxword.utilitis.AutoSwitchImageView;

import java.util.Random;

/**
 * Ends the fade-out of an AutoSwitchImageView (started by TaskRunnable type 3): shows the next
 * picture, fades it in over 830 ms and posts the switch task again 5.5 s later, unless the view's
 * auto switch was stopped meanwhile. The next picture is a random one with randomOrder, otherwise
 * the following one, wrapping after the last.
 */
public final class SwitchAnimationListener extends BaseAnimationListener {
    public final AutoSwitchImageView view;
    public final TaskRunnable task;

    public SwitchAnimationListener(AutoSwitchImageView view, TaskRunnable task) {
        super(2);
        this.view = view;
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int[] ids = view.imageIds;
        if (ids == null || ids.length == 0) {
            return;
        }
        if (view.randomOrder) {
            view.currentIndex = new Random().nextInt(ids.length);
        } else {
            view.currentIndex = (view.currentIndex + 1) % ids.length;
        }
        view.setImageResource(ids[view.currentIndex]);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setFillAfter(true);
        fadeIn.setDuration(830);
        view.startAnimation(fadeIn);
        if (view.switchTask == task) {
            view.postDelayed(task, 5500L);
        }
    }
}
