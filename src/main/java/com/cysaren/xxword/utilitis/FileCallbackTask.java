/*
 * Runnable that hands a file to the listener of an HttpDownloadFetcher. Both kind values make the
 * same onFileReady call, and the listener is read only when run() executes, so it must be set by
 * then.
 */
package com.cysaren.xxword.utilitis;

import java.io.File;

public final class FileCallbackTask implements Runnable {

    public final int kind;
    public final File file;
    public final HttpDownloadFetcher owner;

    public FileCallbackTask(HttpDownloadFetcher loader, File file, int kind) {
        this.kind = kind;
        this.owner = loader;
        this.file = file;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            this.owner.listener.onFileReady(this.file);
        } else {
            this.owner.listener.onFileReady(this.file);
        }
    }
}
