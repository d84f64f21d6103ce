package app.dispatch;

import android.util.Log;

import com.danikula.videocache.ProxyCacheException;

import java.util.Date;

import app.proxybase.BaseProxyListener;

/**
 * The cache event listener SwitchDelegate hands out per name: every event goes to logcat under
 * that name.
 */
public final class CachedProxyListener extends BaseProxyListener {
    @Override
    public void onCacheStart(String sourceFilePath) {
        Log.d(url, "start " + sourceFilePath);
    }

    @Override
    public void onCacheError(ProxyCacheException proxyCacheException) {
        Log.e(url, "error", proxyCacheException);
    }

    @Override
    public void onCacheFailure(String errorCode, Throwable message) {
        Log.e(url, errorCode, message);
    }

    @Override
    public void onCacheClosed(String str) {
        Log.d(url, "closed " + str);
    }

    @Override
    public void onCacheInfo(String info) {
        Log.i(url, info);
    }

    @Override
    public void onCacheUpdated(Date date, String str) {
        Log.d(url, date + " " + str);
    }

    @Override
    public void onCacheStopped(String str) {
        Log.d(url, "stopped " + str);
    }

    @Override
    public void onCacheReleased(String str) {
        Log.d(url, "released " + str);
    }
}
