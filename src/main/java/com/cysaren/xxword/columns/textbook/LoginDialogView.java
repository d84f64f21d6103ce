/*
 * Combines several unrelated roles in one class, picked by the constructor and recorded in kind: a
 * video-download callback (0), the login and consent dialog (1), a font-request description
 * printed by toString (2), an OpenID connection holder (3), and a circular-reveal drawing helper
 * (4). The five Object fields carry different types per role, and each method casts them back to
 * the types its matching constructor stored, so methods must be called on an instance of the right
 * kind. For the reveal role, updatePosition stores the reveal, isIdle and drawContent read it, and
 * copyState hands out a copy with a real radius.
 */
package com.cysaren.xxword.columns.textbook;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.StringCallback;

import app.focus.ActivityErrorHandler;
import app.login.DismissClickListener;
import app.login.LoginChoiceListener;
import app.util.MiscHelper;
import openid.Api;
import openid.Proxy;
import openidservice.OpenIdConnection;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.math.MathUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

// Shared holder for several roles; the constructor used sets {@code kind}, which decides what the fields hold.
public final class LoginDialogView implements StringCallback {
    /**
     * Set once by each constructor; toString checks it to decide between the font-request text and
     * the default Object string.
     */
    public final int kind;

    /**
     * Untyped slots whose meaning changes with kind; for the reveal role, host is the delegate
     * that draws, anchor the same object as a View, extra the scrim Paint, state the current
     * RevealInfo or null, and overlay an optional centered Drawable.
     */
    public Object host;
    public Object anchor;
    public Object extra;
    public Object state;
    public Object overlay;

    public LoginDialogView() {
        this.kind = 3;
        this.host = null;
        this.anchor = null;
        this.extra = null;
        this.state = new Object();
        this.overlay = new OpenIdConnection(this);
    }

    @Override
    public void onResult(String result) {
        View textView = (TextView) host;
        textView.setVisibility(View.VISIBLE);
        String fileName = (String) anchor;
        if (!result.equals(fileName)) {
            String log = "Download error: " + result;
            Toast.makeText((Context) extra, log, Toast.LENGTH_LONG).show();
            return;
        }
        // Even a matching result only starts playback when the file is really on disk; otherwise
        // nothing more happens.
        if (MiscHelper.fileExists(fileName)) {
            CustomVideoView videoView = (CustomVideoView) state;
            videoView.setVideoPath(fileName);
            textView.setVisibility(View.VISIBLE);

            videoView.setOnCompletionListener(new com.cysaren.xxword.columns.CompletionHandler(14, this));

            videoView.setOnPreparedListener(new com.cysaren.xxword.columns.SwitchPreparedListener(11, this));
        }
    }

    /**
     * Download role: keeps the status text, the expected file path, the Context for toasts, the
     * player and the sound-wave image for the listeners registered in onResult.
     */
    public LoginDialogView(TextView phoneDialog, String name, Context context, CustomVideoView videoView, ImageView soundWaveView) {
        this.kind = 0;
        this.host = phoneDialog;
        this.anchor = name;
        this.extra = context;
        this.state = videoView;
        this.overlay = soundWaveView;
    }
    /**
     * Builds the login dialog but does not show it; showDialog must be called afterwards. When z
     * is true the agreement checkbox is hidden, and z is passed to both login listeners and the
     * cancel listener.
     */
    public LoginDialogView(Context context, String str, boolean z) {
        this.kind = 1;
        this.extra = context;
        this.anchor = new Dialog(context, R.style.DialogTools);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        this.state = inflate;
        RadioGroup rgLogintype = (RadioGroup) inflate.findViewById(R.id.rgLogintype);
        this.overlay = rgLogintype;

        CheckBox cbAgree = (CheckBox) inflate.findViewById(R.id.cbAgree);

        ((TextView) inflate.findViewById(R.id.tvWelcome)).setText("欢迎使用" + context.getString(R.string.app_name) + "。");
        TextView tvPolicy = (TextView) inflate.findViewById(R.id.tvPolicy);
        tvPolicy.getPaint().setAntiAlias(true);
        String policyText = "您可以阅读完整版用户协议和隐私政策。";
        SpannableString policySpan = new SpannableString(policyText);
        // Offsets 8 to 12 cover the four characters of "用户协议" and 13 to 17 the four of "隐私政策", so
        // both phrases are bolded and made clickable with separate LinkClickSpan ids.
        policySpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 8, 12, 33);
        policySpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 13, 17, 33);
        policySpan.setSpan(new com.cysaren.xxword.utilitis.LinkClickSpan(1, 1, this), 8, 12, 33);
        policySpan.setSpan(new com.cysaren.xxword.utilitis.LinkClickSpan(2, 1, this), 13, 17, 33);
        tvPolicy.setText(policySpan);
        // LinkLinkMovementMethod is what lets the spans receive taps; the transparent highlight
        // stops a colored box from flashing behind a tapped link.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        TextView tvKids = (TextView) inflate.findViewById(R.id.tvKids);
        tvKids.getPaint().setAntiAlias(true);
        String kidsText = "更多儿童信息保护的内容，详见儿童隐私保护指引。";
        SpannableString kidsSpan = new SpannableString(kidsText);
        // Offsets 14 to 22 cover exactly the eight characters of "儿童隐私保护指引" at the end of the
        // sentence, before the final full stop.
        kidsSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 14, 22, 33);
        kidsSpan.setSpan(new com.cysaren.xxword.utilitis.LinkClickSpan(3, 1, this), 14, 22, 33);
        tvKids.setText(kidsSpan);
        tvKids.setMovementMethod(LinkMovementMethod.getInstance());
        tvKids.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        ((Button) inflate.findViewById(R.id.btLogin)).setOnClickListener(new LoginChoiceListener(this, z, cbAgree, context, 0));
        Button btCancel = (Button) inflate.findViewById(R.id.btCancel);
        btCancel.setText("取消");
        btCancel.setOnClickListener(new DismissClickListener(this, z));
        ((TextView) inflate.findViewById(R.id.tvInfo)).setText(str);
        TextView tvCodeLogin = (TextView) inflate.findViewById(R.id.tvCodeLogin);
        this.host = tvCodeLogin;
        // The code-login link starts invisible and is kept in host so other code can reveal it
        // later.
        tvCodeLogin.setVisibility(View.INVISIBLE);
        tvCodeLogin.setOnClickListener(new LoginChoiceListener(this, z, cbAgree, context, 1));
        rgLogintype.setOnCheckedChangeListener(new com.cysaren.xxword.columns.diandu2.ModeCheckListener(1, this));
        if (z) {
            cbAgree.setVisibility(View.GONE);
        } else {
            cbAgree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveal role: owner must be both a CircularRevealHelper.Delegate and a ViewGroup, since it is
     * cast to both.
     */
    public LoginDialogView(CircularRevealHelper.Delegate owner) {
        this.kind = 4;
        this.host = (ViewGroup) owner;
        View view = (View) owner;
        this.anchor = view;
        // ViewGroups skip their own drawing by default; clearing this flag lets drawContent run
        // for the owner.
        view.setWillNotDraw(false);
        new android.graphics.Path();
        new android.graphics.Paint(7);
        Paint paint = new android.graphics.Paint(1);
        this.extra = paint;
        // Color 0 has alpha 0, so drawContent skips the scrim rectangle until setPaintColor
        // supplies a visible color.
        paint.setColor(0);
    }
    public LoginDialogView(String name, String tsid, String token, List certs) {
        this.kind = 2;
        this.anchor = name;
        this.host = tsid;
        this.extra = token;
        // Calling getClass throws a NullPointerException when certs is null, so construction fails
        // before a null list can be stored.
        certs.getClass();
        this.state = certs;
        // Identifier built from the three strings joined by dashes, e.g. "a", "b", "c" gives
        // "a-b-c".
        this.overlay = new StringBuilder(name).append("-").append(tsid).append("-").append(token).toString();
    }

    /**
     * Reports true only when the delegate is opaque and there is either no reveal or one already
     * stored as unbounded.
     */
    public boolean isIdle() {
        if (!((CircularRevealHelper.Delegate) host).actualIsOpaque()) {
            return false;
        }
        return state == null || ((CircularRevealWidget.RevealInfo) state).radius == Float.MAX_VALUE;
    }

    // Reads the OUID from the OpenID service; the caller is identified by package name and SHA1 of its signing certificate.
    public String fetchOuid(Context context) throws RemoteException {
        PackageInfo pInfo;
        Signature[] signatures;
        // Both identity values are filled lazily and cached in the fields; an empty package name
        // falls back to the app's own package.
        if (TextUtils.isEmpty((String) anchor)) {
            anchor = context.getPackageName();
        }
        if (TextUtils.isEmpty((String) extra)) {
            String signature = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo((String) anchor, PackageManager.GET_SIGNATURES);
                signatures = pInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                signatures = null;
            }
            // Only the first signing certificate is hashed; if the lookup fails, signature stays
            // null and the next call tries again because extra is still empty.
            if (signatures != null && signatures.length > 0) {
                byte[] byteArray = signatures[0].toByteArray();
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    if (md != null) {
                        byte[] digest = md.digest(byteArray);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : digest) {
                            // OR-ing 0x100 forces three hex digits so substring keeps exactly two,
                            // with a leading zero: byte 0x0A gives "10a", then "0a".
                            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                        }
                        signature = sb.toString();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            extra = signature;
        }
        Api api = (Api) host;
        String pkgName = (String) anchor;
        String signature = (String) extra;
        Proxy proxy = (Proxy) api;
        proxy.getClass();
        // Both parcels are always recycled in the finally block, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String ouid;
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(pkgName);
            data.writeString(signature);
            data.writeString("OUID");
            proxy.remote.transact(0x00000001, data, reply, 0x00000000);
            // readException rethrows any exception the remote side wrote into the reply before the
            // string is read.
            reply.readException();
            ouid = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        // A null or empty reply is normalized to "", so callers never get null.
        return TextUtils.isEmpty(ouid) ? "" : ouid;
    }

    public void drawContent(Canvas canvas) {
        // A missing reveal and an unbounded one are both treated as fully revealed.
        boolean empty = (state == null) || (((CircularRevealWidget.RevealInfo)this.state).radius == Float.MAX_VALUE);
        Paint paint = (Paint) this.extra;
        CircularRevealHelper.Delegate host2 = (CircularRevealHelper.Delegate) this.host;
        View owner = (View) this.anchor;
        if (empty) {
            host2.actualDraw(canvas);
            // The scrim rectangle covering the whole view is drawn only when the paint color has a
            // nonzero alpha.
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, owner.getWidth(), owner.getHeight(), paint);
            }
        } else {
            host2.actualDraw(canvas);
            if (Color.alpha(paint.getColor()) != 0) {
                canvas.drawRect(0.0f, 0.0f, owner.getWidth(), owner.getHeight(), paint);
            }
        }
        Drawable drawable = (Drawable) this.overlay;
        if (drawable != null && this.state != null) {
            Rect bounds = drawable.getBounds();
            // Centers the overlay on the reveal center: a 40 by 40 drawable with center (100, 150)
            // is translated by (80, 130), then the canvas is translated back so later drawing is
            // unaffected.
            float dx = ((CircularRevealWidget.RevealInfo) this.state).centerX - (bounds.width() / 2.0f);
            float dy = ((CircularRevealWidget.RevealInfo) this.state).centerY - (bounds.height() / 2.0f);
            canvas.translate(dx, dy);
            ((Drawable) this.overlay).draw(canvas);
            canvas.translate(-dx, -dy);
        }
    }

    /**
     * Changes the scrim color and redraws the owner so the new color shows at once.
     */
    public void setPaintColor(int color) {
        ((Paint) extra).setColor(color);
        ((View) anchor).invalidate();
    }

    @Override
    public String toString() {
        // Only the font-request role produces the custom description; other kinds use the Object
        // default.
        if (this.kind != 2) {
            return super.toString();
        }
        StringBuilder mCertificatesEntry = new StringBuilder();
        mCertificatesEntry.append("FontRequest {mProviderAuthority: " + this.anchor
                + ", mProviderPackage: " + this.host
                + ", mQuery: " + this.extra + ", mCertificates:");
        // state is a list of certificate sets; each set is printed in brackets, each certificate
        // as a quoted Base64 string.
        for (int i = 0; i < ((List) state).size(); i++) {
            mCertificatesEntry.append(" [");
            List set = (List) ((List) state).get(i);
            for (int j = 0; j < set.size(); j++) {
                mCertificatesEntry.append(" \"");
                mCertificatesEntry.append(Base64.encodeToString((byte[]) set.get(j), 0));
                mCertificatesEntry.append("\"");
            }
            mCertificatesEntry.append(" ]");
        }
        mCertificatesEntry.append("}");
        int rawResId = 0;
        // The array id shown is always 0 here.
        mCertificatesEntry.append("mCertificatesArray: " + rawResId);
        return mCertificatesEntry.toString();
    }
    /**
     * Shows the dialog built by the login constructor, 90 percent of MainApp.counter wide and as
     * tall as its content.
     */
    public void showDialog() {
        Dialog dialog = (Dialog) anchor;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView((View) state);
            dialog.getWindow().setLayout((int) (MainApp.counter * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so the back key does not close it and the dialog's own buttons must
            // be used.
            dialog.setCancelable(false);
            dialog.getWindow().setDimAmount(0.7f);
            dialog.show();
        }
    }

    /**
     * A null argument clears the reveal; otherwise values are copied into the existing RevealInfo
     * when one exists, so the caller's object is never kept.
     */
    public void updatePosition(CircularRevealWidget.RevealInfo rect) {
        View view = (View) anchor;
        if (rect == null) {
            state = null;
        } else {
            if (state == null) {
                state = new CircularRevealWidget.RevealInfo(rect);
            } else {
                CircularRevealWidget.RevealInfo p = (CircularRevealWidget.RevealInfo) state;
                float x = rect.centerX;
                float y = rect.centerY;
                float radius = rect.radius;
                p.centerX = x;
                p.centerY = y;
                p.radius = radius;
            }
            // A radius reaching the farthest corner is stored as "unbounded".
            if (rect.radius + 0.0001f >= MathUtils.distanceToFurthestCorner(rect.centerX, rect.centerY, 0, 0, view.getWidth(), view.getHeight())) {
                CircularRevealWidget.RevealInfo maxRect = (CircularRevealWidget.RevealInfo) state;
                maxRect.radius = Float.MAX_VALUE;
            }
        }
        view.invalidate();
    }

    /**
     * Replaces the centered Drawable; null stops drawContent from drawing an overlay.
     */
    public void setOverlay(Drawable overlay) {
        this.overlay = overlay;
        ((View) anchor).invalidate();
    }

    /**
     * Returns a fresh copy, so callers cannot change the stored reveal; an unbounded radius is
     * turned back into the distance to the farthest corner of the current view size.
     */
    public CircularRevealWidget.RevealInfo copyState() {
        if (state == null) {
            return null;
        }
        CircularRevealWidget.RevealInfo rect = new CircularRevealWidget.RevealInfo((CircularRevealWidget.RevealInfo) state);
        if (rect.radius == Float.MAX_VALUE) {
            rect.radius = MathUtils.distanceToFurthestCorner(rect.centerX, rect.centerY, 0, 0, ((View) anchor).getWidth(), ((View) anchor).getHeight());
        }
        return rect;
    }
}
