/*
 * Holds the state for a privacy tips dialog, with fields typed Object so that two constructors can
 * store different things in them. The TranslateFragment constructor only stores its arguments. The
 * SplashActivity constructor builds the dialog: it inflates the tips layout, fills in the welcome
 * and info text, and makes the agreement, policy and children's guide phrases bold link spans. It
 * wires the agree and reject buttons to DialogDismissListener with actions 0 and 1, so code
 * reading the fields must cast them to what the chosen constructor stored.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import pelvatro.SplashCallbacks;
import translate.ui.TranslateRecord;

public final class PrivacyTipsDialog {
    /**
     * Unlike the other fields it is not final; the splash constructor sets it to 0.
     */
    public int kind;
    /**
     * In the splash form, host is the activity, owner the callbacks, view the inflated layout and
     * dialog the Dialog; in the translate form they hold the detail string, the fragment, the text
     * and the record.
     */
    public final Object host;
    public final Object owner;
    public final Object view;
    public final Object dialog;

    public PrivacyTipsDialog(TranslateFragment fragment, TranslateRecord record, String text, int kind, String detail) {
        this.owner = fragment;
        this.dialog = record;
        this.view = text;
        this.kind = kind;
        this.host = detail;
    }

    public PrivacyTipsDialog(SplashActivity activity, String info, SplashCallbacks callbacks) {
        this.host = activity;
        this.owner = callbacks;
        this.kind = 0;
        this.dialog = new Dialog(activity, R.style.DialogTools);
        this.view = LayoutInflater.from(activity).inflate(R.layout.dialog_tips, null);
        ((TextView)((View)this.view).findViewById(R.id.tvWelcome)).setText("欢迎使用" + activity.getString(R.string.app_name) + "。");
        TextView policyView = ((TextView)((View)this.view).findViewById(R.id.tvPolicy));
        policyView.getPaint().setAntiAlias(true);
        SpannableString policyText = new SpannableString("您可以阅读完整版用户协议和隐私政策。");
        // Style 1 is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; offsets 8 to 12 cover
        // 用户协议 (user agreement) and 13 to 17 cover 隐私政策 (privacy policy), so editing the sentence
        // means updating these indices.
        policyText.setSpan(new StyleSpan(1), 8, 12, 33);
        policyText.setSpan(new StyleSpan(1), 13, 17, 33);
        // LinkClickSpan codes 1 and 2 tell the two links apart and sit on the same ranges as the
        // bold spans.
        policyText.setSpan(new LinkClickSpan(1, 0, this), 8, 12, 33);
        policyText.setSpan(new LinkClickSpan(2, 0, this), 13, 17, 33);
        policyView.setText(policyText);
        // LinkMovementMethod routes taps in a TextView to clickable spans, and the transparent
        // highlight colour hides the tap highlight.
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
        policyView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        TextView kidsView = ((TextView)((View)this.view).findViewById(R.id.tvKids));
        kidsView.getPaint().setAntiAlias(true);
        SpannableString kidsText = new SpannableString("更多儿童信息保护的内容，详见儿童隐私保护指引。");
        // Offsets 14 to 22 cover 儿童隐私保护指引 (children's privacy guide), ending just before the final
        // full stop, and the link code here is 3.
        kidsText.setSpan(new StyleSpan(1), 14, 22, 33);
        kidsText.setSpan(new LinkClickSpan(3, 0, this), 14, 22, 33);
        kidsView.setText(kidsText);
        kidsView.setMovementMethod(LinkMovementMethod.getInstance());
        kidsView.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        ((Button)((View)this.view).findViewById(R.id.btAgree)).setOnClickListener(new DialogDismissListener(this, 0));
        ((Button)((View)this.view).findViewById(R.id.btReject)).setOnClickListener(new DialogDismissListener(this, 1));
        ((TextView)((View)this.view).findViewById(R.id.tvInfo)).setText(info);
        ((Dialog)this.dialog).setOnDismissListener(new ReleaseOnDismissListener(9, this));
    }
}
