// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package behavior;

import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;

/**
 * The scrolling header behaviour of an app bar (material's HeaderBehavior with
 * AppBarLayout.BaseBehavior): the fling scroller, the offset setter and the end-of-fling step.
 */
public abstract class HeaderScrollBehavior extends CoordinatorLayout.Behavior<View> {
    public OverScroller scroller;
    public int topOffset;

    /**
     * Moves the header to newOffset, clamped to [minOffset, maxOffset]; returns how far it moved
     * up. A header outside the range, or a range with minOffset 0, is not moved.
     */
    public int scrollToOffset(CoordinatorLayout parent, View header, int newOffset, int minOffset, int maxOffset) {
        int current = topOffset;
        int consumed = 0;
        if (minOffset != 0 && current >= minOffset && current <= maxOffset) {
            newOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);
            if (current != newOffset) {
                ViewCompat.offsetTopAndBottom(header, newOffset - current);
                topOffset = newOffset;
                consumed = current - newOffset;
            }
        }
        return consumed;
    }

    // The fling has stopped; the header stays where the scroller left it.
    public void onFlingFinished(CoordinatorLayout parent, View header) {
    }

    public static View findFirstScrollingChild(CoordinatorLayout parent) {
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof NestedScrollingChild || child instanceof ScrollingView) {
                return child;
            }
        }
        return null;
    }

    // The bar shows as lifted while the content under it is scrolled away from the top.
    public static boolean shouldLift(View scrollingChild) {
        return scrollingChild != null
                && (scrollingChild.canScrollVertically(-1) || scrollingChild.getScrollY() > 0);
    }
}
