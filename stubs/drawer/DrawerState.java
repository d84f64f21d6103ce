// Stand-in for AndroidX DrawerLayout internals that the served library doesn't expose; only the members this app calls.
package drawer;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drag callback of one drawer edge (DrawerLayout's ViewDragCallback): its drag helper, the
 * absolute gravity of its edge (3 left, 5 right) and the layout it belongs to.
 */
public class DrawerState {
    public ViewDragHelper dragHelper;
    public int state;
    public DrawerLayout drawer;
}
