package com.cysaren.xxword.utilitis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] (URL) to params[1] (local path). The result on the main thread is the
 * path on success and an error message otherwise. A BitmapCallback receives the decoded file, or
 * null when the download failed or the file is not an image; a DownloadListener receives the
 * result string itself.
 */
public final class FileDownloadTask extends AsyncTask<String, Integer, String> {

    public interface DownloadListener {
        void onComplete(String result);

        default void onProgress(Integer... values) {
        }

        default void onProgressUpdate(Integer... values) {
        }
    }

    public final BitmapCallback bitmapCallback;
    public final DownloadListener listener;
    public String filePath;

    public FileDownloadTask(BitmapCallback callback) {
        this.bitmapCallback = callback;
        this.listener = null;
    }

    public FileDownloadTask(DownloadListener listener) {
        this.bitmapCallback = null;
        this.listener = listener;
    }

    @Override
    public final String doInBackground(String[] params) {
        String url = params[0];
        this.filePath = params[1];
        File target = new File(this.filePath);
        // Bytes go to a .tmp file renamed only after a complete read, so a failed download never
        // leaves a partial file under the target name.
        File temp = new File(this.filePath + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(ServerUrl.of(url)).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();
            }
            // -1 when the server sends no length; progress is then not reported.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return "Download cancelled";
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    publishProgress((int) (done * 100 / total));
                }
            }
            out.close();
            out = null;
            if (done == 0) {
                return "Empty file";
            }
            if (target.exists() && !target.delete()) {
                return "Cannot replace " + this.filePath;
            }
            if (!temp.renameTo(target)) {
                return "Cannot rename to " + this.filePath;
            }
            return this.filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    @Override
    public final void onProgressUpdate(Integer[] values) {
        if (this.listener != null) {
            this.listener.onProgress(values);
            this.listener.onProgressUpdate(values);
        }
    }

    @Override
    public final void onPostExecute(String result) {
        if (this.listener != null) {
            this.listener.onComplete(result);
        }
        if (this.bitmapCallback != null) {
            Bitmap bitmap = null;
            if (result != null && result.equals(this.filePath)) {
                bitmap = BitmapFactory.decodeFile(this.filePath);
            }
            this.bitmapCallback.onBitmapReady(bitmap);
        }
    }
}
