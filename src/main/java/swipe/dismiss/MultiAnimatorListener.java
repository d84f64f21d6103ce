/*
 * Routes an animator's callbacks to one of several owner objects, chosen by the int type given at
 * construction. Each type must be paired with a target of the matching class, because every branch
 * casts target and a mismatch throws ClassCastException. Only type 2 reacts to start, and types 2
 * and 3 react to cancel. Every type acts on end, mostly by clearing the animator the owner holds;
 * unlisted types fall to the expandable-transformation branch.
 */
package swipe.dismiss;

import anim.AnimationCallbacks;
import app.click.TypeDispatcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.appcompat.widget.ActionBarOverlayAccess;
import androidx.transition.Transition;
import androidx.transition.TransitionAccess;

import com.google.android.material.behavior.HideBottomViewAccess;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationAccess;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import handler.ClickHandler2;

/**
 * 监听多个动画，按 type 分派到对应的目标对象
 */
public final class MultiAnimatorListener extends AnimatorListenerAdapter {
    public final int type;
    public final Object target;

    public MultiAnimatorListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // An Android animator that is cancelled also reports end afterwards, so types 2 and 3 run
        // their end step as well.
        switch (type) {
            case 2:
                ((AnimationCallbacks) target).onCancel();
                break;
            case 3:
                final ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                ActionBarOverlayAccess.clearTopAnimator(overlayLayout);
                break;
            default:
                super.onAnimationCancel(animator);
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (type) {
            case 2:
                ((AnimationCallbacks) target).onStart(animator);
                break;
            default:
                super.onAnimationStart(animator);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (type) {
            case 0:
                HideBottomViewAccess.clearAnimator((HideBottomViewOnScrollBehavior) target);
                break;
            case 1:
                final TypeDispatcher typeDispatcher = (TypeDispatcher) target;
                // The field is cleared only while it still holds this animator. If a newer
                // animator was stored meanwhile, that reference stays.
                if ((ValueAnimator) typeDispatcher.currentAnimator == animator) {
                    typeDispatcher.currentAnimator = null;
                }
                break;
            case 2:
                ((AnimationCallbacks) target).onEnd();
                break;
            case 3:
                final ActionBarOverlayLayout overlayLayout = (ActionBarOverlayLayout) target;
                ActionBarOverlayAccess.clearTopAnimator(overlayLayout);
                break;
            case 5:
                final ClickHandler2 clickHandler = (ClickHandler2) target;
                // setChecked runs between the two animations, once the first has finished.
                clickHandler.checkable.setChecked(clickHandler.checked);
                clickHandler.nextAnimator.start(); // 第一个动画播放完播放第二个
                break;
            case 4:
                TransitionAccess.end((Transition) target);
                // Removing this listener keeps the transition from being ended again if the same
                // animator runs later.
                animator.removeListener(this);
                break;
            default:
                // Reached by type 6 and any other unlisted type, which must therefore come with an
                // ExpandableTransformationBehavior target.
                ExpandableTransformationAccess.clearAnimation((ExpandableTransformationBehavior) target);
        }
    }
}
