/*
 * Button listener for the privacy tips dialog. Mode 0 sets holder.kind to 1 and closes the dialog;
 * any other mode closes the dialog and then calls MainApp.exitApp.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.view.View;

import com.cysaren.xxword.application.MainApp;

// 关闭对话框的通用监听器
public final class DialogDismissListener implements View.OnClickListener {
    public final PrivacyTipsDialog holder;
    public final int mode; // 非0=退出应用

    public DialogDismissListener(PrivacyTipsDialog dialogHolder, int actionMode) {
        this.mode = actionMode;
        this.holder = dialogHolder;
    }

    @Override
    public void onClick(View view) {
        PrivacyTipsDialog holder = this.holder;

        switch (mode){
            case 0:
                // 模式0：记录选择并关闭对话框
                holder.kind = 1;

                if (((Dialog) holder.dialog).isShowing()) {
                    ((Dialog) holder.dialog).dismiss();
                }
                return;
            default:
                // 其他模式：关闭对话框并退出应用
                if (((Dialog) holder.dialog).isShowing()) {
                    ((Dialog) holder.dialog).dismiss();
                }
                MainApp.exitApp();
        }
    }
}
