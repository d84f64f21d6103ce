/*
 * Clickable link span whose kind picks the owner it serves. Kind 0 casts owner to
 * PrivacyTipsDialog and uses its SplashActivity host, and any other kind casts it to
 * LoginDialogView and uses its extra as a Context. A click with action 1, 2 or 3 sends
 * NetworkTask.queryHtml the matching id and string resource, with callback index 0, 1 or 2.
 * updateDrawState gives the span the link color with an underline.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;

public final class LinkClickSpan extends ClickableSpan {
    /**
     * action selects which request a click sends, and values outside 1 to 3 make a click do
     * nothing. owner must match kind, or the casts fail with ClassCastException.
     */
    public final int action, kind;
    public final Object owner;
    public LinkClickSpan(int action, int kind, Object owner) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.action = action;
    }


    @Override
    public final void onClick(View view) {
        switch (kind){
            case 0:
                // The span passes itself to the callback, with 0, 1 or 2 telling which request the
                // callback answers.
                PrivacyTipsDialog tips = (PrivacyTipsDialog) owner;
                if (action == 1) {
                    NetworkTask client = new NetworkTask(new PrivacyTipsLinkCallback(this,0));
                    client.queryHtml((String.valueOf(102)), ((SplashActivity) tips.host).getString(R.string.license_file));
                } else if (action == 2) {
                    NetworkTask client = new NetworkTask(new PrivacyTipsLinkCallback(this,1));
                    client.queryHtml((String.valueOf(101)), ((SplashActivity) tips.host).getString(R.string.policy_file));
                } else if (action == 3) {
                    NetworkTask client = new NetworkTask(new PrivacyTipsLinkCallback(this,2));
                    client.queryHtml(String.valueOf(108), ((SplashActivity) tips.host).getString(R.string.kids_file));
                }
                break;
            default:
                // Every kind other than 0 lands here, using the app.login ServerResponseCallback
                // instead of PrivacyTipsLinkCallback.
                com.cysaren.xxword.columns.textbook.LoginDialogView loginView = (com.cysaren.xxword.columns.textbook.LoginDialogView) owner;
                if (action == 1) {
                    new NetworkTask(new app.login.ServerResponseCallback(this,0)).queryHtml(String.valueOf(102), ((Context) loginView.extra).getString(R.string.license_file));
                } else if (action == 2) {
                    new NetworkTask(new app.login.ServerResponseCallback(this,1)).queryHtml(String.valueOf(101), ((Context) loginView.extra).getString(R.string.policy_file));
                } else if (action == 3) {
                    new NetworkTask(new app.login.ServerResponseCallback(this,2)).queryHtml(String.valueOf(108), ((Context) loginView.extra).getString(R.string.kids_file));
                }
                break;
        }
    }


    @Override
    public final void updateDrawState(TextPaint ds) {
        switch (kind) {
            case 0:
                // super applies the default link styling first, and the color and underline are
                // then set over it.
                super.updateDrawState(ds);
                ds.setColor(((SplashActivity) ((PrivacyTipsDialog) owner).host).getResources().getColor(R.color.colorLink));
                ds.setUnderlineText(true);
                break;
            default:
                super.updateDrawState(ds);
                ds.setColor(((Context) ((com.cysaren.xxword.columns.textbook.LoginDialogView) owner).extra).getResources().getColor(R.color.colorLink));
                ds.setUnderlineText(true);
                break;
        }
    }
}
