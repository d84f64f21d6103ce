/*
 * Builds a non-cancelable dialog that shows a QR code for scan-to-login. The constructor inflates
 * the layout, starts the QR auth at once with a QrAuthListener bound to this object, and wires the
 * close button and dismiss listener. show() then attaches the content and displays the dialog. The
 * listener fills qrBitmap, authState and authErr, so these fields change from the auth callbacks.
 */
package app.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import app.click.ClickDispatcher;

public final class WechatLoginDialog {
    public final Dialog dialog;
    public final Context context;
    public final View contentView;
    public Bitmap qrBitmap;
    public final OAuthResultCallback listener;
    /**
     * Stays NormalErr unless onAuthFinish arrives, so a dismiss before auth finishes still reads
     * as an error.
     */
    public OAuthErrCode authErr = OAuthErrCode.WechatAuth_Err_NormalErr;
	public final IDiffDevOAuth oauth;

    public final ProgressBar progressBar;
    public final TextView titleView; 
    public final ImageView qrImageView;
    public String authState;
    
    public WechatLoginDialog(Context context, String nonce, String timestamp, String signature, OAuthResultCallback listener) {
        this.context=context;
        this.listener = listener;
        dialog = new Dialog(context, R.style.DialogTools);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_code, null);
       
        progressBar =contentView.findViewById(R.id.pbCode);
        titleView = contentView.findViewById(R.id.tvTitle);
        qrImageView = contentView.findViewById(R.id.ivQRCode);
        authState = "";
        oauth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Auth starts in the constructor, so callbacks can arrive before show() is called.
        oauth.auth(MainApp.emptyText, "snsapi_userinfo", nonce, timestamp, signature, new QrAuthListener(this));
        Button btnClose = contentView.findViewById(R.id.btClose);
        btnClose.setOnClickListener(new ClickDispatcher(24,this));
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText("正在生成二维码...");
        dialog.setOnDismissListener(new ReleaseOnDismissListener(10,this));
    }
    
    public void show() {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView(contentView);

            // Width is 90% of MainApp.counter, truncated: 1080 gives 972. Height wraps the
            // content.
            dialog.getWindow().setLayout((int) (MainApp.counter * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so back presses and outside taps do not close it; the close button
            // or a finished auth does.
            dialog.setCancelable(false);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
        }
    }
}
