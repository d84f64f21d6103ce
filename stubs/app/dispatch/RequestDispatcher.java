// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler snackbars are shown (what 0) and dismissed (what 1) through
 * (material's BaseTransientBottomBar.handler).
 */
public final class RequestDispatcher {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private RequestDispatcher() {
    }
}
