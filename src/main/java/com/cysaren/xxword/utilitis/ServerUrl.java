package com.cysaren.xxword.utilitis;

/**
 * The one setting that points the app's server URLs at another server: when the system property
 * "xxword.server" is set (for example http://127.0.0.1:8765, the stand-in of stubs/server), the
 * scheme and host of each URL the app opens are replaced by it and the path and query are kept.
 * Unset, every URL stays as written.
 */
public final class ServerUrl {
    public static String of(String url) {
        String server = System.getProperty("xxword.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
