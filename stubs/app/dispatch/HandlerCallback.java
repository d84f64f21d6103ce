// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package app.dispatch;

import android.os.Handler;
import android.os.Message;

import app.support.MultiTaskHelper;

/**
 * Handles the snackbar queue's timeout message (what 0): the timed-out bar is dismissed with
 * event 2 (timeout).
 */
public final class HandlerCallback implements Handler.Callback {
    public final MultiTaskHelper manager;

    public HandlerCallback(MultiTaskHelper manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        synchronized (manager.primary) {
            TimeoutRequest request = (TimeoutRequest) message.obj;
            if (manager.tertiary == request || manager.owner == request) {
                manager.dispatchTimeout(request, 2);
            }
        }
        return true;
    }
}
