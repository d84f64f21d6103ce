/*
 * Callback that receives a new width and height through onSizeChanged.
 */
package com.cysaren.xxword.utilitis;

public interface SizeListener {
    void onSizeChanged(int width, int height);
}
