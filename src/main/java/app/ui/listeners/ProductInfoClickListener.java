/*
 * Dispatches clicks on the product info screen by view id, after playing the click sound for every
 * click. The policy row expands or collapses two policy texts and flips its arrow. The license row
 * and the two policy text links each fetch a document through NetworkTask. The product row opens
 * book selection, and the recommend row shares a download link to a WeChat chat. Ids that match no
 * branch get only the sound.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.navigation.NavController;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.settings.productInfo;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.focus.AppHelper;

public final class ProductInfoClickListener implements View.OnClickListener {
    public final productInfo info;

    public ProductInfoClickListener(productInfo info){
        this.info = info;
    }

    @Override
	public final void onClick(View view) {
        info.activity.playClickSound();
        int viewID = view.getId();
        if(viewID == R.id.llPolicy){
            // Only policyText decides whether to collapse; both texts and the arrow are then set
            // together so they stay in step.
            if (info.policyText.getVisibility() == View.VISIBLE && info.policyText.getVisibility() == View.VISIBLE) {
                info.policyText.setVisibility(View.GONE);
                info.secondPolicyText.setVisibility(View.GONE);
                info.policyArrow.setImageResource(R.drawable.ic_arrow_down);
            } else {
                info.policyArrow.setImageResource(R.drawable.ic_arrow_up);
                info.policyText.setVisibility(View.VISIBLE);
                info.secondPolicyText.setVisibility(View.VISIBLE);
            }
        }
        else if (viewID == R.id.llLicense) {
            NetworkTask helper =  new NetworkTask(info.activity);
            // The numeric code is passed as a string with the file name from resources. The two
            // policy links below use the same call with 101 and 108.
            helper.queryHtml(String.valueOf(102),info.getString(R.string.license_file));
        } else if (viewID == R.id.llProduct) {
            // With a bookId of 0 the click does nothing beyond the sound.
            if(MainApp.cachedSettings.bookId != 0){
                NavController navController = info.activity.navController;
                navController.navigate(R.id.id_selectBook);
            }
        } else if (viewID == R.id.llRecommend) {
            // The same MainApp.emptyText value is used as the app id both to create the API and to
            // register it.
            IWXAPI api = WXAPIFactory.createWXAPI(info.activity, MainApp.emptyText,true);
            api.registerApp(MainApp.emptyText);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://share.example/app-download";
            WXMediaMessage msg  = new WXMediaMessage(webpage);
            msg.title = info.getString(R.string.app_name) +"App下载链接";
            msg.description = msg.title;
            // The launcher icon is scaled to 96×96 and encoded as PNG bytes, because the share
            // message carries its thumbnail as a byte array.
            Bitmap thumb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(info.getResources(), R.drawable.ic_launcher_playstore), 96, 96, true);
            msg.thumbData = AppHelper.bitmapToPngBytes(thumb);
            // The token is set to "Share" followed by 8 random characters before the request is
            // sent.
            MainApp.settings.token = "Share"+ AppHelper.randomString(8);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp in milliseconds makes each transaction string distinct. WXSceneSession
            // sends the message to a chat rather than to a public feed.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            api.sendReq(req);
            } else if (viewID == R.id.tvPolicy_1) {
            NetworkTask helper =  new NetworkTask(info.activity);
            helper.queryHtml(String.valueOf(101), info.getString(R.string.policy_file));
        } else if (viewID == R.id.tvPolicy_2) {
            NetworkTask helper =  new NetworkTask(info.activity);
            helper.queryHtml(String.valueOf(108), info.getString(R.string.kids_file));
        }
    }
}
