/*
 * Runnable that calls installApk(null) on the owning Downloader's listener.
 */
package com.cysaren.xxword.utilitis;

public final class CallbackRunnable2 implements Runnable {
    public final int mode;
    public final Downloader owner;

   public CallbackRunnable2(Downloader owner, int index) {
        this.mode = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Downloader downloader = owner;
        // mode only picks a branch, and each of the four branches makes the same call, so any int
        // value behaves alike.
        switch (mode) {
            case 0:
                downloader.listener.installApk(null);
                return;
            case 1:
                downloader.listener.installApk(null);
                return;
            case 2:
                downloader.listener.installApk(null);
                return;
            default:
                downloader.listener.installApk(null);
        }
    }

}
