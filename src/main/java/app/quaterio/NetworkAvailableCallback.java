/*
 * Waits for a network to become available and sends the stored request over it only if it is
 * cellular. onAvailable looks up the network's capabilities and, for a cellular transport, hands
 * NetworkExecutor an HttpRequestTask carrying this callback's URL, method, headers and body. Any
 * other network is only logged, and exceptions during the check are logged and swallowed.
 */
package app.quaterio;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashMap;

import app.executor.NetworkExecutor;
import app.util.TaskRunnable;
import logging.Logger;

public final class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final ResponseHandler listener;
    public final ConnectivityManager connectivityManager;
    public final String url;
    public final String method;
    public final HashMap headers;
    public final String body;

    public NetworkAvailableCallback(ResponseHandler listener, ConnectivityManager connectivityManager, String url, String method, HashMap headers, String body) {
        this.listener = listener;
        this.connectivityManager = connectivityManager;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public final void onAvailable(Network network) {
        Logger.info("mspl", "AlipayChinaMobileBridge checkNetworkAndRequest onAvailable");

        try {
            NetworkCapabilities capabilities = this.connectivityManager.getNetworkCapabilities(network);

            // The request is only sent over a cellular network.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // The task runs this completion after the request finishes, whether it succeeded
                // or failed.
                TaskRunnable completion = new TaskRunnable(this, this,27);
                Logger.info("mspl", "AlipayChinaMobileBridge sendNetworkAsync");
                NetworkExecutor.execute(new HttpRequestTask(listener, network, url, method, headers, body, completion));
            } else {
                Logger.info("mspl", "AlipayChinaMobileBridge sendNetworkByWifiBridge net error ");
            }
        } catch (Throwable t) {
            // Catching every Throwable keeps exceptions from leaving onAvailable.
            Logger.error(t);
        }
    }
}
