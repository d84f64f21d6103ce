// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.view.menu;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The state of a cascading popup menu (appcompat's CascadingMenuPopup) that the hover listener
 * reads: the handler of pending submenu opens and the menus now showing, outermost first.
 */
public class CascadingMenuAccess {
    public Handler mSubMenuHoverHandler;
    public ArrayList<CascadingMenuEntry> mShowingMenus = new ArrayList<>();
}
