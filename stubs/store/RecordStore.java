// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import cache.CacheEntry;

/**
 * The SDK's small record store: string records kept in the "RecordPref" preferences, and the
 * token of the last call kept in memory.
 */
public final class RecordStore {
    public static String token;

    private RecordStore() {
    }

    public static CacheEntry getCache(Context context) {
        CacheEntry cache = new CacheEntry();
        SharedPreferences prefs = context.getSharedPreferences("RecordPref", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                cache.entries.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return cache;
    }

    public static String loadToken() {
        return token;
    }
}
