/*
 * Sends one HTTPS request over a given Network and passes the response text to the owning
 * ResponseHandler. run opens the connection through that network and applies the method,
 * five-second timeouts and every header. It writes the body only for POST, reads the response line
 * by line, then hands the text to ResponseHandler.deliver. Any failure is logged and, when the
 * owner still yields a context, reported as a warning. Streams and the connection are closed in
 * finally, and the completion task runs last on both the success and failure paths.
 */
package app.quaterio;

import android.net.Network;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import app.focus.FocusHelper;
import bridge.BridgeContext;
import logging.Logger;
import app.util.TaskRunnable;

public final class HttpRequestTask implements Runnable {
    public final ResponseHandler owner;
    public final Network network;
    public final String url;
    public final String method;
    public final HashMap headers;
    public final String body;
    public final TaskRunnable completion;

    public HttpRequestTask(ResponseHandler owner, Network network, String url, String method, HashMap headers, String body, TaskRunnable completion) {
        this.owner = owner;
        this.network = network;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.completion = completion;
    }

    @Override
    public final void run() {
        HttpsURLConnection httpsUrlConnection = null;
        OutputStream outputStream = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        try {
            // Opening through network sends the request over that specific network, not the
            // default route; a non-HTTPS URL fails the cast and ends up in the catch block.
            httpsUrlConnection = (HttpsURLConnection) network.openConnection(new URL(url));
            httpsUrlConnection.setRequestMethod(method.toUpperCase());
            // Both timeouts are in milliseconds, so 5 * 1000 allows five seconds to connect and
            // five seconds for each read.
            httpsUrlConnection.setConnectTimeout(5 * 1000);
            httpsUrlConnection.setReadTimeout(5 * 1000);

            for (String key : (Set<String>) headers.keySet()) {
                httpsUrlConnection.setRequestProperty(key, (String) headers.get(key));
            }

            // The method is upper-cased before comparing, so "post" also sends the body; any other
            // method sends none, while POST needs a non-null body.
            if (TextUtils.equals("POST", method.toUpperCase())) {
                outputStream = httpsUrlConnection.getOutputStream();
                outputStream.write(body.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }

            InputStream inputStream = httpsUrlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and each line gets "\n" back, so a response
                // "a\r\nb" is delivered as "a\nb\n".
                sb.append(line).append("\n");
            }

            ResponseHandler.deliver(owner, sb.toString());
        } catch (Throwable t) {
            Logger.error(t);

            BridgeContext ctx = (BridgeContext) this.owner.contextRef.get();
            if (ctx != null) {
                FocusHelper.logWarn(ctx, "biz", "AlipayChinaMobileBridge", "sendNetworkAsyncError");
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }

            if (httpsUrlConnection != null) {
                httpsUrlConnection.disconnect();
            }
        }

        // The catch block absorbs every Throwable, so this runs after cleanup whether the request
        // succeeded or failed.
        this.completion.run();
    }
}
