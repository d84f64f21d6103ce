package app.callback;

import com.cysaren.xxword.utilitis.FileDownloadTask;

/**
 * Callback for a fetch whose result no screen waits for: a note image downloaded for the next
 * visit (kind 7), or the tips dialog of the cross game (kind 14). Only the file on disk matters, so
 * the result is not used.
 */
public final class ImageFetchCallback implements FileDownloadTask.DownloadListener {
    public final int kind;

    public ImageFetchCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(String result) {
    }
}
