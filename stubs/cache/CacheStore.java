// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's in-memory cache of device values, by name, kept for the life of the process.
 */
public final class CacheStore {
    private static final Map<String, String> values = new HashMap<>();

    private CacheStore() {
    }

    // null when nothing was stored under key.
    public static synchronized String get(String key) {
        return values.get(key);
    }

    public static synchronized void put(String key, String value) {
        values.put(key, value);
    }
}
