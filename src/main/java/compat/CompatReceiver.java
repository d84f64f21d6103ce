package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Receiver registration for Android 13 (API 33) and later, where a receiver of broadcasts from
 * other apps must be declared exported.
 */
public final class CompatReceiver {

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The WeChat refresh broadcast comes from the WeChat app, so the receiver is exported.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
