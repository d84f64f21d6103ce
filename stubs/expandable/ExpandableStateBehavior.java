// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package expandable;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The expand/collapse behaviour of a view that follows an expandable widget (material's
 * ExpandableBehavior): the state it last applied and the step that applies a new one.
 */
public abstract class ExpandableStateBehavior extends CoordinatorLayout.Behavior<View> {
    public int currentState;

    public abstract boolean onExpandedStateChange(View dependency, View child, boolean expanded, boolean animated);
}
