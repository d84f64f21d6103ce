/*
 * Turns horizontal drags of a view into swipe-to-dismiss for SwipeDismissBehavior. Capture records
 * the pointer and the view's left edge in originX, and every later step measures from that edge.
 * Movement is clamped to the sides allowed by behavior.姟讦浛, and alpha fades as the view moves
 * right of originX. On release a target edge and a dismiss decision are chosen; settling goes to
 * SettleRunnable when it needs more frames.
 */
package swipe.dismiss;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;

import control.Controller;
import control.FileUtils;

import app.support.MultiTaskHelper;
import app.util.TypeUtils;

/**
 * 实现滑动关闭的相关回调接口
 * @see SettleRunnable
 */
public final class SwipeDismissCallback extends TypeUtils {
    public final SwipeDismissBehavior behavior;
    /**
     * -1 means no pointer owns the drag; it is set on capture and reset on release.
     */
    public int activePointerId;
    /**
     * Left edge at capture; the clamp range, the fade distances and the release targets are all
     * offsets from it.
     */
    public int originX;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        // A second pointer cannot take a view that another pointer is dragging, and
        // canSwipeDismissView can still refuse the view.
        return (this.activePointerId == -1 || this.activePointerId == pointerId) && this.behavior.canSwipeDismissView(view);
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        this.originX = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // Keeps the parent from intercepting the rest of this gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        Controller listener = this.behavior.iy3ism8my1nh;
        if (listener != null) {
            FileUtils recyclerItemHolder = listener.holder;
            switch (state) {
                // While the state is 1 or 2 the holder's request is cancelled, and at 0 it is
                // resumed; case 0 falls into the empty default.
                case 1:
                case 2:
                    MultiTaskHelper.getInstance().cancelRequest(recyclerItemHolder.request);
                    return;
                case 0:
                    MultiTaskHelper.getInstance().resumeRequest(recyclerItemHolder.request);
                default:
            }
        }
    }

    @Override
    public final void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
        // Example: originX 0, width 200 and fractions 0.1 and 0.6 give 20 and 120, so left 70
        // gives alpha 1 - 50/100 = 0.5. With non-negative fractions, positions left of originX
        // stay opaque.
        float startAlphaSwipeDistance = this.originX + (child.getWidth() * this.behavior.alphaStartSwipeDistance);
        float endAlphaSwipeDistance = this.originX + (child.getWidth() * this.behavior.alphaEndSwipeDistance);
        float distance = (float) left;
        if (distance <= startAlphaSwipeDistance) {
            child.setAlpha(1.0F);
        }
        else {
            // When start equals end these two tests cover every position, so the ratio below never
            // divides by zero.
            if (distance >= endAlphaSwipeDistance) {
                child.setAlpha(0.0F);
            }
            else {
                // 在起止距离之间按比例线性淡出
                float alpha = Math.min(Math.max(0.0F, 1.0F - (distance - startAlphaSwipeDistance) / (endAlphaSwipeDistance - startAlphaSwipeDistance)), 1.0F);
                child.setAlpha(alpha);
            }
        }
    }

    @Override
    public final void onViewReleased(View child, float xvel, float yvel) {
        this.activePointerId = -1;
        int childWidth = child.getWidth();
        boolean dismiss = false;
        int targetLeft;
        int currentLeft;
        // A fling decides by direction. Direction 2 dismisses any fling, 0 only a fling toward the
        // end side (right in LTR, left in RTL), and 1 only the opposite. Any other value never
        // dismisses by fling, and a fling the wrong way snaps back even past half the width.
        if (xvel != 0.0F) {
            boolean isRtl = false;
            if (ViewCompat.getLayoutDirection(child) == 1) {
                isRtl = true;
            }

            boolean swipeLeftAndRight = false;
            int direction = this.behavior.姟讦浛;
            if (direction == 2) {
                swipeLeftAndRight = true;
            }
            else {
                if (direction == 0) {
                    if (isRtl) {
                        if (xvel < 0.0F) {
                            swipeLeftAndRight = true;
                        }
                    }
                    else if (xvel > 0.0F) {
                        swipeLeftAndRight = true;
                    }
                }
                else {
                    if (direction == 1) {
                        if (isRtl) {
                            if (xvel > 0.0F) {
                                swipeLeftAndRight = true;
                            }
                        }
                        else if (xvel < 0.0F) {
                            swipeLeftAndRight = true;
                        }
                    }
                }
            }
            if (swipeLeftAndRight) {
                dismiss = true;
                // The exit side follows where the view is now, not the fling sign.
                if (child.getLeft() < this.originX) {
                    targetLeft = this.originX - childWidth;
                }
                else {
                    targetLeft = this.originX + childWidth;
                }
            }
            else {
                targetLeft = this.originX;
            }
        }
        else {
            // Without velocity, half the width is the threshold. Width 200 gives 100, so an offset
            // of 99 snaps back and -100 exits to originX - 200.
            currentLeft = child.getLeft() - this.originX;
            int minVel = Math.round((float) child.getWidth() * 0.5F);
            if (Math.abs(currentLeft) < minVel) {
                dismiss = false;
                targetLeft = this.originX;
            }
            else {
                dismiss = true;
                if (child.getLeft() < this.originX) {
                    targetLeft = this.originX - childWidth;
                }
                else {
                    targetLeft = this.originX + childWidth;
                }
            }
        }
        // True means settling needs more frames, so SettleRunnable steps it and carries the
        // dismiss decision. False means nothing remains to animate, so dismissal happens here.
        if (behavior.w6m57c8myl65ak.settleCapturedViewAt(targetLeft, child.getTop())) {
            ViewCompat.postOnAnimation(child,
                    new SettleRunnable(this.behavior, child, dismiss));
        } else {
            if (dismiss) {
                Controller listener = behavior.iy3ism8my1nh;
                if (listener == null) {
                    return;
                }
                View v = child;
                v.setVisibility(View.GONE);
                FileUtils recyclerItemHolder = listener.holder;
                recyclerItemHolder.dismiss(0);
            }
        }
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        boolean isRtl2 = false;
        if (ViewCompat.getLayoutDirection(child) == 1) {
            isRtl2 = true;
        }
        int min;
        int max;
        int direction = behavior.姟讦浛;
        // Example: originX 0, width 200, direction 0 in LTR gives 0..200, so left -30 becomes 0
        // and 250 becomes 200. RTL mirrors this, direction 1 swaps the sides, and any other value
        // allows -200..200.
        if (direction == 0) {
            if (isRtl2) {
                min = originX - child.getWidth();
                max = originX;
            }
            else {
                min = originX;
                max = originX + child.getWidth();
            }
        } else if (direction == 1) {
            if (isRtl2) {
                min = originX;
                max = originX + child.getWidth();
            }
            else {
                min = originX - child.getWidth();
                max = originX;
            }
        } else {
            min = originX - child.getWidth();
            max = originX + child.getWidth();
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View child, int top, int dy) {
        // Returning the current top keeps the view from moving vertically.
        return child.getTop();
    }
}
