package app.util;

import app.focus.FocusHelper;

/**
 * Stores a result on the host and wakes the thread waiting on the lock.
 */
public final class ResultWaiter {

    public final BaseFragment host;

    public final Object lock;

    public ResultWaiter(BaseFragment host, Object lock) {
        this.host = host;
        this.lock = lock;
    }

    public final void setResult(final String result) {
        // The result is written before the lock is taken. notify wakes only one waiting thread,
        // and none if nothing waits yet.
        host.result = result;
        synchronized (lock) {
            try {
                lock.notify();
            } catch (Throwable ex) {
                FocusHelper.logException(host.bridge, "biz",
                        "BSAResultEx", ex);
            }
        }
    }

}
