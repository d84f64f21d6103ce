/*
 * Reports network readiness to the splash screen whenever a network's capabilities change. It
 * re-reads the capabilities from the activity's connectivityManager instead of using the passed
 * object. Readiness is reported only when that lookup returns capabilities that include both
 * internet and validated; a network that has gone away gives null and is reported not ready.
 */
package pelvatro;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.cysaren.xxword.SplashActivity;

public final class SplashNetworkCallback extends ConnectivityManager.NetworkCallback{
    public final SplashActivity splashActivity;

    public SplashNetworkCallback(SplashActivity splashActivity) {
        super();
        this.splashActivity = splashActivity;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        SplashActivity activity = this.splashActivity;
        NetworkCapabilities cap = activity.connectivityManager.getNetworkCapabilities(network);
        activity.setNetworkReady(cap != null && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

}
