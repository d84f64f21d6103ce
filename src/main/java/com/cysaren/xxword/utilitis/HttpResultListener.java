/*
 * Callback that receives one TranslateModels.HttpResult through onResult.
 */
package com.cysaren.xxword.utilitis;

public interface HttpResultListener {
     void onResult(TranslateModels.HttpResult output);
}
