/*
 * Receives three kinds of callbacks for a Diandu2Main screen and applies each to the owner's
 * fields. A granted permission result for request code 9 opens a role selection dialog when roles
 * are available. A ready bitmap is shown in the section face view. Each onResult counts one more
 * loaded item, then closes the loading popup and plays the first item once all of them have
 * arrived.
 */
package com.cysaren.xxword.columns.diandu2;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.Toast;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.StringCallback;

public final class RecordCallback implements StringCallback, BitmapCallback, BitmapListener {
    public final Diandu2Main owner;

    public RecordCallback(Diandu2Main diandu2Main) {
        owner = diandu2Main;
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        // Results for any other request code are ignored.
        if(requestCode == 9) {
            Diandu2Main d = owner;
            // An empty grantResults array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (d.roleKeys != null && d.roleKeys.size() > 0) {
                    // The role dialog gets a fresh RecordCallback bound to the same owner.
                    RoleSelectDialog roleSelectDialog = new RoleSelectDialog(d.activity
                            , d.roleFilter, d.roleKeys, new RecordCallback(d));
                    Dialog dialog = roleSelectDialog.dialog;
                    if (dialog != null && dialog.getWindow() != null) {
                        Window w = dialog.getWindow();
                        w.setContentView(roleSelectDialog.contentView);
                        // The window size scales with MainApp.counter, so a counter of 1000 gives
                        // 880 wide by 792 high.
                        double unit = 0.88 * MainApp.counter;
                        w.setLayout((int) unit, (int) (unit * 0.9));
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            } else {
                Toast.makeText(d.activity, "没有录音权限，无法跟读。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBitmapReady(Bitmap pic) {
        owner.sectionFaceView.setImageBitmap(pic);
    }

    @Override
    public void onResult(String savePath) {
        // Progress is advanced before the check, so with a totalCount of 5 the fifth result sets
        // progress to 5 and finishes loading.
        Diandu2Main d = owner; d.loadingBar.setProgress(++d.loadedCount);
        if(d.loadedCount >= d.totalCount) {
            if(d.loadingPopup != null) {
                d.loadingPopup.dismiss();
                // Clearing loadingPopup means later results neither dismiss nor start playback
                // again, and playItem(0, true) runs only when at least one item was loaded.
                d.loadingPopup = null;
                if(d.dialogItems.size() > 0) d.playItem(0,true);
            }
        }
    }
}
