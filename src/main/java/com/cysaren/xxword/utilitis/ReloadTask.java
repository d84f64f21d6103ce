/*
 * Runnable that calls installApk(null) on a MultiCallback when run; kind is stored, but both
 * branches make the same call.
 */
package com.cysaren.xxword.utilitis;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;

public final class ReloadTask implements Runnable {

    public final int kind;
    public final MultiCallback runnable;

    public ReloadTask(MultiCallback callback, int kind) {
        this.kind = kind;
        this.runnable = callback;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            this.runnable.installApk(null);
        } else {
            this.runnable.installApk(null);
        }
    }
}
