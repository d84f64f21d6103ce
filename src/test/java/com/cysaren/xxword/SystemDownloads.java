/*
 * The parent shadow keeps each request under its id. A thread then writes the result onto the
 * request's shadow, and query reads it back by id. The broadcast is posted to the main looper, so
 * receivers run on the main thread after the status is set.
 */
package com.cysaren.xxword;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager keeps its requests but downloads nothing, and its cursor can't
 * tell its last row (isLast throws). This one does what a device's does: fetches each request's
 * URL into its destination, reports the sizes in query() and broadcasts DOWNLOAD_COMPLETE.
 * Use with {@code @Config(shadows = SystemDownloads.class)}.
 */
@Implements(DownloadManager.class)
public class SystemDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // getRequest in query depends on the parent storing the request here.
        long id = super.enqueue(request);
        ShadowRequest r = shadowOf(request);
        new Thread(() -> {
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                // Files.copy returns the byte count, so a 2048-byte file sets both sizes to 2048.
                // REPLACE_EXISTING stops a repeat download from failing on the existing file.
                long size = Files.copy(in, Paths.get(r.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
                r.setTotalSize(size);
                r.setBytesSoFar(size);
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // The sizes are left as they were, and the broadcast below is still sent, so a
                // receiver has to check COLUMN_STATUS.
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }).start();
        // This returns before the copy ends, so an early query sees the request's initial status.
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // Only these four columns exist, so getColumnIndex gives -1 for any other column name.
        MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        for (long id : shadowOf(query).getIds()) {
            // Ids that were never enqueued are skipped, so a query on an unknown id gives an empty
            // cursor.
            if (getRequest(id) != null) {
                ShadowRequest r = shadowOf(getRequest(id));
                rows.addRow(new Object[]{id, r.getStatus(), r.getTotalSize(), r.getBytesSoFar()});
            }
        }
        return rows;
    }
}
