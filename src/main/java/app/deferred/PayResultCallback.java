/*
 * Reacts to payment-result callbacks for the payment activity. onProgress with 1 sets the advert
 * flag to 1 and opens the app market; any other value closes the activity after one second.
 * onSizeChanged with msg 1 leaves through onBackPressed, marked as paid, once backPressCount2 has
 * reached 2; any other msg starts the trade queries again. onComplete only schedules the close.
 */
package app.deferred;

import app.focus.AppHelper;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.qcode.Qcodepay;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ProgressListener;
import com.cysaren.xxword.utilitis.SizeListener;

// 支付结果处理
public final class PayResultCallback implements ProgressListener, SizeListener {
    public final Qcodepay payActivity;
    public final int mode;

    public PayResultCallback(Qcodepay payActivity, int mode) {
        this.mode = mode;
        this.payActivity = payActivity;
    }

    @Override
    public void onProgress(int progress) {
        // Both branches take the same steps, so mode does not change the outcome here.
        switch (mode) {
            case 0:
                if (progress == 1) {
                    AppHelper.saveAdvertFlag(payActivity, 1);
                    AppHelper.openAppMarket(payActivity);
                } else {
                    payActivity.finishDelayed(1000);
                }
                break;
            default:
                if (progress == 1) {
                    AppHelper.saveAdvertFlag(payActivity, 1);
                    AppHelper.openAppMarket(payActivity);
                } else {
                    payActivity.finishDelayed(1000);
                }
                break;
        }
    }

    @Override
    public void onSizeChanged(int msg, int val) {
        if (msg == 1) {
            // Below 2 the message is ignored and the activity stays open. isPaySuccess is set
            // before onBackPressed runs, so it is already true during that call.
            if (payActivity.backPressCount2 >= 2) {
                payActivity.isPaySuccess = true;
                payActivity.onBackPressed();
            }
        } else {
            // Any other msg re-queries every code that is present. When both codes exist, two
            // requests are sent, and tradeNo ends as aliCode because it is written last.
            if (payActivity.weixinCode != null && payActivity.weixinCode.length() > 0) {
                // 获取到交易码，尝试查询交易结果
                MainApp.settings.tradeNo = payActivity.weixinCode;
                NetworkTask task = new NetworkTask(payActivity);
                task.queryWxPay(String.valueOf(9));
            }
            if (payActivity.aliCode != null && payActivity.aliCode.length() > 0) {
                // 获取到交易码，尝试查询交易结果
                MainApp.settings.tradeNo = payActivity.aliCode;
                NetworkTask task = new NetworkTask(payActivity);
                task.queryAliPay(String.valueOf(12));
            }
        }
    }

    @Override
    public void onComplete() {
        // Whatever the mode, completion closes the activity one second later and neither queries
        // nor opens the market.
        switch (mode) {
            case 0:
                payActivity.finishDelayed(1000);
                break;
            default:
                payActivity.finishDelayed(1000);
                break;
        }
    }
}
