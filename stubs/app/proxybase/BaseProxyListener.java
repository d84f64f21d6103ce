// Stand-in for SLF4J internals (the logging API of the video cache) that no served library exposes; only the members this app calls.
package app.proxybase;

import app.proxycache.ProxyCacheListener;

/**
 * A cache event listener with a name; url is the (shortened) name it logs under.
 */
public abstract class BaseProxyListener implements ProxyCacheListener {
    public String url;
}
