// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.navigation;

/**
 * The item-selected listener a NavigationView was given, which the library keeps package-private.
 */
public final class NavigationViewAccess {
    private NavigationViewAccess() {
    }

    // null until setNavigationItemSelectedListener is called.
    public static NavigationView.OnNavigationItemSelectedListener listener(NavigationView view) {
        return view.listener;
    }
}
