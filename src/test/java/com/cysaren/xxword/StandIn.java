package com.cysaren.xxword;

import java.io.File;

import server.StandInServer;

/** Starts the stand-in server once for the tests and points the app's URLs at it. */
final class StandIn {
    private static StandInServer server;

    static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(0, new File("stubs/server/data"));
            server.start();
            System.setProperty("xxword.server", server.url());
        }
        return server;
    }
}
