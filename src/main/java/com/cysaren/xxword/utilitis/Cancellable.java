/*
 * Declares one cancel operation; AudioRecorder implements it to discard a recording unmerged.
 */
package com.cysaren.xxword.utilitis;

public interface Cancellable {
    void cancel();
}
