package com.cysaren.xxword.utilitis;

/**
 * Posts a failed download of an HttpDownloadFetcher to its listener with the error code.
 */
public final class ErrorCallbackTask implements Runnable {

    public final int code;
    public final HttpDownloadFetcher owner;

    public ErrorCallbackTask(HttpDownloadFetcher loader, int code) {
        this.code = code;
        this.owner = loader;
    }

    @Override
    public final void run() {
        this.owner.listener.onError(this.code);
    }
}
