/*
 * Holds one shared AudioRecorder, created when the class is first initialized.
 */
package com.cysaren.xxword.utilitis;

public abstract class SingletonHolder {
    public static final AudioRecorder instance;

    static {
        instance = new AudioRecorder();
    }
}
