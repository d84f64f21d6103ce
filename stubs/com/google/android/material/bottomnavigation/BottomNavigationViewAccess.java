// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.bottomnavigation;

import com.google.android.material.navigation.NavigationBarView;

/**
 * The item-selected listener a bottom navigation view keeps private; the menu callback asks it
 * whether a picked item may be selected.
 */
public class BottomNavigationViewAccess {
    public NavigationBarView.OnItemSelectedListener selectedListener;
}
