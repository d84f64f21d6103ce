/*
 * Receives WeChat Pay results through the OpenSDK and drives the return flow. onResp updates the
 * back button text and posts a ReturnNavigationTask. After a successful payment, step 0 runs one
 * second later to query the server. After a cancellation or failure, step 1 runs through
 * scheduleReturn. onScoreResult parses the server's JSON reply and then either shows a gift dialog
 * or schedules the return. lastReturnTime records when a return was last scheduled.
 */
package com.cysaren.xxword.wxapi;

import app.click.ClickDispatcher;
import app.click.TypeDispatcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.ResponseModels;
import com.cysaren.xxword.utilitis.ScoreCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, ScoreCallback {
  public static final int DEFAULT_CODE = 0;

  public IWXAPI api;
  public Button backButton;
  /**
   * Set to the current time when a return is scheduled, or to three seconds in the past when the
   * payment went wrong.
   */
  public long lastReturnTime;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_wxpay_result);
    backButton = findViewById(R.id.ButtonBack);
    backButton.setOnClickListener(new ClickDispatcher(19, this));
    api = WXAPIFactory.createWXAPI(this, MainApp.emptyText);
    api.handleIntent(getIntent(), this);
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public final void onReq(BaseReq baseReq) {
  }

  @Override
  public final void onResp(BaseResp baseResp) {
    // Only payment replies are handled. Error codes other than OK, cancel and ERR_COMM leave the
    // button text unchanged and schedule nothing.
    if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
        backButton.setText("正在支付，请稍候......");
        // 1 秒后向服务器查询支付结果。
        (new Handler()).postDelayed(new ReturnNavigationTask(this, 0), 1000);
      } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        backButton.setText("支付取消，正在返回。如未能返回请点击。");
        scheduleReturn(1000);
      } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
        backButton.setText("支付失败，正在返回。如未能返回请点击。");
        scheduleReturn(1000);
      }
    }
  }

  /**
   * Posts step 1 of ReturnNavigationTask after delay milliseconds, which closes all activities and
   * opens Advert, and stamps lastReturnTime with the current time.
   */
  public final void scheduleReturn(int delay) {
    new Handler().postDelayed(new ReturnNavigationTask(this, 1), delay);
    lastReturnTime = System.currentTimeMillis();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A stored SHOULD_GO_ADVERT of 1 triggers a 500 ms return every time the screen resumes. A
    // missing key reads as 0.
    int defaultCode = getSharedPreferences("SZWSFiles", MODE_PRIVATE).getInt("SHOULD_GO_ADVERT", 0);
    if (defaultCode == 1) {
      // 需要跳转广告页时，0.5 秒后返回。
      scheduleReturn(500);
    }
  }

  @Override
  public final void onNetworkError() {
  }

  @Override
  public final void onScoreResult(ResponseModels.ResponseData result) {
    String msg;
    String data = result.body;
    if (TextUtils.isEmpty(data)) {
      msg = "服务器数据为空。";
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      return;
    }
    JSONArray array;
    try {
      array = new JSONArray(data);
    } catch (JSONException e) {
      msg = "解析数据错误。";
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      e.printStackTrace();
      return;
    }
    // A non-zero status shows the server's own text from element 1, or an empty toast if that
    // element is missing.
    int code = array.optInt(0, -1);
    if (code != 0) {
      msg = array.optString(1, "");
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      return;
    }
    int mode = array.optInt(2, 0);
    if (mode == 9) {
      // Element 4 holds [status, hasGift, giftTitle, giftImageUrl]. For example, ["SUCCESS", 1,
      // "t", "u"] opens the gift dialog, while ["SUCCESS", 0, "", ""] returns after one second.
      array = array.optJSONArray(4);
      String orderId = array.optString(0, "");
      int hasGift = array.optInt(1, 0);
      String giftTitle = array.optString(2, "");
      String giftImageUrl = array.optString(3, "");
      if (orderId.equals("SUCCESS")) {
        backButton.setText("支付成功，正在返回。如未能返回请点击。");
        if (hasGift == 1 && !TextUtils.isEmpty(giftTitle) && !TextUtils.isEmpty(giftImageUrl)) {
          new TypeDispatcher(this, giftTitle, giftImageUrl,
              new MultiCallback(25, this)).show();
        } else {
          scheduleReturn(1000);
        }
      } else {
        backButton.setText("支付出现问题，请稍后再试，点击返回。");
        // Unlike the success path, no return is scheduled here.
        lastReturnTime = System.currentTimeMillis() - 3000;
      }
    } else {
      msg = "服务器获取数据错误。";
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }
}
