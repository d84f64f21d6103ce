/*
 * A clickable text span that finishes the activity it was built with when tapped, casting that
 * activity according to kind, and draws its text blue and underlined.
 */
package com.cysaren.xxword.wxapi;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaren.xxword.aliapi.Alifind;

public final class ActivityFinishSpan extends ClickableSpan {

  public final int kind;
  public final Activity activity;

  public ActivityFinishSpan(Activity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View widget) {
    // Kind 0 expects a WXEntryActivity and any other kind expects an Alifind. Passing a different
    // activity type throws ClassCastException on click.
    switch (kind) {
      case 0:
        ((WXEntryActivity) activity).finish();
        break;
      default:
        ((Alifind) activity).finish();
        break;
    }
  }

  @Override
  public final void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    switch (kind) {
      case 0:
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
        break;
      default:
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
        break;
    }
  }
}
