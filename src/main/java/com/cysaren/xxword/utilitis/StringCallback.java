/*
 * Single-method callback that receives one string result.
 */
package com.cysaren.xxword.utilitis;

public interface StringCallback {
    public void onResult(String s);

}
