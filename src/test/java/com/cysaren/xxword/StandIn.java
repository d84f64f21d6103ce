package com.cysaren.xxword;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StandInServer;

/**
 * Starts the stand-in server for a test class (each class gets a fresh one, so what one class sent
 * doesn't change another's replies) and points the app's URLs at it.
 */
final class StandIn {
    private static StandInServer server;
    private static String testClass;
    private static File dataDir;

    static synchronized StandInServer start() throws Exception {
        return start(new File("stubs/server/data"));
    }

    /** As start(), with a server on other data when it can't reuse the class's own. */
    static synchronized StandInServer start(File data) throws Exception {
        // Robolectric's media player plays no file: every clip the app opens gets a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The machine is online: the active network reaches the internet.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String caller = callingTestClass();
        if (server != null && !(caller.equals(testClass) && data.equals(dataDir))) {
            server.stop();
            server = null;
        }
        if (server == null) {
            testClass = caller;
            dataDir = data;
            server = new StandInServer(0, data);
            server.start();
            System.setProperty("xxword.server", server.url());
        }
        return server;
    }

    private static String callingTestClass() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().endsWith("Test")) return frame.getClassName();
        }
        return "";
    }
}
