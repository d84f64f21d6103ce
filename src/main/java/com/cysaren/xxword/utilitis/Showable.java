/*
 * Interface for objects that can be shown through a single show2() method.
 */
package com.cysaren.xxword.utilitis;

public interface Showable {
    void show2();
}
