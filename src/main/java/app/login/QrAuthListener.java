/*
 * Receives QR-login callbacks for a WechatLoginDialog and writes the results into it. When auth
 * finishes, it stores the error code and auth code on the dialog and dismisses it. When a QR image
 * arrives, it decodes the image, overlays the app icon, stores the result as the dialog's qrBitmap
 * and posts a main-looper update.
 */
package app.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.UiActionRunnable;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import app.focus.AppHelper;

public final class QrAuthListener implements OAuthListener {
    public final WechatLoginDialog owner;
    public QrAuthListener(WechatLoginDialog init){
        this.owner = init;
    }
	@Override
	public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        owner.authErr = errCode;
        owner.authState = authCode;
        owner.dialog.dismiss();
	}
	@Override
	public void onAuthGotQrcode(String qr, byte[] image) {
        if (image == null) {
            return;
        }
        Bitmap raw;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            raw = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
        } catch (Exception e) {
            Toast.makeText(owner.context, "二维码解码失败。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (raw == null) {
            Toast.makeText(owner.context, "二维码解码失败。", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap logo = AppHelper.createIconBitmap(owner.context, R.drawable.ic_wechatg, 400, 400, true);
        owner.qrBitmap = AppHelper.overlayLogo(raw, logo);
        // Both sources are recycled right after overlaying, so overlayLogo must return a new
        // bitmap that does not share their pixels.
        raw.recycle();
        logo.recycle();
        new Handler(owner.context.getMainLooper()).post(new UiActionRunnable(1,this));
	}
	@Override
	public void onQrcodeScanned() {
        Toast.makeText(owner.context, "请同意微信授权。", Toast.LENGTH_SHORT).show();	
	}
}
