// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package recreate;

import java.lang.reflect.Method;

/**
 * The hidden ActivityThread stop methods the recreation step calls (androidx core's
 * ActivityRecreator): the variant with a reason string and the older one without.
 */
public final class Recreator {
    public static final Method stopActivityWithReason = findStop(true);
    public static final Method stopActivity = findStop(false);

    private Recreator() {
    }

    private static Method findStop(boolean withReason) {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Method method = withReason
                    ? thread.getDeclaredMethod("performStopActivity", android.os.IBinder.class, boolean.class, String.class)
                    : thread.getDeclaredMethod("performStopActivity", android.os.IBinder.class, boolean.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
