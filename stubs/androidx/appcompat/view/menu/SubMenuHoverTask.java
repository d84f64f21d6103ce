// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.view.menu;

import android.view.MenuItem;

/**
 * Runs after the pointer has rested on a menu item: closes the menu that followed the hovered one
 * and opens the item's submenu.
 */
public final class SubMenuHoverTask implements Runnable {
    public final Object owner;
    public final CascadingMenuEntry next;
    public final MenuItem item;
    public final MenuBuilder menu;

    public SubMenuHoverTask(Object owner, CascadingMenuEntry next, MenuItem item, MenuBuilder menu) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performItemAction(item, android.view.Menu.FLAG_PERFORM_NO_CLOSE);
        }
    }
}
