/*
 * On each click the settings page plays its click sound and then acts on the view's id; ids it
 * does not know get the sound and nothing else. The update row opens a three-button dialog. The
 * nickname row opens an edit dialog filled with the saved nickname. The clear-nickname,
 * clear-cache and reset rows open a ConfirmDialog whose answer goes to a DeviceHelper holding this
 * owner. The sound row moves to the sound settings page through the activity's navController.
 */
package settingsui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.settings.sysInfo;
import com.cysaren.xxword.utilitis.ConfirmDialog;
import com.cysaren.xxword.utilitis.NickNameSaveListener;

import app.ui.listeners.UpdateDownloadListener;
import pelvatro.DeviceHelper;

/**
 * Row clicks of the system settings page (sysInfo). It is also the owner through which the page's
 * dialog callbacks reach the page: UpdateDownloadListener, NickNameSaveListener and the
 * ConfirmDialog answers in DeviceHelper.onSizeChanged (kind 2: nickname; kind 1: cache and reset).
 */
public final class DownloadOwner implements View.OnClickListener {
    /**
     * The page whose activity, navController and showNickName every branch uses; the dialog
     * callbacks built here reach the page through this owner.
     */
    public final sysInfo fragment;

    public DownloadOwner(sysInfo fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.activity.playClickSound();
        int viewID = view.getId();
        if (viewID == R.id.tvUpdate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setTitle(R.string.app_name);
            builder.setMessage("当前版本：" + MainApp.versionCode + "。\n应用内更新会检查并下载最新版本；也可以在浏览器中下载。");
            // Both buttons use the same listener class and differ only in the number: 1 for the
            // in-app update button, 0 for the browser download button.
            builder.setPositiveButton("应用内更新", new UpdateDownloadListener(this, 1));
            builder.setNegativeButton("浏览器下载", new UpdateDownloadListener(this, 0));
            builder.setNeutralButton("取消", null);
            builder.create().show();
        } else if (viewID == R.id.tvSetNick) {
            EditText editText = new EditText(fragment.activity);
            editText.setId(R.id.editText1);
            // Starts from the nickname saved in the "SZWSFiles" preferences under USER_NICK, or an
            // empty field when none is saved.
            editText.setText(fragment.activity.getSharedPreferences("SZWSFiles", 0).getString("USER_NICK", ""));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setTitle("设置昵称");
            builder.setView(editText);
            builder.setPositiveButton("保存", new NickNameSaveListener(editText, new DeviceHelper(2, this)));
            builder.setNegativeButton("取消", null);
            AlertDialog nickDialog = builder.create();
            // The page shows the nickname again once the dialog is closed.
            nickDialog.setOnDismissListener(dialog -> fragment.showNickName());
            nickDialog.show();
        } else if (viewID == R.id.tvClearNick) {
            // Clearing uses the same DeviceHelper kind 2 as saving, with dialog code 13, and the
            // nickname is shown again however the dialog closes.
            ConfirmDialog confirm = new ConfirmDialog(fragment.activity, "将清除您设置的昵称。", "清除昵称", 13, new DeviceHelper(2, this));
            confirm.dialog.setOnDismissListener(dialog -> fragment.showNickName());
            confirm.show();
        } else if (viewID == R.id.tvClearCache) {
            // Clearing the cache and resetting both use DeviceHelper kind 1 and differ only in the
            // dialog code: 10 here, 6 for reset.
            new ConfirmDialog(fragment.activity, "将删除已下载的课本、音频和视频等缓存文件，需要时会重新下载。", "清除缓存", 10, new DeviceHelper(1, this)).show();
        } else if (viewID == R.id.tvSoundSetting) {
            fragment.activity.navController.navigate(R.id.id_soundSetting);
        } else if (viewID == R.id.tvReset) {
            new ConfirmDialog(fragment.activity, "将清除本APP的全部设置，恢复初始状态并退出。", "恢复初始设置", 6, new DeviceHelper(1, this)).show();
        }
    }
}
