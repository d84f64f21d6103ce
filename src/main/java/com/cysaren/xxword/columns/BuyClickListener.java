/*
 * Handles taps on a purchase screen's buttons. The mode fixed at construction picks the behavior,
 * and the goBuy screen supplies the activity, the price and the code-pay button. Mode 0 and the
 * default build the same request map from the channel name, book id, price, device UUID and system
 * info, differing only in funcid and endpoint, and send it through NetworkTask on its shared
 * executor. Mode 1 starts an activity instead.
 */
package com.cysaren.xxword.columns;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.qcode.Qcodepay;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.HashMap;

import app.focus.AppHelper;
import app.util.MiscHelper;

// mode 0: Alipay request, mode 1: QR code payment or app market, otherwise: WeChat Pay request
public final class BuyClickListener implements View.OnClickListener {
    public final int mode;
    public final goBuy buyer;

    public BuyClickListener(goBuy buy, int i) {
        this.mode = i;
        this.buyer = buy;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        goBuy buyer = this.buyer;
        Intent intent;
        switch (mode) {
            case 0:
                // When this cached settings flag is set, a toast says the book is already bought
                // and no payment request is sent.
                if (MainApp.cachedSettings.expired) {
                    Toast.makeText(buyer.activity, "本用户已经购买此书，请勿重复购买。", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    NetworkTask task = new NetworkTask(buyer.activity);
                    HashMap map = MiscHelper.singletonMap("funcid", String.valueOf(10));
                    map.put("marketid", AppHelper.getChannelName());
                    map.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
                    map.put("saleprice", String.valueOf(buyer.price));
                    map.put("deviceid", MainApp.getDeviceUuid());
                    map.put("mobileinfo", AppHelper.getSystemInfo());
                    task.buildRequest(map);
                    task.taskType = 1;
                    task.url = "https://app.wordapp.example/v3/ALIpay/alireqpay";
                    task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                    return;
                }
            case 1:
                // The code-pay button's label decides the route: when it reads "扫码支付" (scan to
                // pay), the QR payment screen opens with the price as a string extra; otherwise
                // the app's store page is opened.
                if ("扫码支付".equals(buyer.codePayButton.getText().toString())) {
                    Intent intent2 = new Intent(buyer.activity, Qcodepay.class);
                    intent2.putExtra("saleprice", String.valueOf(buyer.price));
                    buyer.startActivity(intent2);
                    return;
                }
                try {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.cysaren.xxword"));
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. If no app can handle the market
                    // URI, startActivity throws, and the catch shows a toast instead of crashing.
                    intent.addFlags(268435456);
                    buyer.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(buyer.activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            default:
                if (MainApp.cachedSettings.expired) {
                    Toast.makeText(buyer.activity, "本用户已经购买此书，请勿重复购买。", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    NetworkTask task = new NetworkTask(buyer.activity);
                    // The same fields as mode 0 are sent, but with funcid 6 and the WeChat Pay
                    // endpoint.
                    HashMap map = MiscHelper.singletonMap("funcid", String.valueOf(6));
                    map.put("marketid", AppHelper.getChannelName());
                    map.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
                    map.put("saleprice", String.valueOf(buyer.price));
                    map.put("deviceid", MainApp.getDeviceUuid());
                    map.put("mobileinfo", AppHelper.getSystemInfo());
                    task.buildRequest(map);
                    task.taskType = 1;
                    task.url = "https://app.wordapp.example/v3/WXpay/wxreqpay";
                    task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                    return;
                }
        }
    }
}
