// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package autocomplete;

/**
 * The dropdown end icon of a text field: it is checked while the popup shows, and shown holds the
 * state last seen.
 */
public abstract class PopupListener {
    public boolean shown;

    public abstract void onPopupChanged(boolean showing);
}
