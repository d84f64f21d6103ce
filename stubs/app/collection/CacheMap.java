// Stand-in for AndroidX core/collection internals that the served library doesn't expose; only the members this app calls.
package app.collection;

import androidx.collection.SimpleArrayMap;

/**
 * A small array map (androidx SimpleArrayMap) from a key to its cached value.
 */
public class CacheMap extends SimpleArrayMap<Object, Object> {
}
