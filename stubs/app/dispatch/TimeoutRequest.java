// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.dispatch;

import java.lang.ref.WeakReference;

/**
 * One queued snackbar (material's SnackbarManager.SnackbarRecord): its callback held weakly, its
 * duration (-2 indefinite, -1 short, 0 long, else ms) and whether its timeout is paused.
 */
public class TimeoutRequest {
    public final WeakReference ref;
    public int delay;
    public boolean cancelled;

    public TimeoutRequest(int delay, ReadItem callback) {
        this.ref = new WeakReference<>(callback);
        this.delay = delay;
    }
}
