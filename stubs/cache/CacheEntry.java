// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The records one store holds, by key, in the order they were written.
 */
public final class CacheEntry {
    public final Map<String, String> entries = new LinkedHashMap<>();
}
