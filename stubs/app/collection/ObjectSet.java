// Stand-in for AndroidX core/collection internals that the served library doesn't expose; only the members this app calls.
package app.collection;

import java.util.LinkedHashSet;

/**
 * A small set of objects kept in insertion order (androidx's ArraySet is final).
 */
public class ObjectSet extends LinkedHashSet<Object> {
}
