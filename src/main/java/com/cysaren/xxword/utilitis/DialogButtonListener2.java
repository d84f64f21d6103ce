/*
 * Click listener for a confirm dialog's buttons. It dismisses the Dialog in holder.primary if that
 * dialog is showing, then calls onConfirm or onCancel on the ConfirmCallback in holder.owner.
 */
package com.cysaren.xxword.utilitis;

import app.support.MultiTaskHelper;

import android.app.Dialog;
import android.view.View;

import com.cysaren.xxword.utilitis.ConfirmDialog;

// 对话框按钮回调监听器，处理确定、取消按钮点击
public final class DialogButtonListener2 implements View.OnClickListener {
    public final MultiTaskHelper holder;
    public final int mode; // 0=确定 其他=取消

    public DialogButtonListener2(MultiTaskHelper confirmDialog, int actionId) {
        this.mode = actionId;
        this.holder = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // 获取持有者
        MultiTaskHelper holder = this.holder;

        // Only mode 0 confirms; any other value, negative ones included, cancels.
        switch (mode){
            case 0: // 确定按钮
                // The dialog is dismissed before the callback runs, so the callback always runs
                // with the dialog closed.
                if (((Dialog) holder.primary).isShowing()) {
                    ((Dialog) holder.primary).dismiss();
                }
                ((ConfirmCallback)holder.owner).onConfirm();
                return;
            default:
                if (((Dialog) holder.primary).isShowing()) {
                    ((Dialog) holder.primary).dismiss();
                }
                ((ConfirmCallback)holder.owner).onCancel();
        }
    }
}
