// Stand-in for SLF4J internals (the logging API of the video cache) that no served library exposes; only the members this app calls.
package app.proxycache;

/**
 * Hands out the cache event listener for a name.
 */
public interface ProxyCacheListenerFactory {
    ProxyCacheListener getOrCreate(String name);
}
