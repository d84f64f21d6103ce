/*
 * Queues a file download with the system DownloadManager into the app's own external Downloads
 * directory and registers completeReceiver for the completion broadcast. startDownload() returns
 * the queued id, or 0 when the directory is unavailable, and stores the absolute destination path
 * in downloadPath. The url passes through ServerUrl.of before it is parsed, and the public
 * listener field is not set here.
 */
package com.cysaren.xxword.utilitis;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;


public final class Downloader {
    public final Context context;
    public final String url;
    public final String fileName;
    public String downloadPath;
    /**
     * Stays 0 until enqueue succeeds, so it remains 0 if no DownloadManager service is returned on
     * the first call.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    public StringLongCallback listener;
    public final BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);

    public Downloader(Context context1, String dlUrl, String fileName) {
        this.context = context1;
        this.url = dlUrl;
        this.fileName = fileName;
    }

    public final long startDownload() {
        // getExternalFilesDir returns null when shared storage is unavailable; in that case, or if
        // the directory cannot be created, nothing is queued and 0 is returned.
        File destinationDir = this.context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (destinationDir == null) {
            Log.e("StorageError", "外部存储目录获取失败，可能是存储不可用");
            return 0L;
        }

        if (!destinationDir.exists() && !destinationDir.mkdirs()) {
            Log.e("DirCreateError", "Download 目录创建失败");
            return 0L;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerUrl.of(this.url)));
        request.setAllowedOverRoaming(true);
        // Visibility 1 is DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the
        // notification stays after the download finishes.
        request.setNotificationVisibility(1);

        // setVisibleInDownloadsUi only takes effect below API 29, where it hides the entry from
        // the system Downloads list.
        if (Build.VERSION.SDK_INT < 29) {
            request.setVisibleInDownloadsUi(false);
        }

        File destination = new File(this.context.getApplicationContext().getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), this.fileName);
        request.setDestinationUri(Uri.fromFile(destination));
        this.downloadPath = destination.getAbsolutePath();
        // The DownloadManager is looked up once and reused on later calls.
        if (this.downloadManager == null) {
            this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        DownloadManager manager = this.downloadManager;
        if (manager != null) {
            this.downloadId = manager.enqueue(request);
        }

        // Flag 2 is Context.RECEIVER_EXPORTED, which lets broadcasts sent from other processes
        // reach completeReceiver; the registerReceiver overload that takes flags exists from API
        // 26, so older versions use the one without it.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.completeReceiver,
                    new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), null,
                    null, 2);
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.context.registerReceiver(this.completeReceiver,
                    new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), null,
                    null, 2);
        } else {
            this.context.registerReceiver(this.completeReceiver,
                    new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), null,
                    null);
        }
        return this.downloadId;
    }
}
