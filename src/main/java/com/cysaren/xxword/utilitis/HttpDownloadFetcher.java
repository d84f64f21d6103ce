/*
 * Downloads one URL into a named file on whatever thread runs it, and reports back on the main
 * thread through posted Handler tasks. run reuses an existing file that passes
 * MultiCallback.isFileReady. Otherwise it downloads into a .tmp file beside the target, forces it
 * to disk and renames it into place, then checks the result before posting a file or error
 * callback. Progress flows from the read loop through reportProgress, which throttles against the
 * shared lastProgressTime.
 */
package com.cysaren.xxword.utilitis;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

public final class HttpDownloadFetcher implements Runnable {
    /**
     * Receives the downloaded file, the progress in whole percent with the byte counts, or an error
     * code (see run).
     */
    public interface Listener {
        void onFileReady(File file);

        default void onProgress(int percent, long current, long max) {
        }

        void onError(int code);
    }

    public final String url;
    public final String fileName;
    public final String directory;
    public final Listener listener;
    /**
     * Time of the last progress report sent; starting at 0 lets the first report through.
     */
    public long lastProgressTime = 0;

    public HttpDownloadFetcher(
            String url,
            String directory,
            String fileName,
            Listener listener
    ) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.listener = listener;
    }

    public final void reportProgress(long currentProgress, long maxProgress) {
        // The percentage is computed in long arithmetic before the cast and is capped at 100, and
        // an unknown or zero size gives 0. Example: 2,048 of 8,192 bytes gives 25.
        final int realProgress = (maxProgress > 0 && currentProgress > 0)
                ? Math.min((int) (100 * currentProgress / maxProgress), 100)
                : 0;

        long currentTime = System.currentTimeMillis();
        // Reports closer than 500 ms to the previous one are dropped unless they reach 100, so a
        // report at 100 is never dropped.
        if (currentTime - lastProgressTime < 500 && realProgress != 100) {
            return;
        }

        lastProgressTime = currentTime;

        Handler handler = new Handler(Looper.getMainLooper());
        // The listener is called on the main thread, not on the downloading one.
        handler.postDelayed(() -> listener.onProgress(realProgress, currentProgress, maxProgress), 0);
    }

    @Override
    public final void run() {
        try {
            File targetFile = new File(directory, fileName);

            // 检查文件是否已存在
            if (targetFile.exists() && targetFile.isFile()) {
                // An existing file that passes isFileReady is handed back with flag 0 and no
                // network access. Otherwise it is deleted and fetched again.
                if (MultiCallback.isFileReady(targetFile)) {
                    Log.i("HttpDownloadFetcher", "File already exists: " + targetFile.getPath());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new FileCallbackTask(this, targetFile, 0), 0);
                    return;
                } else {
                    Log.i("HttpDownloadFetcher", "Existing file appears incomplete, redownloading");
                    if (!targetFile.delete()) {
                        Log.w("HttpDownloadFetcher", "Failed to delete incomplete file");
                    }
                }
            }

            // 执行下载
            downloadToFile(url, targetFile);

            // 验证下载结果
            if (!MultiCallback.isFileReady(targetFile)) {
                Log.e("HttpDownloadFetcher", "File is not fully written to disk");
                Handler handler = new Handler(Looper.getMainLooper());
                // Error codes mean: 0 failed isFileReady, 1 missing or under 32 bytes, 2
                // IOException, 3 any other exception.
                handler.postDelayed(new ErrorCallbackTask(this, 0), 0);
                return;
            }

            // A second check after isFileReady: the file must exist as a regular file of at least
            // 32 bytes.
            if (!targetFile.exists() || !targetFile.isFile() || targetFile.length() < 32) {  // 至少32字节
                Log.e("HttpDownloadFetcher", "Downloaded file is invalid");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new ErrorCallbackTask(this, 1), 0);
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // Flag 1 marks a freshly downloaded file, against flag 0 for one found already in
            // place.
            handler.postDelayed(new FileCallbackTask(this, targetFile, 1), 0);
        } catch (IOException e) {
            // A non-200 response and a failed rename both arrive here as IOException, so they
            // report code 2.
            Log.e("HttpDownloadFetcher", "IO Error during download: " + e.getMessage(), e);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ErrorCallbackTask(this, 2), 0);
        } catch (Exception e) {
            Log.e("HttpDownloadFetcher", "Unexpected error during download: " + e.getMessage(), e);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ErrorCallbackTask(this, 3), 0);
        }
    }


    public final void downloadToFile(String urlString, File targetFile) throws IOException {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        BufferedOutputStream bos = null;
        FileChannel channel = null;

        try {
            // Data is written to the .tmp file and renamed to the target name only at the end, so
            // that name is given to the data only after the whole body has been written.
            File tempFile = new File(targetFile.getPath() + ".tmp");

            URL url = new URL(ServerUrl.of(urlString));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 aborts before the temp file is created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + connection.getResponseCode());
            }

            // getContentLength returns -1 when the server sends no length, and every progress
            // report then carries 0 percent.
            long fileSize = connection.getContentLength();
            output = new FileOutputStream(tempFile);
            channel = output.getChannel();
            bos = new BufferedOutputStream(output);
            input = new BufferedInputStream(connection.getInputStream());

            byte[] buffer = new byte[4096];
            long downloadedSize = 0;
            int bytesRead;

            while ((bytesRead = input.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
                downloadedSize += bytesRead;
                reportProgress(downloadedSize, fileSize);
            }

            bos.flush();
            // force(true) pushes written bytes and file metadata to storage, so the buffered
            // stream must be flushed first or its last bytes would not be covered.
            if (channel != null) {
                channel.force(true);  // 确保数据真正写入磁盘
            }

            // Streams are closed before the rename. The finally block closes them again on every
            // path, including when an exception skips this point.
            MultiCallback.closeQuietly(bos);
            MultiCallback.closeQuietly(output);
            MultiCallback.closeQuietly(input);
            MultiCallback.closeQuietly(channel);
            connection.disconnect();
            // 重命名临时文件
            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("Failed to rename temporary file to final file");
            }


            Log.i("HttpDownloadFetcher", "Download completed successfully: " + downloadedSize + " bytes");
            // Reporting the full size forces 100 percent when the length is known, which the
            // throttle always lets through.
            reportProgress(fileSize, fileSize);
        } finally {
            MultiCallback.closeQuietly(bos);
            MultiCallback.closeQuietly(output);
            MultiCallback.closeQuietly(input);
            MultiCallback.closeQuietly(channel);

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
