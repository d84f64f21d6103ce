/*
 * Shows the purchase page for the current book and drives its payment flows. onViewCreated fills
 * the cover, title and subtitle from MainApp.cachedSettings, wires two tabs and three payment
 * buttons, and sends the book-detail request. Server replies come back into onServerResponse,
 * which branches on the func code: 5 renders prices and feature lines or the paid-order details, 6
 * and 8 launch a WeChat payment from the returned parameters, 10 and 11 hand an Alipay order
 * string to a TaskRunnable on a new thread, and 7 lists past orders. price and priceText are
 * shared between the func 5 reply and onResume, and MainApp.cachedSettings.expired selects the
 * already-bought layout in both.
 */
package com.cysaren.xxword.columns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.aliapi.AliResultHandler;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.focus.AppHelper;
import app.util.MiscHelper;
import app.util.TaskRunnable;

public class goBuy extends BaseFragment {
	/**
	 * Created anew on the main looper for every func 10 or 11 reply, before that reply's data is
	 * checked.
	 */
	public AliResultHandler dialog;
	public TableLayout contentTable;
	public TextView detailText;
	/**
	 * Set by the func 5 reply to a label like 原价：29.80; onResume writes it back into oldPriceText,
	 * so it shows empty text until that reply arrives.
	 */
	public String priceText;// 书籍定价，元
	public int price;// 书籍现价，分

	public Button wxBuyButton;
	public Button aliBuyButton;
	public Button codePayButton;
	public TextView oldPriceText;

	public ScrollView buyScrollView;
	/**
	 * Hidden at creation; given a MultiTypeAdapter2 only when a func 7 reply yields at least one
	 * order.
	 */
	public ListView orderList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.pageName = "GoBuy";
		return inflater.inflate(R.layout.fragment_gobuy, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.activity.setTitleTexts(MainApp.cachedSettings.bookName, "激活使用");
		// Asks the server for this book's details with funcid 5 and the cached book id; the case 5
		// branch of onServerResponse consumes the reply.
		NetworkTask getBookUseInfo = new NetworkTask(this.activity);

		HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(5));
		params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
		getBookUseInfo.buildRequest(params);
		getBookUseInfo.taskType = 1;
		getBookUseInfo.url = "https://api.example/v3/bookdata/bookdetail";
		getBookUseInfo.executeOnExecutor(NetworkTask.cachedExecutor);

		this.contentTable = this.rootView.findViewById(R.id.tbContentlist);
		this.detailText = this.rootView.findViewById(R.id.tvBookDetail);
		this.buyScrollView = this.rootView.findViewById(R.id.svBuy);
		this.orderList = this.rootView.findViewById(R.id.lvOrderlist);
		this.orderList.setVisibility(View.GONE);

		TabLayout tbLayout = this.rootView.findViewById(R.id.tbLayout);
		TabLayout.Tab tab1 = tbLayout.getTabAt(0);
		TabLayout.Tab tab2 = tbLayout.getTabAt(1);
		if (tab1 != null)
			tab1.setText("付费购买");
		if (tab2 != null)
			tab2.setText("历史订单");
		tbLayout.addOnTabSelectedListener(new TabSelectListener(2, this));
		TabLayout.Tab tab = tbLayout.getTabAt(0);
		if (tab != null)
			tab.select();

		// The cover is decoded only when a label is cached; if the file is missing, decodeFile
		// yields null and the image view is left empty.
		if (MainApp.cachedSettings.label.length() > 0) {
			Bitmap bookface = BitmapFactory
					.decodeFile(MainApp.filesPath + "/app/" + MainApp.cachedSettings.label);
			ImageView cover = this.rootView.findViewById(R.id.ivBookface);
			cover.setImageBitmap(bookface);
		}

		TextView title = this.rootView.findViewById(R.id.tvBuybook);
		title.setText(MainApp.cachedSettings.bookName);

		TextView subtitle = this.rootView.findViewById(R.id.tvBuybooksub);
		subtitle.setText(MainApp.cachedSettings.path);

		// Starts empty, so an onResume that runs before the func 5 reply shows no stale price.
		this.priceText = "";
		this.oldPriceText = this.rootView.findViewById(R.id.tvOldprice);
		this.oldPriceText.getPaint().setFlags(
				this.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		this.wxBuyButton = this.rootView.findViewById(R.id.btWXBuy);
		this.aliBuyButton = this.rootView.findViewById(R.id.btAliBuy);
		this.codePayButton = this.rootView.findViewById(R.id.btCodePay);
		this.wxBuyButton.setText("微信支付");
		// Each button gets the same listener class with its own mode: 2 for WeChat, 0 for Alipay,
		// 1 for scan-to-pay.
		this.wxBuyButton.setOnClickListener(new BuyClickListener(this, 2));
		this.aliBuyButton.setText("支付宝支付");
		this.aliBuyButton.setOnClickListener(new BuyClickListener(this, 0));
		this.codePayButton.setText("扫码支付");
		this.codePayButton.setOnClickListener(new BuyClickListener(this, 1));
	}

	@Override
	public void onServerResponse(int func, String result, JSONArray dataJson, String query) {
		switch (func) {
			case 5: {
				// A null data array means the detail request failed, so the user is told and sent
				// back to the home screen.
				if (dataJson == null) {
					Toast.makeText(this.activity.getApplicationContext(), "获取书本信息出错。", Toast.LENGTH_LONG)
							.show();
					this.activity.navController.navigate(R.id.id_home);
				} else {
					// Element 0 acts as a found flag: zero shows the DialogClickListener dialog
					// and returns home instead of rendering anything.
					if (dataJson.optInt(0, 0) != 0) {
						// Prices arrive in cents and default to 9999 (99.99) when missing; element
						// 5 defaults to -1 so that an absent paid amount can be told apart.
						int oldPrice = dataJson.optInt(1, 9999);
						this.price = dataJson.optInt(2, 9999);
						String detailString = dataJson.optString(3, "");
						String contentFeature = dataJson.optString(4, "");

						int payMoney = dataJson.optInt(5, -1);
						String payTime = dataJson.optString(6, "");
						String effectTime = dataJson.optString(7, "");

						this.detailText.setText(Html.fromHtml(detailString));
						// Cents become yuan by cutting off the last two digits: 2980 gives 29.80.
						// Below 100 the value is first padded by adding 100 so that two digits
						// remain; for example 5 becomes 105 and then 0.05.
						if (oldPrice >= 100) {
							this.priceText = String.valueOf(oldPrice);
							this.priceText = "原价：" + this.priceText.substring(0, this.priceText.length() - 2) + "." +
									this.priceText.substring(this.priceText.length() - 2);
						} else {
							this.priceText = String.valueOf(oldPrice + 100);
							this.priceText = "原价：0." + this.priceText.substring(this.priceText.length() - 2);
						}

						String[] paragraphs;
						TextView newPriceText = this.rootView.findViewById(R.id.tvNewprice);
						// In the already-bought state the strike-through is removed, the current
						// price is hidden, and the table lists paid amount, pay time and validity
						// instead of features.
						if (MainApp.cachedSettings.expired) {
							this.oldPriceText.setPaintFlags(this.oldPriceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
							this.oldPriceText.setText("本书您已购买");
							newPriceText.setVisibility(View.INVISIBLE);

							String payInfo;
							// Same cents formatting as above; a missing amount (-1) or any other
							// negative value shows ￥0.00.
							if (payMoney >= 100) {
								String tmp = String.valueOf(payMoney);
								payInfo = "￥" + tmp.substring(0, tmp.length() - 2) + "." +
										tmp.substring(tmp.length() - 2);
							} else if (payMoney >= 0) {
								String tmp = String.valueOf(payMoney + 100);
								payInfo = "￥0." + tmp.substring(tmp.length() - 2);
							} else {
								payInfo = "￥0.00";
							}

							paragraphs = new String[] { MiscHelper.concatPair("支付金额：", payInfo),
									MiscHelper.concatPair("支付时间：", payTime),
									MiscHelper.concatPair("有效日期：", effectTime) };
						} else {
							// The struck-out old price is shown only when it exceeds the current
							// price by more than 50 cents: 3000 against 2950 fails (3000 > 3000 is
							// false), so it is hidden.
							if (oldPrice > this.price + 50) {
								this.oldPriceText.getPaint().setFlags(
										this.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								this.oldPriceText.setText(this.priceText);
								this.oldPriceText.setVisibility(View.VISIBLE);
							} else {
								this.oldPriceText.setVisibility(View.GONE);
							}

							newPriceText.setVisibility(View.VISIBLE);
							String tmp;
							if (this.price >= 100) {
								tmp = String.valueOf(this.price);
								String priceStr = "￥" + tmp.substring(0, tmp.length() - 2) + "." +
										tmp.substring(tmp.length() - 2);
								newPriceText.setText(priceStr);
							} else {
								tmp = String.valueOf(this.price + 100);
								String priceStr = "￥0." + tmp.substring(tmp.length() - 2);
								newPriceText.setText(priceStr);
							}

							// Feature lines are separated by CRLF; empty pieces, such as those
							// from blank lines, are skipped below.
							paragraphs = contentFeature.split("\r\n");
						}

						// Each non-empty line becomes a new TableRow appended to contentTable;
						// existing rows are not cleared, so a repeated func 5 reply adds another
						// set.
						for (String content : paragraphs) {
							if (content.length() > 0) {
								TableRow row = new TableRow(this.activity);
								TextView paragraph = new TextView(this.activity);
								paragraph.setLineSpacing(0.0f, 1.2f);
								paragraph.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
										getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
										0, getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
								paragraph.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
								paragraph.setText(content);
								paragraph.setTextColor(getResources().getColor(R.color.colorAndroidText));
								// setCompoundDrawables draws with the drawable's current bounds,
								// so the 28dp bounds must be set first for the icon to appear at
								// that size.
								Drawable icon = getResources().getDrawable(R.drawable.ic_icon_indicator);
								icon.setBounds(0, 0,
										getResources().getDimensionPixelSize(R.dimen.App_size_dp28),
										getResources().getDimensionPixelSize(R.dimen.App_size_dp28));
								paragraph.setCompoundDrawablePadding(
										getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
								paragraph.setCompoundDrawables(icon, null, null, null);
								row.addView(paragraph);
								this.contentTable.addView(row);
							}
						}
					} else {
						new DialogClickListener(this.activity).showDialog();
						this.activity.navController.navigate(R.id.id_home);
					}
				}
				break;
			}
			// WeChat order reply: element 0 must be 0 and element 1 must be "success"; element 2
			// is then the trade number and element 3 the payment parameter object.
			case 6:
			case 8: {
				if (dataJson == null) {
					break;
				}
				int ret = dataJson.optInt(0, -1);
				String message = dataJson.optString(1, "");
				if ((ret == 0) && (message.equals("success"))) {
					MainApp.settings.tradeNo = dataJson.optString(2, "");
					JSONObject object = dataJson.optJSONObject(3);
					if (object != null) {
						// A missing return_code or result_code counts as SUCCESS, so only an
						// explicit non-SUCCESS value produces an error toast.
						if (object.optString("return_code", "SUCCESS").equals("SUCCESS")) {
							if (!object.optString("result_code", "SUCCESS").equals("SUCCESS")) {
								String msg = object.optString("err_code_des", "微信支付失败。");
								Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
								toast.show();
							} else {
								String APP_ID = object.optString("appid");
								String NONCE_STR = object.optString("noncestr");
								String PACKAGE_VALUE = object.optString("package");
								String PARTNER_ID = object.optString("partnerid");
								String PREPAY_ID = object.optString("prepayid");
								String TIME_STAMP = object.optString("timestamp");
								String SIGN = object.optString("sign");

								IWXAPI mIwxapi = WXAPIFactory.createWXAPI(this.activity, APP_ID);
								mIwxapi.registerApp(APP_ID);

								// The PayReq is sent only when AppHelper reports WeChat as usable;
								// otherwise this branch ends without any message.
								if (AppHelper.checkWeChatAvailable(mIwxapi)) {
									PayReq req = new PayReq();
									req.appId = APP_ID;
									req.nonceStr = NONCE_STR;
									req.packageValue = PACKAGE_VALUE;
									req.partnerId = PARTNER_ID;
									req.prepayId = PREPAY_ID;
									req.timeStamp = TIME_STAMP;
									req.sign = SIGN;
									mIwxapi.sendReq(req);
								}
							}
						} else {
							String msg = object.optString("return_msg", "微信支付调用返回错误。");
							Toast toast = Toast.makeText(this.activity, msg, Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
				break;
			}
			case 10:
			case 11: {
				this.dialog = new AliResultHandler(this, Looper.getMainLooper());
				if (dataJson == null) {
					break;
				}
				String orderId = dataJson.optString(0, "");
				// FAIL is both the default and the server's refusal marker; any other string is
				// stored as payment info and processed by TaskRunnable mode 7 on a separate
				// thread.
				String paymentStr = dataJson.optString(1, "FAIL");
				if (!paymentStr.equals("FAIL")) {
					MainApp.settings.tradeNo = orderId;
					TaskRunnable appEntry = new TaskRunnable(this, paymentStr, 7);
					new Thread(appEntry).start();
				}
				break;
			}
			// Order history reply: every element must itself be an array of up to 11 fields. A
			// non-array element makes getJSONArray throw, the catch then drops the whole list, and
			// no adapter is set.
			case 7: {
				try {
					ArrayList<BookOrderItem> orderList = new ArrayList<>();

					if (dataJson != null) {
						for (int i = 0; i < dataJson.length(); i++) {
							JSONArray orderInfoArray = dataJson.getJSONArray(i);
							String name = orderInfoArray.optString(0, "");
							String subname = orderInfoArray.optString(1, "");
							String bookface = orderInfoArray.optString(2, "");
							String orderId = orderInfoArray.optString(3, "");
							String startTime = orderInfoArray.optString(4, "");
							String endTime = orderInfoArray.optString(5, "");
							int discount = orderInfoArray.optInt(6, -1);
							int onSale = orderInfoArray.optInt(7, 0);
							int payType = orderInfoArray.optInt(8, 0);
							int bookIndex = orderInfoArray.optInt(9, 0);
							String facePicUrl = orderInfoArray.optString(10, "");

							// An order is kept only if its book's face directory exists or can be
							// created; otherwise it is silently left out of the list.
							String imageDirPath = MainApp.filesPath + "/book" + bookIndex + "/face/";
							File imageDir = new File(imageDirPath);
							if (imageDir.exists() || imageDir.mkdirs()) {
								BookOrderItem item = new BookOrderItem();
								item.bookName = name + " " + subname;
								item.faceImage = bookface;
								item.tradeNo = orderId;
								item.payDate = startTime;
								item.validUntil = endTime;
								// Numeric pay type codes map to labels; for example 99 gives
								// 客服手动生成, and any unlisted code gives 未知.
								if (payType == 0) {
									item.payType = "微信支付";
								} else if (payType == 1) {
									item.payType = "支付宝支付";
								} else if (payType == 2) {
									item.payType = "微信扫码";
								} else if (payType == 3) {
									item.payType = "支付宝扫码";
								} else if (payType == 99) {
									item.payType = "客服手动生成";
								} else if (payType == 101) {
									item.payType = "验证码";
								} else {
									item.payType = "未知";
								}
								item.bookIndex = bookIndex;
								item.faceUrl = facePicUrl;
								orderList.add(item);
							}
						}
					}

					if (orderList.size() > 0) {
						FragmentActivity activity = this.getActivity();
						MultiTypeAdapter2 adapter = new MultiTypeAdapter2(0);
						adapter.items = orderList;
						adapter.inflater = LayoutInflater.from(activity);
						this.orderList.setAdapter(adapter);
						this.orderList.setOnItemClickListener(new UnitItemClickListener(this, 10));
					} else {
						Toast.makeText(this.activity, "您没有任何历史订单。", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both the normal path and a caught exception, so the loading popup
				// closes after any func 7 reply.
				if (loadingPopup != null) {
					loadingPopup.dismiss();
					loadingPopup = null;
				}
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the popup from staying on screen after this fragment's view is
		// gone.
		if (loadingPopup != null) {
			loadingPopup.dismiss();
			loadingPopup = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the bought or not-bought layout on every resume. When bought, the two payment
		// buttons turn INVISIBLE but keep their space, and the scan button is relabelled 打分支持.
		if (MainApp.cachedSettings.expired) {
			this.oldPriceText.setPaintFlags(this.oldPriceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			this.oldPriceText.setText("本书您已购买");
			this.wxBuyButton.setVisibility(View.INVISIBLE);
			this.aliBuyButton.setVisibility(View.INVISIBLE);
			this.codePayButton.setVisibility(View.VISIBLE);
			this.codePayButton.setText("打分支持");
		} else {
			this.oldPriceText.getPaint().setFlags(
					this.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			this.oldPriceText.setText(this.priceText);
			this.wxBuyButton.setVisibility(View.VISIBLE);
			this.aliBuyButton.setVisibility(View.VISIBLE);
			this.codePayButton.setVisibility(View.VISIBLE);
			this.codePayButton.setText("扫码支付");
		}

		// BuyAction codes 0, 1 and 2 go to the WeChat, Alipay and scan buttons in that order,
		// which differs from the click listener modes set in onViewCreated. post queues each one
		// to run later on the UI thread.
		this.wxBuyButton.post(new BuyAction(this, 0));
		this.aliBuyButton.post(new BuyAction(this, 1));
		this.codePayButton.post(new BuyAction(this, 2));
	}
}
