// Stand-in for AndroidX coordinatorlayout internals that the served library doesn't expose; only the members this app calls.
package androidx.coordinatorlayout.widget;

import androidx.core.view.WindowInsetsCompat;

/**
 * CoordinatorLayout keeps its last insets and its status-bar flag private; its package-private
 * insets step stores them, hands the insets to the children's behaviours and lays out again.
 */
public final class CoordinatorLayoutAccess {
    private CoordinatorLayoutAccess() {
    }

    public static WindowInsetsCompat setWindowInsets(CoordinatorLayout layout, WindowInsetsCompat insets) {
        return layout.setWindowInsets(insets);
    }
}
