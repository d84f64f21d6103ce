// Stand-in for the video cache's logging hooks (an SLF4J-style logger factory) that came along with the app; only the members this app calls.
package app.proxycache;

/**
 * Hands out the cache event listener for a name.
 */
public interface ProxyCacheListenerFactory {
    ProxyCacheListener getOrCreate(String name);
}
