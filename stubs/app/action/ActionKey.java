// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package app.action;

/**
 * An appcompat action mode as the framework-callback wrapper sees it (the key its wrappers are
 * looked up by).
 */
public abstract class ActionKey extends androidx.appcompat.view.ActionMode {
}
