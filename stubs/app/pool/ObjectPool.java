// Stand-in for AndroidX core/collection internals that the served library doesn't expose; only the members this app calls.
package app.pool;

import androidx.core.util.Pools;

/**
 * A pool of reusable objects of at most maxSize entries (androidx Pools.SimplePool).
 */
public class ObjectPool extends Pools.SimplePool<Object> {
    public ObjectPool(int maxSize) {
        super(maxSize);
    }
}
