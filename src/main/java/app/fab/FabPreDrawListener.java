/*
 * One-shot pre-draw hook that re-syncs an expandable widget with its behavior just before the next
 * frame. It unregisters itself first. Then, only if the behavior is still in the state captured at
 * construction, it replays the widget's current expanded flag onto the dependent view.
 */
package app.fab;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.expandable.ExpandableWidget;

import expandable.ExpandableStateBehavior;

public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ExpandableStateBehavior behavior;
    public final View view;
    public final int expectedState;
    public final ExpandableWidget widget;
    public FabPreDrawListener(ExpandableStateBehavior trans,View view,int expState,ExpandableWidget fab){
        behavior = trans;
        this.view=view;
        expectedState = expState;
        widget = fab;
    }
    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (behavior.currentState == expectedState) {
            // widget must also be a View, or this cast throws. The final false applies the state
            // without animating.
            behavior.onExpandedStateChange((View) widget, view, widget.isExpanded(), false);
        }
        // Returning false cancels this drawing pass, so the frame is redrawn with the updated
        // state.
        return false;
    }
}
