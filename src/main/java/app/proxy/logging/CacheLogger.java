/*
 * Turns each proxy cache listener callback into a LogRecord that carries the current revealInfo
 * and the callback's arguments, then adds it to logQueue. Only onCacheInfo and onCacheUpdated pass
 * their arguments on. Every other callback enqueues a record with null args, so its own parameters
 * are dropped. Both revealInfo and logQueue must be set before any callback fires.
 */
package app.proxy.logging;

import com.danikula.videocache.ProxyCacheException;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import app.proxycache.ProxyCacheListener;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

public final class CacheLogger implements ProxyCacheListener {

    public RevealInfo revealInfo;

    public LinkedBlockingQueue logQueue;

    /**
     * The record takes the revealInfo reference held at call time, so assigning the field later
     * does not change records already queued. A null logQueue makes this throw
     * NullPointerException.
     */
    public final void enqueue(Object[] src) {
        LogRecord info = new LogRecord();
        System.currentTimeMillis();

        info.revealInfo = this.revealInfo;
        info.args = src;

        Thread.currentThread().getName();

        logQueue.add(info);
    }

    @Override
    public final void onCacheStart(String sourceFilePath) {
        enqueue(null);
    }

    @Override
    public final void onCacheError(ProxyCacheException proxyCacheException) {
        enqueue(null);
    }

    @Override
    public final void onCacheFailure(String errorCode, Throwable message) {
        enqueue(null);
    }

    @Override
    public final void onCacheClosed(String str) {
        enqueue(null);
    }

    @Override
    public final void onCacheInfo(String info) {
        enqueue(new Object[]{info});
    }

    @Override
    public final void onCacheUpdated(Date date, String str) {
        // The order is fixed as date first, then the string, for whoever reads args.
        enqueue(new Object[]{date, str});
    }

    @Override
    public final void onCacheStopped(String str) {
        enqueue(null);
    }

    @Override
    public final void onCacheReleased(String str) {
        enqueue(null);
    }

}
