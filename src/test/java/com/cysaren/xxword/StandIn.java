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
 * Starts the stand-in server for a test (each test gets a fresh one, so what one test sent doesn't
 * change another's replies) and points the app's URLs at it.
 */
final class StandIn {
    private static StandInServer server;
    private static String test;
    private static File dataDir;

    static synchronized StandInServer start() throws Exception {
        return start(new File("stubs/server/data"));
    }

    /** As start(), with a server on other data when it can't reuse the test's own. */
    static synchronized StandInServer start(File data) throws Exception {
        // Robolectric's media player plays no file: every clip the app opens gets a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The machine is online: the active network reaches the internet.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String caller = callingTest();
        if (server != null && !(caller.equals(test) && data.equals(dataDir))) {
            server.stop();
            server = null;
        }
        if (server == null) {
            test = caller;
            dataDir = data;
            server = new StandInServer(0, data);
            server.start();
            System.setProperty("xxword.server", server.url());
        }
        return server;
    }

    /** The test method: the outermost frame of a test class (inner ones are its helpers). */
    private static String callingTest() {
        String test = "";
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().endsWith("Test")) test = frame.getClassName() + "#" + frame.getMethodName();
        }
        return test;
    }
}
