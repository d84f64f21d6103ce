/*
 * Completion hook with one outcome for success and one for failure.
 */
package com.cysaren.xxword.columns.diandu;

public interface TaskCallback {
    void onFinished();
    void onFailed();
}
