// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package compat;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import recreate.Recreator;

/**
 * The hidden framework members the activity recreation step looks up once (androidx core's
 * ActivityRecreator); each is null where this Android version lacks it.
 */
public final class ReflectCache {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Class<?> cacheClass = activityThreadClass();
    public static final Field activityRecords = activityField("mMainThread");
    public static final Field activityTokens = activityField("mToken");
    public static final Method activityThread = Recreator.stopActivityWithReason;
    public static final Method fallbackThread = Recreator.stopActivity;
    public static final Method invokeMethod = relaunchMethod();

    private ReflectCache() {
    }

    private static Class<?> activityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field activityField(String name) {
        try {
            Field field = android.app.Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method relaunchMethod() {
        try {
            Method method = cacheClass.getDeclaredMethod("requestRelaunchActivity", IBinder.class, List.class,
                    List.class, int.class, boolean.class, Configuration.class, Configuration.class,
                    boolean.class, boolean.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
