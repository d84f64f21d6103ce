/*
 * Callback pair that reports integer progress and then a final completion.
 */
package com.cysaren.xxword.utilitis;

public interface ProgressListener {
    void onProgress(int progress);
    void onComplete();
}
