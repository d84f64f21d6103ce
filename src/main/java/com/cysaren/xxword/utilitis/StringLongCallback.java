/*
 * Callback that receives a String key paired with a long value.
 */
package com.cysaren.xxword.utilitis;

// 字符串与长整型值的回调接口
public interface StringLongCallback {
    void onValue(String key, long value);
}
