// Stand-in for AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.widget;

/** Package-level access to ActionBarOverlayLayout's action-bar slide state. */
public final class ActionBarOverlayAccess {
    private ActionBarOverlayAccess() {
    }

    /** The action bar's show/hide animation has ended or was cancelled. */
    public static void clearTopAnimator(ActionBarOverlayLayout layout) {
        layout.mCurrentActionBarTopAnimator = null;
        layout.mAnimatingForFling = false;
    }
}
