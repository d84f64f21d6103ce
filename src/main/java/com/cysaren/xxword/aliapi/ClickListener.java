package com.cysaren.xxword.aliapi;

import android.app.Activity;
import android.view.View;

import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.HashMap;

import app.util.MiscHelper;

/**
 * Buttons of the Alipay screens: kind 0 is "支付宝帐号授权" on Alifind, which asks the server for the
 * signed authorization string (reply 43, then the SDK's authorization runs); kind 1 is the return
 * button of Alipayresult.
 */
public final class ClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Alifind alifind = (Alifind) activity;
                NetworkTask task = new NetworkTask(alifind);
                HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(43));
                task.buildRequest(params);
                task.taskType = 1;
                task.url = "https://app.xlb999.cn/v3/ALIpay/authinfo";
                task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                return;
            }
            default:
                ((Alipayresult) activity).scheduleReturn(0);
        }
    }
}
