// Small replacement of the czt Mp3Recorder library, which no registry serves; only the members this
// app calls.
package com.czt.mp3recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** Process-wide setup of Mp3Recorder: the context used to check the microphone permission, and logging. */
public final class Mp3RecorderUtil {

    static final String TAG = "Mp3Recorder";

    private static Context appContext;
    private static boolean logEnabled;

    private Mp3RecorderUtil() {
    }

    /** Keeps the application context; debug turns on Mp3Recorder's progress logging. */
    public static void init(Context context, boolean debug) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        logEnabled = debug;
    }

    /** False only when init was called and RECORD_AUDIO is not granted. */
    static boolean canRecord() {
        return appContext == null
                || appContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;
    }

    static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
