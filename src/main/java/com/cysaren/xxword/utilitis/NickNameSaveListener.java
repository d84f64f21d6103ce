/*
 * Dialog click listener that reads editText1 from the dialog's content view and stores its text
 * under USER_NICK in the private SZWSFiles preferences. The activity that owns those preferences
 * is reached through the DeviceHelper's DownloadOwner target.
 */
package com.cysaren.xxword.utilitis;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.cysaren.xxword.R;

import pelvatro.DeviceHelper;
import settingsui.DownloadOwner;

// 昵称保存监听器，保存用户输入的昵称
public final class NickNameSaveListener implements DialogInterface.OnClickListener {
    public final DeviceHelper listenerHolder;
    public final View dialogView;

    public NickNameSaveListener(View dialogContentView, DeviceHelper adapterHolder) {
        this.dialogView = dialogContentView;
        this.listenerHolder = adapterHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText editText = dialogView.findViewById(R.id.editText1);
        // The text is saved as typed, so an empty field stores an empty value instead of removing
        // the key; which is ignored, so any button saves.
        String nickname = editText.getText().toString();
        SharedPreferences sharedPref = ((DownloadOwner)listenerHolder.target).fragment.activity.getSharedPreferences("SZWSFiles", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        // 保存昵称到SharedPreferences
        prefsEditor.putString("USER_NICK", nickname);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click does not block.
        prefsEditor.apply();
    }
}
