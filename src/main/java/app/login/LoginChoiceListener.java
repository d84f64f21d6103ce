/*
 * Handles the confirm button of a login-choice dialog; mode 0 runs one variant and every other
 * mode runs the second. Both variants first require agreement, either the agreed flag passed in or
 * a ticked checkbox. They then write a new token into MainApp.settings and branch on the checked
 * radio button. The first variant starts an activity for result. For the same two choices, the
 * second starts a network request or shows a WechatLoginDialog. When neither option is picked, a
 * toast is shown and the dialog stays open; otherwise the dialog is dismissed.
 */
package app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.focus.AppHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.aliapi.Alifind;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.textbook.LoginDialogView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ScoreCallback;
import com.cysaren.xxword.wxapi.WXEntryActivity;

import java.util.HashMap;

public final class LoginChoiceListener implements View.OnClickListener {
    public final int mode;
    public final LoginDialogView holder;
    /**
     * When true, the checkbox is not consulted and the token gets the "ReLogin" prefix instead of
     * "FakeLogin".
     */
    public final boolean agreed;
    public final CheckBox agreeBox;
    /**
     * Cast to Activity in the first variant and to ScoreCallback in the second when the WX option
     * is picked, so it must support whichever cast the mode reaches.
     */
    public final Context context;

    public LoginChoiceListener(LoginDialogView holder, boolean agreed, CheckBox agreeBox, Context context, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.agreed = agreed;
        this.agreeBox = agreeBox;
        this.context = context;
    }


    private void onClickV1(View v) {
        LoginDialogView distoryDialog = holder;
        boolean isAgreed = this.agreed;

        // 勾选框只在未同意时检查
        if (isAgreed || agreeBox.isChecked()) {
            if (isAgreed) {
                // The token is written before the choice is validated, so the no-selection return
                // still leaves a new token in place.
                MainApp.settings.token = "ReLogin"+AppHelper.randomString(8);
            } else {
                MainApp.settings.token = "FakeLogin"+AppHelper.randomString(8);
            }

            // The holder's overlay must be the RadioGroup, its anchor the Dialog and its extra a
            // Context, since each is cast without a check.
            int choice = ((RadioGroup) distoryDialog.overlay).getCheckedRadioButtonId();
            Context xt = this.context;
            if (choice == R.id.rbWX) {
                // Request codes 12 and 13 let the receiving activity tell the WX and Alifind
                // results apart.
                Intent intent = new Intent(xt, WXEntryActivity.class);
                ((Activity) xt).startActivityForResult(intent, 12);
            } else if (((RadioGroup) distoryDialog.overlay).getCheckedRadioButtonId() == R.id.rbALI) {
                Intent intent = new Intent(xt, Alifind.class);
                ((Activity) xt).startActivityForResult(intent, 13);
            } else {
                Toast.makeText(xt, "请选择登录方式。", Toast.LENGTH_SHORT).show();
                // Returning here skips the dismissal below, so the user can still pick an option.
                return;
            }

            Dialog theDialog = (Dialog) distoryDialog.anchor;
            if (theDialog.isShowing()) {
                theDialog.dismiss();
            }
        } else {
            Toast.makeText((Context) distoryDialog.extra, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。",
                    Toast.LENGTH_SHORT).show();
        }
    }


    private void onClickV2(View v) {
        LoginDialogView distoryDialog = holder;
        boolean isAgreed = this.agreed;

        // 勾选框只在未同意时检查
        if (isAgreed || agreeBox.isChecked()) {
            if (isAgreed) {
                MainApp.settings.token = "ReLogin"+AppHelper.randomString(8);
            } else {
                MainApp.settings.token = "FakeLogin"+AppHelper.randomString(8);
            }

            int choice = ((RadioGroup) distoryDialog.overlay).getCheckedRadioButtonId();
            Context xt = this.context;
            if (choice == R.id.rbWX) {
                String func_id = String.valueOf(95);
                HashMap params = new HashMap<>();
                params.put("funcid", func_id);

                // The context must implement ScoreCallback or this cast throws ClassCastException.
                NetworkTask task = new NetworkTask((ScoreCallback) xt);
                task.buildRequest(params);
                task.taskType = 1;
                task.url = "https://api.example/v3/WXpay/qrcode";
                task.executeOnExecutor(NetworkTask.cachedExecutor);

            } else if (((RadioGroup) distoryDialog.overlay).getCheckedRadioButtonId() == R.id.rbALI) {
                // Only the context is supplied; the other four constructor arguments are null.
                WechatLoginDialog wxdialog = new WechatLoginDialog(this.context,
                        null, null, null, null);
                wxdialog.show();

            } else {
                Toast.makeText(xt, "请选择登录方式。", Toast.LENGTH_SHORT).show();
                return;
            }

            Dialog theDialog = (Dialog) distoryDialog.anchor;
            if (theDialog.isShowing()) {
                theDialog.dismiss();
            }
        } else {
            Toast.makeText((Context) distoryDialog.extra, "请先阅读《隐私政策》和《许可协议》，并勾选“同意”。",
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public final void onClick(View v) {
        // Only mode 0 uses the activity-launch variant; every other value goes to the second one.
        switch (mode) {
            case 0: {
                onClickV1(v);
                break;
            }
            default: {
                onClickV2(v);
                break;
            }
        }
    }
}
