// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package logging;

import android.util.Log;

/**
 * The SDK's log helper: tagged info lines and throwables, both to logcat.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e("mspl", "", throwable);
    }
}
