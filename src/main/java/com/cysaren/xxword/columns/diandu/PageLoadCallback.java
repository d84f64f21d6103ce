/*
 * Counts finished downloads for a dianduPagesFragment: onBitmapReady records one page and
 * refreshes the grid, and onResult records one MP3. Both write into the fragment's shared counters
 * and progress bar, and set that side's finished flag once its count reaches the expected total.
 * The loading popup is dismissed only when the other side's flag is already set, so whichever side
 * finishes last closes it.
 */
package com.cysaren.xxword.columns.diandu;

import android.graphics.Bitmap;

import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.StringCallback;

public final class PageLoadCallback implements BitmapCallback, StringCallback {
    public final dianduPagesFragment fragment;

    public PageLoadCallback(dianduPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapReady(Bitmap pic) {
        dianduPagesFragment frg = fragment;
        frg.adapter.notifyDataSetChanged();
        frg.loadedPageCount++;
        frg.progressBar.setProgress(frg.loadedPageCount + frg.loadedMp3Count);
        if(frg.loadedPageCount >= frg.pageCount) {
            frg.pagesFinished = true;
            if(frg.mp3Finished) {
                // The null check and reset keep a popup that is already closed from being
                // dismissed a second time.
                if (frg.loadingPopup != null) {
                    frg.loadingPopup.dismiss();
                    frg.loadingPopup = null;
                }
            }
        }
    }

    @Override
    public void onResult(String result) {
        dianduPagesFragment frg = fragment;
        frg.loadedMp3Count++;
        frg.progressBar.setProgress(frg.loadedPageCount + frg.loadedMp3Count);
        if (frg.loadedMp3Count >= frg.mp3Count) {
            frg.mp3Finished = true;
            if (frg.pagesFinished) {
                if (frg.loadingPopup != null) {
                    frg.loadingPopup.dismiss();
                    frg.loadingPopup = null;
                }
            }
        }
    }
}
