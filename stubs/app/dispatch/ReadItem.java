// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.dispatch;

/**
 * The callback a queued snackbar registers (material's SnackbarManager.Callback); request is the
 * bar it shows and dismisses.
 */
public class ReadItem {
    public final Object request;

    public ReadItem(Object request) {
        this.request = request;
    }
}
