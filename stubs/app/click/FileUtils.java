// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.click;

import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * The row adapter of a navigation drawer menu: busy holds off row updates while a pick is
 * handled, and selectItem marks the checked row.
 */
public class FileUtils {
    public boolean busy;
    public MenuItemImpl checkedItem;

    public void selectItem(MenuItemImpl item) {
        if (checkedItem == item || !item.isCheckable()) {
            return;
        }
        if (checkedItem != null) {
            checkedItem.setChecked(false);
        }
        checkedItem = item;
        item.setChecked(true);
    }
}
