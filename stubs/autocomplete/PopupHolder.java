// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package autocomplete;

/**
 * The text watcher of a dropdown text field; listener is the dropdown end icon it updates.
 */
public class PopupHolder {
    public Object listener;
}
