/*
 * Runs a payment screen. onCreate requests WeChat and Alipay payment codes in parallel (funcid 47
 * and 48) with the same book, channel, price and device parameters. handleServerResponse draws a
 * QR code for each successful code reply and processes payment-result replies for keys 9 and 12. A
 * success sets isPaySuccess, which lets back navigation through and shows either a TypeDispatcher
 * or a delayed finishDelayed. Until then, back presses raise a confirmation dialog, and onResume
 * can end the screen early from a shared-preferences flag.
 */
package com.cysaren.xxword.qcode;

import app.deferred.PayResultCallback;
import app.deferred.PayButtonClickListener;
import app.deferred.DeferredAction;

import app.util.MiscHelper;

import app.click.TypeDispatcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ConfirmDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

import app.focus.AppHelper;

public class Qcodepay extends BaseActivity {
	
	/**
	 * Passed as the DeferredAction type in finishDelayed.
	 */
	public static final int NO_ACTION=0;
	/**
	 * aliCode and weixinCode are taken from element 2 of the 48 and 47 replies whatever their
	 * status.
	 */
	public String aliCode;

	public String weixinCode;

	public ImageView wxImage;
	public ImageView aliImage;
	public Button completeWx;
	public Button completeAli;
	public TextView wxText;
	public TextView aliText;

	@Override
	public final void onBackPressed() {
		// Back behaves normally only after a confirmed payment. Otherwise each press counts and
		// shows a confirmation dialog. On the first press since onResume the count becomes 1, so
		// the dialog can't be dismissed by back or an outside touch. From the second press it
		// keeps the dialog's own cancel settings.
		if (isPaySuccess) {
			super.onBackPressed();
			return;
		}

		backPressCount2++;
		String hit = "支付尚未确认，仍然退出吗？";
		ConfirmDialog cd = new ConfirmDialog(this, hit, "退出确认",
				6, new PayResultCallback(this, 2));
		// Only the confirm button's background is changed here.
		cd.confirmButton.setBackgroundResource(R.drawable.selector_button_disabled);
		if (backPressCount2 < 2) {
			Dialog dlg = cd.dialog;
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
		}
		cd.show2();
	}

	public boolean isPaySuccess = false;
	public int backPressCount2 = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isActive is false, the method returns before setContentView, so no requests are
		// sent and every view field stays null.
		if (!isActive) return;
		setContentView(R.layout.activity_qcodepay);
		Intent intent = getIntent();
		String salePrice = intent.getStringExtra("saleprice");
		
		NetworkTask taska = new NetworkTask(this);
		com.cysaren.xxword.qcode.Qcodepay rawActive = this;
		// The two requests differ only in funcid and URL and share the cached executor. Each reply
		// is handled by the handleServerResponse branch with the matching key.
		HashMap<String, String> map = MiscHelper.singletonMap("funcid", String.valueOf(47));
		map.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
		map.put("marketid", AppHelper.getChannelName());
		map.put("saleprice", salePrice);
		String devid = MainApp.getDeviceUuid();
		map.put("deviceid", devid);
		String mobileInfo = AppHelper.getSystemInfo();
		map.put("mobileinfo", mobileInfo);
		taska.buildRequest(map);
		taska.taskType = 1;
		taska.url = "https://api.example/v3/WXpay/getpaycode";
		ExecutorService executor = NetworkTask.cachedExecutor;
		taska.executeOnExecutor(executor, new String[0]);
		
		NetworkTask ft = new NetworkTask(this);
		HashMap<String, String> map2 = MiscHelper.singletonMap("funcid", String.valueOf(48));
		map2.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
		map2.put("marketid", AppHelper.getChannelName());
		map2.put("saleprice", salePrice);
		map2.put("deviceid", MainApp.getDeviceUuid());
		map2.put("mobileinfo", AppHelper.getSystemInfo());
		ft.buildRequest(map2);
		ft.taskType = 1;
		ft.url = "https://api.example/v3/ALIpay/getpaycode";
		ft.executeOnExecutor(executor, new String[0]);
		
		wxImage = ((ImageView)findViewById(R.id.ivWXCode));
		aliImage = ((ImageView)findViewById(R.id.ivALICode));
		completeWx = ((Button)findViewById(R.id.btWXComplete));
		completeAli = ((Button)findViewById(R.id.btAliComplete));
		wxText = ((TextView)findViewById(R.id.tvWXCode));
		aliText = ((TextView)findViewById(R.id.tvALICode));
		completeWx.setText("完成支付后请点击确认");
		// The WeChat confirm button gets listener index 1 and the Alipay button index 0.
		completeWx.setOnClickListener(new PayButtonClickListener(rawActive, 1));
		completeAli.setText("完成支付后请点击确认");
		completeAli.setOnClickListener(new PayButtonClickListener(rawActive, 0));
		// Both QR images stay invisible, with placeholder text, until a successful code reply
		// replaces them.
		wxImage.setVisibility(View.INVISIBLE);
		aliImage.setVisibility(View.INVISIBLE);
		wxText.setText("正在生成付款码");
		aliText.setText("正在生成付款码");
	}

	@Override
	public final void handleServerResponse(int key, String info, JSONArray jsonArray, String callerId) {

		boolean success = false;
		if(key == 47) {

			// Reply layout is 0 status (default -1), 1 hint, 2 code and 3 URL. A 400x400
			// black-on-transparent QR with the brand icon is drawn only for status 0 and the hint
			// "success" in any case. Any other reply leaves the image hidden and the placeholder
			// text in place.
			int msg = jsonArray.optInt(0,-1);
			String hint = jsonArray.optString(1,"");

			weixinCode = jsonArray.optString(2,"");

			String codeUrl = jsonArray.optString(3,"");

			if (msg == 0 && hint.equalsIgnoreCase("success")) {
				Bitmap logo = AppHelper.createIconBitmap(this, R.drawable.ic_wechatg, 400, 400, true);
				Bitmap bitmap2 = AppHelper.createQrCode(codeUrl, 400, 400, "1", getResources().getColor(R.color.colorBlack), getResources().getColor(android.R.color.transparent), logo);
				wxImage.setImageBitmap(bitmap2);
				wxImage.setVisibility(View.VISIBLE);
				wxText.setText("微信扫码付款");
			}
		}

		else
			if(key == 48) {

			int msg = jsonArray.optInt(0,-1);
			String hint = jsonArray.optString(1,"");

			aliCode = jsonArray.optString(2,"");

			String codeUrl = jsonArray.optString(3,"");

			if (msg == 0 && hint.equalsIgnoreCase("success")) {
				Bitmap logo2 = AppHelper.createIconBitmap(this, R.drawable.ic_alig, 400, 400, true);
				Bitmap bitmap3 = AppHelper.createQrCode(codeUrl, 400, 400, "1", getResources().getColor(R.color.colorBlack), getResources().getColor(android.R.color.transparent), logo2);
				aliImage.setImageBitmap(bitmap3);
				aliImage.setVisibility(View.VISIBLE);
				aliText.setText("支付宝扫码付款");
			}
		}

		else
		if (key == 9) {
			// Same layout as key 12: hint, return flag, order id and extra param. Only the exact
			// string "SUCCESS" counts. With flag 1 and both strings non-empty, a TypeDispatcher
			// with callback 0 is shown. ["SUCCESS",1,"","x"] has an empty order id, so
			// finishDelayed(1000) runs instead.
			String hint = jsonArray.optString(0,"");
			int payReturnActive = jsonArray.optInt(1,0);
			String trueOrderId = jsonArray.optString(2,"");
			String param = jsonArray.optString(3,"");

			success = hint.equals("SUCCESS");
			if (success) {
				isPaySuccess = true;

				String message = "支付成功，正在返回。如未能返回请点击。";
				completeWx.setText(message);
				if (payReturnActive == 1 && !TextUtils.isEmpty(trueOrderId) && !TextUtils.isEmpty(param)) {
					new TypeDispatcher(this, trueOrderId, param,
							new PayResultCallback(this, 0)).show();
				}
				else {
					finishDelayed(1000);
				}
			} else {
				// Failure only changes the button text, and isPaySuccess stays false, so back
				// still asks for confirmation.
				completeWx.setText("支付出现问题，请稍后再试，点击返回。");
			}
		}
		else
			if (key == 12) {
				String hint = jsonArray.optString(0,"");
				int payReturnActive = jsonArray.optInt(1,0);
				String trueOrderId = jsonArray.optString(2,"");
				String param = jsonArray.optString(3,"");

				// Any of three statuses counts as success. The flow then matches key 9, with
				// callback index 1 and messages on the Alipay button.
				success = (hint.equals("TRADE_SUCCESS") || hint.equals("TRADE_FINISHED") || hint.equals("SUCCESS"));
				if (success) {
					isPaySuccess = true;

					String message = "支付成功，正在返回。如未能返回请点击。";
					completeAli.setText(message);
					if (payReturnActive == 1 && !TextUtils.isEmpty(trueOrderId) && !TextUtils.isEmpty(param)) {
						new TypeDispatcher(this, trueOrderId, param,
								new PayResultCallback(this, 1)).show();
					}
					else {
						finishDelayed(1000);
					}
				} else {
					completeAli.setText("支付出现问题，请稍后再试，点击返回。");
				}
			}

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Resetting the count makes the first back press after resuming show the non-dismissable
		// dialog again.
		backPressCount2 = 0;
		SharedPreferences prefs = getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
		int toReturn = prefs.getInt("SHOULD_GO_ADVERT", 0);
		// A stored value of 1 under SHOULD_GO_ADVERT calls finishDelayed(500). The flag is not
		// cleared here, so every resume while it stays 1 does the same.
		if (toReturn == 1) finishDelayed(500);
	}

	public final void finishDelayed(int delayMillis) {
		// The no-argument Handler binds to the calling thread's Looper. The DeferredAction built
		// from NO_ACTION and this activity runs on that thread after delayMillis.
		new Handler().postDelayed(new DeferredAction(NO_ACTION, this), delayMillis);
	}
}
