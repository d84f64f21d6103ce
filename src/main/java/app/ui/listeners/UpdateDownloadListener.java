/*
 * Handles a button press in the update dialog, with the branch chosen by the mode fixed at
 * construction. Mode 0 builds a parameter map of version, app id, user, time, function id and
 * nonce. It signs the map into a query and opens the resulting download URL in a browser. Any
 * other mode asks the hosting activity for a download permission instead. Both branches dismiss
 * the dialog they were given.
 */
package app.ui.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.settings.sysInfo;
import com.cysaren.xxword.utilitis.ServerUrl;

import app.focus.AppHelper;
import app.util.MiscHelper;
import pelvatro.DeviceHelper;
import settingsui.DownloadOwner;

import java.util.HashMap;

public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    public final DownloadOwner owner;
    public final int mode;
    public UpdateDownloadListener(DownloadOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                sysInfo info = owner.fragment;
                // The 6-character nonce goes into the signed parameters alongside the timestamp.
                String nonce = AppHelper.randomString(6);
                HashMap<String, String> map = MiscHelper.mapOfPairs("innerversion", "10100500", "appid", "com.example.wordapp");
                map.put("userid", String.valueOf(MainApp.settings.userId));
                map.put("appversion", MainApp.versionCode);
                map.put("api", "3");
                // The time is seconds since the epoch, narrowed to int.
                map.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
                map.put("funcid", String.valueOf(97));
                map.put("nonce", nonce);
                String query;
                try {
                    // If signing throws, the query becomes empty and the bare download path is
                    // opened without parameters.
                    query = AppHelper.buildSignedQuery(map, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    query = "";
                }
                Uri uri = Uri.parse(ServerUrl.of("https://app.example/v3/Ufiles/downloadmax" + query));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    info.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(info.activity, "您的系统没有可用浏览器。", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(info.activity, "打开链接失败。", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                break;
            default:
                // The permission is requested with the value 4 and a DeviceHelper built from 3 and
                // this listener. The dialog closes at once without waiting for the answer.
                owner.fragment.activity.requestPermissions(4, new DeviceHelper(3, this), "android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
                dialog.dismiss();
        }
    }
}
