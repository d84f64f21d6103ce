// Small replacement of the danikula AndroidVideoCache library, which no registry serves; only the
// members this app calls.
package com.danikula.videocache;

/** A source that could not be fetched or cached by HttpProxyCacheServer. */
public class ProxyCacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
