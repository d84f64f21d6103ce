/*
 * Collects the splash screen's async callbacks in one object: download completion, a confirm or
 * cancel prompt, the OAuth scan result, and bitmap and string loads. Each bitmap or string
 * callback adds one to loadedCount and calls onAllLoaded once the count reaches loadTotal, so
 * loadTotal must be set before loads finish. A finished download whose id matches updateDownloadId
 * is installed, and on SDK 26 to 29 the install permission is requested first when it is missing.
 */
package pelvatro;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.textbook.LoginDialogView;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.ConfirmCallback;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.StringCallback;
import com.cysaren.xxword.utilitis.StringLongCallback;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import app.login.OAuthResultCallback;

public final class SplashCallbacks implements ConfirmCallback, OAuthResultCallback, StringCallback, BitmapCallback, StringLongCallback{
    public final SplashActivity activity;
    public SplashCallbacks(SplashActivity activity) {this.activity= activity;}

    @Override
    public void onValue(String path, long downloadId) {
        activity.progressBar.setProgress(100);
        activity.installPath =path;
        // Downloads with other ids still set the progress bar and installPath but are not
        // installed.
        if (downloadId == SplashActivity.updateDownloadId) {
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30) {
                if (!activity.getPackageManager().canRequestPackageInstalls()) {
                    // The request hands a DeviceHelper wrapping this object to requestPermissions
                    // and returns without installing here.
                    activity.requestPermissions(2, new DeviceHelper(0, this), "android.permission.REQUEST_INSTALL_PACKAGES");
                    return;
                }

                activity.installApk(activity.installPath);
            } else {
                activity.installApk(path);
            }
        }

    }

    @Override
    public void onConfirm() {
        MainApp.settings.userId = 0;
        // Clears the saved user id and index in the same preferences file, in step with
        // settings.userId, before logging in again.
        activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit().putInt("UserID", 0).putInt("UserIndex", 0).apply();
        (new NetworkTask(activity)).userLogin(String.valueOf(1), "0");
    }

    @Override
    public void onResult(OAuthErrCode code, String result) {
        if (code == OAuthErrCode.WechatAuth_Err_OK) {
            // Even on success, AlreadyLogin is saved and the main screen entered only when the
            // token contains "FakeLogin".
            if (MainApp.settings.token.contains("FakeLogin")) {
                activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit().putInt("AlreadyLogin", 1).apply();
                Toast.makeText(activity, "授权登录成功。", 1).show();
                int requestCode = SplashActivity.LOGIN_REQUEST_CODE;
                activity.enterMain();
            }

        } else {
            (new LoginDialogView( activity, activity.accessToken, false)).showDialog();
            Toast.makeText(activity, "未正常扫码授权：" + code + "，请重试。", 0).show();
        }
    }

    @Override
    public void onCancel() {
        MainApp.exitApp();
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        activity.loadedCount++;
        // Using >= means any callback after the total fires onAllLoaded again; with loadTotal 2 it
        // fires on the second and third calls.
        if (activity.loadedCount >=  activity.loadTotal) {
            activity.onAllLoaded();
        }

    }

    @Override
    public void onResult(String result) {
        activity.loadedCount++;
        if (activity.loadedCount >=  activity.loadTotal) {
            activity.onAllLoaded();
        }

    }
}
