// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.bottomnavigation;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/**
 * The menu and presenter a bottom navigation menu view keeps private; an item click is performed
 * on that menu with that presenter.
 */
public class BottomNavigationMenuAccess {
    public MenuBuilder menu;
    public MenuPresenter presenter;
}
