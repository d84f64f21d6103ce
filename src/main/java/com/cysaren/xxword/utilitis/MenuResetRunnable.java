/*
 * Runnable that clears the preview bitmap of the PreviewTarget stored in the menu's 丨l1l丨 field by
 * passing null to setPreviewBitmap.
 */
package com.cysaren.xxword.utilitis;

import androidx.appcompat.view.menu.u3007o8o_2;

import preview.PreviewTarget;

public final class MenuResetRunnable implements Runnable {
    public final u3007o8o_2 menu;
    public final int mode;
    public MenuResetRunnable(u3007o8o_2 menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void run() {
        // All three branches make the same call, so mode does not change the outcome.
        switch(mode){
            case 0:
                ((PreviewTarget) menu.丨l1l丨).setPreviewBitmap(null);
                return;
            case 1:
                ((PreviewTarget) menu.丨l1l丨).setPreviewBitmap(null);
                return;
            default:
            ((PreviewTarget) menu.丨l1l丨).setPreviewBitmap(null);
        }
    }
}
