/*
 * Handles the confirm button on the payment screen: mode 0 works with the Alipay trade code, and
 * any other mode works with the WeChat code. When the button shows the confirm-after-paying label
 * and a code exists, that code becomes MainApp.settings.tradeNo and a NetworkTask query for that
 * payment type starts. Any other label closes the activity after 500 ms.
 */
package app.deferred;

import android.view.View;
import android.widget.Button;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.qcode.Qcodepay;
import com.cysaren.xxword.utilitis.NetworkTask;

// 微信、支付宝跳转按钮，点确认
public final class PayButtonClickListener implements View.OnClickListener {
    public final Qcodepay payActivity;
    public final int mode;

    public PayButtonClickListener(Qcodepay payActivity, int mode) {
        this.mode = mode;
        this.payActivity = payActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // A label that differs from this string by even one character makes the tap close
                // the screen instead of querying.
                if (((Button) view).getText().toString().equals("完成支付后请点击确认")) {
                    // With a null or empty code the tap does nothing at all.
                    if (payActivity.aliCode != null && payActivity.aliCode.length() > 0) {
                        MainApp.settings.tradeNo = payActivity.aliCode;
                        NetworkTask task = new NetworkTask(payActivity);
                        task.queryAliPay(String.valueOf(12));
                    }
                } else {
                    payActivity.finishDelayed(500);
                }
                break;
            default:
                if (((Button) view).getText().toString().equals("完成支付后请点击确认")) {
                    if (payActivity.weixinCode != null && payActivity.weixinCode.length() > 0) {
                        MainApp.settings.tradeNo = payActivity.weixinCode;
                        NetworkTask task = new NetworkTask(payActivity);
                        task.queryWxPay(String.valueOf(9));
                    }
                } else {
                    payActivity.finishDelayed(500);
                }
                break;
        }
    }
}
