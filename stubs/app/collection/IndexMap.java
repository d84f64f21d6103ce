// Stand-in for AndroidX core/collection internals that the served library doesn't expose; only the members this app calls.
package app.collection;

import androidx.collection.SparseArrayCompat;

/**
 * An int-keyed map (androidx SparseArrayCompat).
 */
public class IndexMap extends SparseArrayCompat<Object> {
}
