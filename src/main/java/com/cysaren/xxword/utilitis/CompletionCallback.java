/*
 * Callback with a single no-argument method, onComplete(), for signalling that some work has
 * finished.
 */
package com.cysaren.xxword.utilitis;

public interface CompletionCallback {
    void onComplete();
}
