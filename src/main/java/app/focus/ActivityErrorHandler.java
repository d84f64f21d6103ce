package app.focus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import bridge.BridgeContext;

/**
 * Small helpers for activity-level failures: a failed start, a missing permission, a reported
 * error, and a short message to the user.
 */
public final class ActivityErrorHandler {
    private ActivityErrorHandler() {
    }

    // A failed startActivity is logged with the activity it was started from.
    public static void handleError(BridgeContext context, Activity activity, String tag) {
        Log.w("mspl", tag + " " + (activity == null ? "null" : activity.getClass().getName()));
    }

    public static boolean isGranted(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void report(Context context, String category, String type, Throwable throwable) {
        Log.e("mspl", category + "|" + type, throwable);
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
