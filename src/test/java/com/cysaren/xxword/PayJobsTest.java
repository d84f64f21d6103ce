/*
 * Robolectric tests that drive the book-101 purchase page through its three payment routes:
 * WeChat, Alipay and the QR-code page. Each test starts the app with AppRun.start, opens the buy
 * page through openBuy, presses one pay button and then polls with AppRun.await until a toast, a
 * label or a field shows the outcome. An order can be created, but MainApp.cachedSettings.expired
 * stays false in every route. MainApp.settings and MainApp.cachedSettings are the shared state the
 * tests read after each step.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.goBuy;
import com.cysaren.xxword.qcode.Qcodepay;
import com.cysaren.xxword.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Purchase: the stand-in takes orders but never reports a payment, so every way ends unpaid and
 * nothing is unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Opens goBuy from its drawer item, then waits until contentTable has rows. The table is
     * filled after the page opens, so checking price or rows before this wait would see an empty
     * table.
     */
    static goBuy openBuy(MainActivity main) throws InterruptedException {
        goBuy page = (goBuy) HomeJobsTest.drawer(main, R.id.menu_activateuse, goBuy.class);
        AppRun.await(() -> page.contentTable.getChildCount() > 0);
        return page;
    }

    @Test
    public void buyPageShowsThePriceAndWechatPayEndsUnpaid() throws Exception {
        MainActivity main = AppRun.start(101);
        goBuy page = openBuy(main);
        assertEquals("￥19.90", ((TextView) page.rootView.findViewById(R.id.tvNewprice)).getText().toString());
        assertEquals("原价：29.90", page.oldPriceText.getText().toString());
        // The page shows four content rows for book 101, and the detail text is checked only by
        // its opening words.
        assertEquals(4, page.contentTable.getChildCount());
        assertTrue(page.detailText.getText().toString().startsWith("示例课本"));

        page.wxBuyButton.performClick();
        AppRun.await(() -> "替身服务器不收款。".equals(ShadowToast.getTextOfLatestToast()));
        // The order number starting with "SI" shows that an order was created, even though no
        // payment followed.
        assertTrue(MainApp.settings.tradeNo.startsWith("SI"));
        assertFalse(MainApp.cachedSettings.expired);

        // Had WeChat reported the payment done, the app asks the server, which has no payment.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // In the WeChat SDK, an errCode of 0 reports a successful payment, so onResp goes on to
        // check the order with the server.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        // The waiting text is set as soon as onResp runs. The failure text arrives only after the
        // server replies, so it needs the await on the next line.
        assertEquals("正在支付，请稍候......", entry.backButton.getText().toString());
        AppRun.await(() -> "支付出现问题，请稍后再试，点击返回。".equals(entry.backButton.getText().toString()));
        assertFalse(MainApp.cachedSettings.expired);

        // The order history lists paid orders only: there are none.
        TabLayout tabs = page.rootView.findViewById(R.id.tbLayout);
        // Tab index 1 is the order-history tab. Selecting it makes orderList visible, and an empty
        // history is reported by a toast.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, page.orderList.getVisibility());
        AppRun.await(() -> "您没有任何历史订单。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alipayOrderIsRefusedAndNothingOpens() throws Exception {
        MainActivity main = AppRun.start(101);
        goBuy page = openBuy(main);
        page.aliBuyButton.performClick();
        // A non-null page.dialog marks the refused Alipay order as handled. Only after that is it
        // meaningful to check that no activity was started.
        AppRun.await(() -> page.dialog != null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(MainApp.cachedSettings.expired);
    }

    @Test
    public void qrPayShowsNoPaymentAfterConfirm() throws Exception {
        MainActivity main = AppRun.start(101);
        goBuy page = openBuy(main);
        assertEquals("扫码支付", page.codePayButton.getText().toString());
        page.codePayButton.performClick();
        Intent toPay = shadowOf(main).getNextStartedActivity();
        assertEquals(Qcodepay.class.getName(), toPay.getComponent().getClassName());
        // The sale price travels as a string in cents, so ￥19.90 becomes "1990".
        assertEquals("1990", toPay.getStringExtra("saleprice"));

        // Robolectric only records the started intent, so the test builds Qcodepay itself from
        // that captured intent.
        Qcodepay pay = Robolectric.buildActivity(Qcodepay.class, toPay).setup().get();
        // Both code requests are answered: orders taken, no code to pay with.
        AppRun.await(() -> pay.weixinCode != null && pay.aliCode != null);
        assertEquals("正在生成付款码", pay.wxText.getText().toString());
        assertEquals(View.INVISIBLE, pay.wxImage.getVisibility());
        pay.completeWx.performClick();
        AppRun.await(() -> "支付出现问题，请稍后再试，点击返回。".equals(pay.completeWx.getText().toString()));
        pay.completeAli.performClick();
        AppRun.await(() -> "支付出现问题，请稍后再试，点击返回。".equals(pay.completeAli.getText().toString()));
        assertFalse(pay.isPaySuccess);
        assertFalse(MainApp.cachedSettings.expired);
        // Back asks before leaving an unconfirmed payment.
        pay.onBackPressed();
        // With isPaySuccess false, back does not finish the activity.
        assertFalse(pay.isFinishing());
    }
}
