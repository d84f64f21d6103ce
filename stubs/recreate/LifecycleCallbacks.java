// Stand-in for AndroidX core internals that the served library doesn't expose; only the members this app calls.
package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity being recreated (androidx core's ActivityRecreator); activity is the one
 * currently recreated.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object activity;
    /** The activity about to be recreated. */
    public final Activity recreating;

    public LifecycleCallbacks(Activity recreating) {
        this.recreating = recreating;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
