// Stand-in for AndroidX DrawerLayout internals that the served library doesn't expose; only the members this app calls.
package androidx.drawerlayout.widget;

import android.view.View;

/**
 * DrawerLayout keeps its drawer lookup, the peeking flag of a drawer's layout params and the
 * one-time touch cancel of its children package-private; its edge peek uses all three.
 */
public final class DrawerLayoutAccess {
    private DrawerLayoutAccess() {
    }

    public static View findDrawerWithGravity(DrawerLayout layout, int gravity) {
        return layout.findDrawerWithGravity(gravity);
    }

    public static void setPeeking(View drawer) {
        ((DrawerLayout.LayoutParams) drawer.getLayoutParams()).isPeeking = true;
    }

    public static void cancelChildViewTouch(DrawerLayout layout) {
        layout.cancelChildViewTouch();
    }
}
