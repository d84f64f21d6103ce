package com.cysaren.xxword.utilitis;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Completion broadcast of a Downloader: when the system reports its download done, the receiver
 * unregisters itself and hands the saved path and the download id to the downloader's listener.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final Downloader downloader;

    public DownloadCompleteReceiver(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (id != downloader.downloadId) return;
        downloader.context.unregisterReceiver(this);
        if (downloader.listener != null) downloader.listener.onValue(downloader.downloadPath, id);
    }
}
