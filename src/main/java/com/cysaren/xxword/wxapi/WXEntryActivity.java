/*
 * Handles WeChat sign-in and share replies through the OpenSDK. onCreate builds the login screen
 * and hands the launching intent to the SDK, which calls back onResp. A successful sign-in whose
 * state equals MainApp.settings.token either returns to SplashActivity or sends the authorization
 * code through a NetworkTask built with this activity. onScoreResult parses a JSON reply and can
 * open a PayBookSelectDialog on the running MainActivity. onResume and onPause add and remove a
 * receiver that re-registers the app with the SDK on a refresh broadcast.
 */
package com.cysaren.xxword.wxapi;

import compat.CompatReceiver;

import app.click.ClickDispatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ResponseModels;
import com.cysaren.xxword.utilitis.ScoreCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.login.PayBookSelectDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ScoreCallback {
  /**
   * Static, so the broadcast receiver and later intents reuse the instance created in the latest
   * onCreate.
   */
  public static IWXAPI api;

  public Button loginButton;

  // 广播接收器，用于处理微信广播。
  public BroadcastReceiver resultReceiver;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    api = WXAPIFactory.createWXAPI(this, MainApp.emptyText, true);
    api.registerApp(MainApp.emptyText);
    setContentView(R.layout.activity_wxentry);
    ConstraintLayout container = (ConstraintLayout) findViewById(R.id.container);
    // When the expected state marks a share, the login UI is hidden.
    if (MainApp.settings.token.contains("Share")) {
      container.setVisibility(View.GONE);
    } else {
      container.setVisibility(View.VISIBLE);
    }
    loginButton = (Button) container.findViewById(R.id.btLogin);
    ImageView wxImage = (ImageView) container.findViewById(R.id.ivWX);
    setTitle("登录");
    // 为“点此返回”设置超链接，点击后关闭页面。
    TextView tvPrivatePolicy = (TextView) container.findViewById(R.id.tvPrivatePolicy);
    tvPrivatePolicy.getPaint().setAntiAlias(true); // 抗锯齿。
    SpannableString span = new SpannableString("不同意跳转到微信授权（点此返回）"); //获取要显示的文本
    // Indices 11 to 15 (end exclusive) cover the four characters 点此返回 inside the full-width
    // brackets, so only that phrase is italic and clickable.
    span.setSpan(new StyleSpan(Typeface.ITALIC), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置显示样式
    // Kind 0 makes the span cast this activity to WXEntryActivity and finish it.
    span.setSpan(new ActivityFinishSpan(this, 0), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvPrivatePolicy.setText(span);
    tvPrivatePolicy.setMovementMethod(LinkMovementMethod.getInstance());  //设置响应链接跳转
    tvPrivatePolicy.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后背景颜色为透明
    loginButton.setImeActionLabel("微信账号授权", 6);
    loginButton.setOnClickListener(new ClickDispatcher(18, this));
    Drawable drawable = getResources().getDrawable(R.drawable.ic_wechatw);
    // The icon is drawn as a dp36 square, shifted 24 pixels right from the button's drawable
    // start.
    drawable.setBounds(24, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp36)+24, getResources().getDimensionPixelSize(R.dimen.App_size_dp36));
    loginButton.setCompoundDrawables(drawable, null, null, null);
    loginButton.setEnabled(true);
    loginButton.setText("微信账号授权");
    wxImage.setVisibility(View.VISIBLE);
    TextView bottomView = (TextView) container.findViewById(R.id.tvBottom);
    bottomView.setText(getString(R.string.app_name));
    drawable = getResources().getDrawable(R.drawable.logo_bar);
    drawable.setBounds(0, 0, 36, 36);
    bottomView.setCompoundDrawables(drawable, null, null, null);

    // Exceptions raised while the SDK parses the launch intent are only logged, and the login
    // screen stays up.
    try {
      Intent intent = getIntent();
      api.handleIntent(intent, this);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent current, because this activity is reused when the SDK delivers a
    // new reply.
    setIntent(intent);
    api.handleIntent(intent, this);
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (resultReceiver != null) {
      // 注销微信广播。
      this.unregisterReceiver(resultReceiver);
      // Clearing the field means a second onPause without a resume in between does not unregister
      // the same receiver again.
      resultReceiver = null;
    }
  }

  @Override
  public final void onReq(BaseReq baseReq) {
    baseReq.getType();
  }

  @Override
  public final void onResp(BaseResp baseResp) {
    // Any non-zero error code, such as a cancel or a denial, is dropped silently and the screen
    // stays open.
    if (baseResp.errCode != 0) {
      return;
    }
    int type = baseResp.getType();
    // 验证登录。
    if (type == ConstantsAPI.COMMAND_SENDAUTH) {
      SendAuth.Resp authResponse = ((SendAuth.Resp) baseResp);
      String state = authResponse.state;
      String code = authResponse.code;
      // The state returned by WeChat must equal the stored token exactly. Only then are the
      // FakeLogin and ReLogin markers checked, and a matching token with neither marker does
      // nothing.
      if (!state.equals(MainApp.settings.token)) {
        Toast.makeText(this, "微信验证失败。", Toast.LENGTH_SHORT).show();
      } else if (state.contains("FakeLogin")) {
        // 虚拟登录模式，直接返回启动页。
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        // RESULT_OK, with an intent naming SplashActivity, goes back to whichever activity started
        // this one for a result.
        setResult(RESULT_OK, intent);
        finish();
      } else if (state.contains("ReLogin")) {
        // 微信账号授权，提交授权码。
        new NetworkTask(this).findWxPay(String.valueOf(93), code);
      }
    }
    // 验证分享
    else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
      Toast.makeText(this, "微信分享成功。", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A new receiver is created on every resume and removed in onPause, so one is registered only
    // while the screen is in the foreground.
    resultReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        api.registerApp(MainApp.emptyText);
      }
    };
    // From API 33 onward, registration goes through CompatReceiver; older releases call
    // registerReceiver directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      CompatReceiver.register(this,
              resultReceiver,
              new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    } else {
      registerReceiver(resultReceiver,
              new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
  }

  @Override
  public final void onNetworkError() {
  }

  @Override
  public final void onScoreResult(ResponseModels.ResponseData response) {
    String data = response.body;
    String message;
    // TextUtils.isEmpty catches both a null and an empty body before parsing is attempted.
    if (TextUtils.isEmpty(data)) {
      message = "服务器数据为空。";
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      return;
    }
    JSONArray array;
    try {
      array = new JSONArray(data);
    } catch (JSONException e) {
      message = "解析数据错误。";
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      e.printStackTrace();
      return;
    }
    // optInt falls back to -1 when element 0 is missing or not numeric, so such replies take the
    // not-found branch.
    if (array.optInt(0, -1) != 0) {
      message = "未找到您的付费信息，请确认您选择的课本是否正确。";
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      return;
    }
    if (array.optInt(2, 0) == 93) {
      // MainActivity is looked up by class name in MainApp.activities. If it is not registered, no
      // dialog appears, but this screen still finishes.
      MainActivity mainActivity = (MainActivity) MainApp.activities.get("com.cysaren.xxword.MainActivity");
      if (mainActivity != null) new PayBookSelectDialog(mainActivity, array.optJSONArray(4)).show();
      WXEntryActivity.this.finish();
    } else {
      message = "服务器获取数据错误。";
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }
}
