package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * State of one package download started from the app market: the download itself runs as an
 * HttpDownloadFetcher on DownloadExecutors, and its results are posted back to listener.
 */
public final class FileDownloader {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Context context;
    public final String url;
    public final String fileName;
    public ProgressListener listener;
    /**
     * Set while the download runs, so a second start does nothing until it has ended.
     */
    public boolean downloading;

    public FileDownloader(Context context, String url, String fileName) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
