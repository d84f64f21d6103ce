// Stand-in for AndroidX transition internals that the served library doesn't expose; only the members this app calls.
package androidx.transition;

/** Package-level access to Transition.end(), which ends a transition once its animator is done. */
public final class TransitionAccess {
    private TransitionAccess() {
    }

    public static void end(Transition transition) {
        transition.end();
    }
}
