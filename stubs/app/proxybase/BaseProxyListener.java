// Stand-in for the video cache's logging hooks (an SLF4J-style logger factory) that came along with the app; only the members this app calls.
package app.proxybase;

import app.proxycache.ProxyCacheListener;

/**
 * A cache event listener with a name; url is the (shortened) name it logs under.
 */
public abstract class BaseProxyListener implements ProxyCacheListener {
    public String url;
}
