// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.click;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * The presenter of a navigation drawer menu (material's NavigationMenuPresenter): the menu it
 * shows, the adapter of its rows, and closing the drawer menu after a pick.
 */
public abstract class ActionCallback implements MenuPresenter {
    public MenuBuilder presenter;
    public FileUtils fileUtils;

    public abstract void setMenuOpen(boolean open);
}
