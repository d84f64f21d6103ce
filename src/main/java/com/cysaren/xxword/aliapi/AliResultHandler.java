package com.cysaren.xxword.aliapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.goBuy;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.HashMap;
import java.util.Map;

import app.util.MiscHelper;

/**
 * Receives the result map of the Alipay SDK on the main thread. what 1 is a payment started from
 * goBuy: Alipayresult is opened with the SDK's resultStatus and asks the server whether the order
 * is paid. what 2 is an account authorization started from Alifind: its auth code is sent to the
 * server, which answers with the paid books (request 93).
 */
public final class AliResultHandler extends Handler {
    public final Object owner;

    public AliResultHandler(Object owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Map<String, String> result = (Map<String, String>) msg.obj;
        String resultStatus = result == null ? null : result.get("resultStatus");
        switch (msg.what) {
            case 1: {
                goBuy buy = (goBuy) owner;
                Intent intent = new Intent(buy.activity, Alipayresult.class);
                intent.putExtra("RESULT", resultStatus);
                buy.startActivity(intent);
                return;
            }
            case 2: {
                Alifind alifind = (Alifind) owner;
                // The result reads like "success=true&auth_code=xxx&result_code=200&user_id=...".
                String authResult = result == null ? "" : result.get("result");
                String authCode = "";
                String resultCode = "";
                if (authResult != null) {
                    for (String pair : authResult.split("&")) {
                        if (pair.startsWith("auth_code=")) authCode = pair.substring(10);
                        if (pair.startsWith("result_code=")) resultCode = pair.substring(12);
                    }
                }
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200") && authCode.length() > 0) {
                    NetworkTask task = new NetworkTask(alifind);
                    HashMap<String, String> params = MiscHelper.mapOfPairs("funcid", String.valueOf(93), "code", authCode);
                    params.put("deviceid", MainApp.getDeviceUuid());
                    task.buildRequest(params);
                    task.taskType = 1;
                    task.url = "https://app.xlb999.cn/v3/ALIpay/findpay";
                    task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                } else {
                    Toast.makeText(alifind, "支付宝授权失败。", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
