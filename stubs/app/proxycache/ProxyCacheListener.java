// Stand-in for the video cache's logging hooks (an SLF4J-style logger factory) that came along with the app; only the members this app calls.
package app.proxycache;

import com.danikula.videocache.ProxyCacheException;

import java.util.Date;

/**
 * Receives the events of the video cache proxy, one method per event.
 */
public interface ProxyCacheListener {
    void onCacheStart(String sourceFilePath);

    void onCacheError(ProxyCacheException proxyCacheException);

    void onCacheFailure(String errorCode, Throwable message);

    void onCacheClosed(String str);

    void onCacheInfo(String info);

    void onCacheUpdated(Date date, String str);

    void onCacheStopped(String str);

    void onCacheReleased(String str);
}
