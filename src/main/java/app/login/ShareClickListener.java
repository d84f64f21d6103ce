/*
 * Click handler that shares a recommendation web page to a WeChat chat through the SDK. It
 * registers the API and builds a page message with a title, a description naming the app and a
 * 96x96 PNG thumbnail made from the launcher icon. It then records a fresh token in settings and
 * sends the request.
 */
package app.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.login.ContactUs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.focus.AppHelper;

public final class ShareClickListener implements View.OnClickListener {
    public ShareClickListener(ContactUs owner){
        this.activity = owner;
    }

    public final ContactUs activity;
    @Override
    public void onClick(View v) {
        final ContactUs act = this.activity;
        final IWXAPI api = WXAPIFactory.createWXAPI(act.activity, MainApp.emptyText, true);
        api.registerApp(MainApp.emptyText);
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "https://app.example/s/share";
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "App推荐";
        msg.description = "推荐使用" + act.getString(R.string.app_name);
        Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher_playstore);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
      
        msg.thumbData = AppHelper.bitmapToPngBytes(thumbBmp);
        // The token is "Share" plus 8 random characters, replaced on every click.
        MainApp.settings.token = "Share" + AppHelper.randomString(8);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps transaction ids distinct between clicks.
        req.transaction = "webpage" + System.currentTimeMillis();
        // Scene 0 is the SDK's session scene, a chat share rather than a timeline post.
        req.scene = 0;
        req.message = msg;
        api.sendReq(req);
    }
}
