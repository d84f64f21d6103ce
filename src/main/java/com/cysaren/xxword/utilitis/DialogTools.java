/*
 * Static helper that shows a simple alert with a title, a message and one confirm button wired to
 * the caller's listener.
 */
package com.cysaren.xxword.utilitis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogTools {
    private static final boolean isShown=false;
    public static void ShowMsg(Context context, String title, String msg,int flag,boolean isOned, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Nothing is shown unless isOned is true.
        if (isOned) {
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("确认", listener);
            builder.create().show();
        }
    }
}
