// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package device.token;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import bridge.BridgeContext;

/**
 * A cache of device values read in the background. A value stays usable for its lifetime and
 * while the filter accepts it; otherwise the task runs again, and the caller waits at most the
 * timeout for it (or not at all), getting null when no value is ready.
 */
public final class AsyncCache {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncCache() {
    }

    private static final class Entry {
        final Object value;
        final long expiresAt;

        Entry(Object value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    public static Object getOrDefault(int key, long lifetime, TimeUnit lifetimeUnit, ObjectFilter filter,
            Callable task, boolean wait, long timeout, TimeUnit timeoutUnit, BridgeContext context,
            boolean logTimeout) {
        Entry entry = (Entry) cache.get(key);
        if (entry != null && entry.expiresAt > System.currentTimeMillis()
                && Boolean.TRUE.equals(filter.test(entry.value))) {
            return entry.value;
        }
        Future future = EXECUTOR.submit(() -> {
            Object value = task.call();
            if (Boolean.TRUE.equals(filter.test(value))) {
                cache.put(key, new Entry(value, System.currentTimeMillis() + lifetimeUnit.toMillis(lifetime)));
            }
            return value;
        });
        if (!wait) {
            return entry == null ? null : entry.value;
        }
        try {
            return future.get(timeout, timeoutUnit);
        } catch (Exception e) {
            return entry == null ? null : entry.value;
        }
    }
}
