/*
 * Answers dialog buttons, with mode choosing both the action and how owner is cast. Mode 0 sends
 * the splash screen to the system page for allowing installs from this package, with request code
 * 3. Mode 1 shows a refusal toast and calls exitApp. Both of these dismiss the splash screen's
 * permissionDialog. Any other mode handles the SSL error dialog through a DispatchTask owner.
 */
package pelvatro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.widget.Toast;

import com.alipay.sdk.m.c0.WebWindow;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;

import app.focus.FocusHelper;
import session.SessionHolder;
import app.util.DispatchTask;

public final class ClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;

    public ClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                // The cast throws ClassCastException unless owner is a SplashActivity, so mode and
                // owner must be paired when the listener is built.
                SplashActivity splash = (SplashActivity) owner;
                Uri uri = Uri.parse("package:" + splash.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                // The result comes back to the splash screen under request code 3, so its result
                // handling has to use the same number.
                splash.startActivityForResult(intent, 3);
                splash.permissionDialog.dismiss();
                break;
            case 1:
                SplashActivity splashActivity = (SplashActivity) owner;
                Toast.makeText(splashActivity, "您拒绝了权限申请，无法安装更新。", Toast.LENGTH_SHORT).show();
                splashActivity.permissionDialog.dismiss();
                MainApp.exitApp();
                break;
            default:
                // For the SSL dialog, the context is the error handler, the target the web window and
                // the payload the activity to close.
                SslErrorHandler handler = (SslErrorHandler) ((DispatchTask)owner).context;
                // Cancels the page load, logs the denial, records the call as cancelled by the
                // user and closes the page.
                handler.cancel();
                WebWindow targetSelf = (WebWindow) ((DispatchTask)owner).target;
                FocusHelper.logWarn(targetSelf.bridge, "net", "SSLDenied", "2");
                SessionHolder.instance = SessionHolder.create();
                Activity targetAct = (Activity) ((DispatchTask)owner).payload;
                targetAct.finish();
                break;
        }
    }
}
