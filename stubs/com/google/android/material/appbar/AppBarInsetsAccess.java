// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.appbar;

import androidx.core.view.WindowInsetsCompat;

/**
 * The insets steps of an app bar and a collapsing toolbar, which the library keeps
 * package-private: the app bar's whole step (its last insets are private) and the collapsing
 * toolbar's last insets.
 */
public final class AppBarInsetsAccess {
    private AppBarInsetsAccess() {
    }

    /**
     * Stores the insets only when the bar fits system windows (null otherwise) and, when they
     * changed, draws the status-bar foreground only with a top inset and lays out again. Returns
     * the insets untouched.
     */
    public static WindowInsetsCompat onWindowInsetChanged(AppBarLayout appBar, WindowInsetsCompat insets) {
        return appBar.onWindowInsetChanged(insets);
    }

    public static WindowInsetsCompat lastInsets(CollapsingToolbarLayout layout) {
        return layout.lastInsets;
    }

    public static void setLastInsets(CollapsingToolbarLayout layout, WindowInsetsCompat insets) {
        layout.lastInsets = insets;
    }
}
