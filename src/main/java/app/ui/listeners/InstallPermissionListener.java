/*
 * Handles a button press in a permission dialog by choosing a path from the type fixed at
 * construction. Type 0 opens the system screen where installs from unknown sources are allowed for
 * this package; any other type shows a short refusal toast. Both paths dismiss the dialog held by
 * sysInfo.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.cysaren.xxword.columns.settings.sysInfo;

public final class InstallPermissionListener implements DialogInterface.OnClickListener {
    public final int type;
    public final sysInfo info;
    public InstallPermissionListener(sysInfo info, int type) {
        this.type = type;
        this.info = info;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 leads to the settings screen; every other value takes the refusal branch.
        switch (type) {
            case 0:
                Uri packageUri = Uri.parse("package:" + info.activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                // The system returns request code 3 with the result when the user leaves the
                // settings screen.
                info.startActivityForResult(intent, 3);
                info.dialog.dismiss();
                break;
            default:
                Toast.makeText(info.activity,"您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
                info.dialog.dismiss();
                break;
            }
    }
}
