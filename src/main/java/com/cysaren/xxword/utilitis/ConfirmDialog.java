package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;

/**
 * Two-button question dialog. The answer goes to callback.onSizeChanged(which, code): which is 1
 * for 确定 and 0 for 取消, code is the one the dialog was built with.
 */
public final class ConfirmDialog implements View.OnClickListener {
    public final Dialog dialog;
    public final Button confirmButton;
    public final Button cancelButton;
    public final SizeListener callback;
    public final int code;

    public ConfirmDialog(Context context, String message, String title, int code, SizeListener callback) {
        this.code = code;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        confirmButton = view.findViewById(R.id.btOK);
        cancelButton = view.findViewById(R.id.btCancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog = new Dialog(context, R.style.DialogTools);
        dialog.setContentView(view);
    }

    /** Shows the dialog; a touch outside closes it like 取消 without an answer. */
    public void show() {
        dialog.setCanceledOnTouchOutside(true);
        show2();
    }

    /** Shows the dialog with the cancel behaviour the caller has set on it. */
    public void show2() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (callback != null) callback.onSizeChanged(v == confirmButton ? 1 : 0, code);
    }
}
