/*
 * Runnable that applies one of four end-of-download actions, chosen by action, to the listener of
 * the FileDownloader found in host.target. Action 0 reports 100 percent. Action 1 fills and hides
 * the AppMarket progress widgets. The Exception constructor selects action 2.
 */
package com.cysaren.xxword.utilitis;

import android.view.View;

import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;

/**
 * Posts download progress or completion for the FileDownloader held in host.target.
 */
public final class ProgressUpdater implements Runnable {
    /**
     * Chooses the branch in run; the int constructor stores it as given and the Exception
     * constructor fixes it at 2.
     */
    public final int action;
    public final MultiCallback host;

    public ProgressUpdater(MultiCallback host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ProgressListener progressCallback = ((FileDownloader) this.host.target).listener;
                if (progressCallback != null) {
                    progressCallback.onProgress(100);
                }
                break;
            case 1:
                ProgressListener finishCallback = ((FileDownloader) this.host.target).listener;
                if (finishCallback != null) {
                    // Works only when the listener is an IndexedListener whose target is an
                    // AppMarket, and any other listener type throws ClassCastException. It changes
                    // views, so run must execute on the UI thread.
                    final AppMarket appMarket = (AppMarket) ((listeners.IndexedListener) finishCallback).target;
                    appMarket.progressBar.setProgress(100);
                    appMarket.progressText.setText("100%");
                    appMarket.progressContainer.setVisibility(View.GONE);
                }

                break;
            case 2:
                // Fails when no callback is set
                ((FileDownloader) this.host.target).listener.getClass();
                break;
            default:
                if (((FileDownloader) this.host.target).listener != null) {
                    // The exception is built but not passed on
                    new Exception("文件不存在！");
                }
        }
    }

    public ProgressUpdater(MultiCallback host, Exception exception) {
        this.action = 2;
        this.host = host;
    }

}
