/*
 * Holds one shared MultiCallback, created once in the static initializer and given an eight-thread
 * fixed pool as its target.
 */
package com.cysaren.xxword.utilitis;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import java.util.concurrent.Executors;

public abstract class DownloadExecutors {
    //Singleton
    public static final MultiCallback executor;
    static {
        executor = new MultiCallback(22);
        executor.target = Executors.newFixedThreadPool(8);
    }
}
