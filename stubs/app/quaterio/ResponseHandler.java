// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.quaterio;

import java.lang.ref.WeakReference;

/**
 * Receives the text of a request sent over the cellular network; contextRef holds the call's
 * context, kept weakly so a finished call can be collected.
 */
public abstract class ResponseHandler {
    public WeakReference contextRef;

    public abstract void onResponse(String text);

    public static void deliver(ResponseHandler handler, String text) {
        handler.onResponse(text);
    }
}
