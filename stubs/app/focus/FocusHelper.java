// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package app.focus;

import android.util.Log;

import app.compat.ContextStringProvider;
import bridge.BridgeContext;

/**
 * Event log of the pay SDK code: warnings and exceptions are written with their category and
 * sub-type, so "biz"/"ErrActNull2" reads as one line.
 */
public final class FocusHelper {
    private FocusHelper() {
    }

    public static void logWarn(BridgeContext context, String category, String type, String message) {
        Log.w("mspl", category + "|" + type + "|" + message);
    }

    public static void logException(BridgeContext context, String category, String type, Throwable throwable) {
        Log.w("mspl", category + "|" + type, throwable);
    }

    /**
     * The ROM-specific id provider. None of the vendor id services is part of this app, so there
     * is none and PayUtils stops asking after the first call.
     */
    public static ContextStringProvider createRomStrategy() {
        return null;
    }
}
