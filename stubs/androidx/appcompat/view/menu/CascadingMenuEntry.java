// Stand-in for AndroidX AppCompat internals that the served library doesn't expose; only the members this app calls.
package androidx.appcompat.view.menu;

/**
 * One menu showing in a cascading popup.
 */
public class CascadingMenuEntry {
    public MenuBuilder menu;
}
