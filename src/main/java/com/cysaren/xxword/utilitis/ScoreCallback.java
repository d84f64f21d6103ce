/*
 * Receives either a parsed scoring response or notice of a network failure.
 */
package com.cysaren.xxword.utilitis;

public interface ScoreCallback {
    void onScoreResult(ResponseModels.ResponseData data);
    void onNetworkError();
}
