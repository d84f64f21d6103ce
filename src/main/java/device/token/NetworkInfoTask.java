/*
 * Returns a value chosen by mode. Mode 0 returns the string that PayUtils' shared provider builds
 * from the context, or null when there is no provider or it throws. Any other mode returns the
 * active network info from the connectivity service. Mode 0 throws on a null context and must not
 * run on the main thread.
 */
package device.token;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.compat.ContextStringProvider;
import app.compat.PayUtils;

import java.util.concurrent.Callable;

public final class NetworkInfoTask implements Callable {

    public final int mode;
    public final Context context;

    public NetworkInfoTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                Context context = this.context;
                String result;
                // Locking on PayUtils.class makes initService and the read of serviceInstance
                // happen as one step with respect to any other code that locks on that class.
                synchronized (PayUtils.class) {
                    if (context == null) {
                        throw new RuntimeException("Context is null");
                    }
                    // Calling this on the UI thread throws, so mode 0 must be submitted to a
                    // background thread or executor.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        throw new IllegalStateException("Cannot be called from the main thread");
                    }
                    PayUtils.initService();
                    ContextStringProvider provider = PayUtils.serviceInstance;
                    if (provider != null) {
                        try {
                            result = provider.provide(context);
                            return result;
                        } catch (Exception e) {
                            // a failing provider yields null
                        }
                    }
                    result = null;
                }
                return result;
            }
            default:
                // getActiveNetworkInfo returns null when no network is active, so callers must
                // handle a null result.
                return ((ConnectivityManager) this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        }
    }
}
