// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package scrolling;

import android.view.View;
import android.widget.ListView;

/**
 * The auto-scroll of a list dragged near its edge (core's ListViewAutoScrollHelper): whether the
 * animation runs, its first-run and cancel-touch flags, the scroller and the list it moves.
 */
public abstract class ScrollState {
    public boolean active;
    public boolean firstRun;
    public boolean needsCancel;
    public final ScrollAnimator animator = new ScrollAnimator();
    public View view;
    public ListView offset;

    // Whether the list can still scroll the way the drag asks.
    public abstract boolean canContinue();
}
