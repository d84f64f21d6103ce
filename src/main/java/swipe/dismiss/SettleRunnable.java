/*
 * Advances settling one frame at a time by posting itself again until continueSettling returns
 * false. Then, if dismiss was requested, it hides the view and asks the holder to dismiss.
 */
package swipe.dismiss;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.ViewCompat;

import control.FileUtils;

/**
 * 滑动close后相关的close操作
 * 在{@link SwipeDismissCallback#onViewReleased(View, float, float)}中投递
 */
public final class SettleRunnable implements Runnable {

    public final View view;
    public final boolean dismiss;
    public final SwipeDismissBehavior behavior;

    public SettleRunnable(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public final void run() {
        var dragHelper = behavior.w6m57c8myl65ak;
        // A null w6m57c8myl65ak skips straight to the dismiss step.
        if (dragHelper != null && dragHelper.continueSettling() ) {
            ViewCompat.postOnAnimation(view, this);
        }
        else if (dismiss != false) {
            var listener = behavior.iy3ism8my1nh;
            // Without an iy3ism8my1nh listener the view stays visible even when dismiss is true.
            if (listener != null) {
                View v = view;
                v.setVisibility(View.GONE);
                FileUtils recyclerItemHolder = listener.holder;
                recyclerItemHolder.dismiss(0);
            }
        }

    }
}
