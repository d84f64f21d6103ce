/*
 * Builds one of three agreement dialogs from an HTML string and shows it at a fraction of the
 * sizes stored in MainApp. The constructor picks the layout by kind, fills its scrollable text
 * view with the parsed HTML, puts a square logo before the title and wires the buttons. show()
 * then attaches the inflated view to the dialog's window, so the constructor must finish before
 * show() is called. The kids and license layouts route their agree button through ClickDispatcher
 * with their own codes, while the policy layout has agree and reject buttons handled by
 * DialogButtonListener.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.click.ClickDispatcher;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

public final class AgreementDialog {

    /**
     * Chooses both the layout built in the constructor and the branch taken in show(), and stays
     * fixed for the life of the object.
     */
    public final int kind;

    /**
     * The inflated layout is kept so show() can install it as the window's content.
     */
    public final View view;
    public final Dialog dialog;

    public AgreementDialog(int kind, Context context1, String content) {
        this.kind = kind;
        // Any kind other than 1 (license) and 2 (policy) shows the kids' privacy dialog
        if (kind != 1 && kind != 2) {
            int size;
            dialog = new Dialog(context1, R.style.DialogTools);
            this.view = LayoutInflater.from(context1).inflate(R.layout.dialog_kids, null);

            TextView text = view.findViewById(R.id.tvPolicy);
            // ScrollingMovementMethod lets long agreement text scroll inside the text view rather
            // than being cut off, and the content is parsed as HTML so its markup renders as
            // formatting.
            text.setMovementMethod(ScrollingMovementMethod.getInstance());
            text.setText(Html.fromHtml(content));
            ((Button) view.findViewById(R.id.btAgree)).
                    setOnClickListener(new ClickDispatcher(16, this));
            // The logo is scaled to a square of the App_size_dp28 dimension in pixels;
            // setCompoundDrawables draws a drawable at its current bounds, so without setBounds
            // the icon would have no size.
            size = context1.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
            Drawable drawable = context1.getResources().getDrawable(R.drawable.logo_bar);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            ((TextView)view.findViewById(R.id.tvTitle)).
                    setCompoundDrawables(drawable, null, null, null);
        } else if (kind == 1) {
            int size1;
            this.dialog = new Dialog(context1, R.style.DialogTools);
            this.view = LayoutInflater.from(context1).inflate(R.layout.dialog_license, null);
            size1 = context1.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
            Drawable drawable1 = context1.getResources().getDrawable(R.drawable.logo_bar);
            if (drawable1 != null) {
                drawable1.setBounds(0, 0, size1, size1);
            }
            ((TextView)view.findViewById(R.id.tvTitle)).
                    setCompoundDrawables(drawable1, null, null, null);

            TextView textView = view.findViewById(R.id.tvLicense);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(Html.fromHtml(content));
            ((Button) view.findViewById(R.id.btAgree)).
                    setOnClickListener(new ClickDispatcher(17, this));
        } else {
            this.dialog = new Dialog(context1, R.style.DialogTools);
            this.view = LayoutInflater.from(context1).inflate(R.layout.dialog_policy, null);

            Drawable drawable2 = context1.getResources().getDrawable(R.drawable.logo_bar);
            int size2 = context1.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
            if (drawable2 != null) {
                drawable2.setBounds(0, 0, size2, size2);
            }
            ((TextView)view.findViewById(R.id.tvTitle)).
                    setCompoundDrawables(drawable2, null, null, null);

            // The policy kind is the only one with a reject button: DialogButtonListener action 0
            // only dismisses the dialog, and action 1 dismisses it and exits the app.
            TextView t = view.findViewById(R.id.tvPolicy);
            t.setMovementMethod(ScrollingMovementMethod.getInstance());
            t.setText(Html.fromHtml(content));
            ((Button) view.findViewById(R.id.btAgree)).
                    setOnClickListener(new DialogButtonListener(this, 0));
            ((Button) view.findViewById(R.id.btReject)).
                    setOnClickListener(new DialogButtonListener(this, 1));
        }
    }

    /**
     * Every branch does the same work: it sets the view as window content and sizes the window to
     * 88% of MainApp.counter by 88% of MainApp.reserved, truncated to int (1080 and 2340 give 950
     * by 2059). It then lets the back key cancel the dialog and shows it, or does nothing if the
     * window is null.
     */
    public final void show() {
        // Kind 0 is tested here, while the constructor treats any value other than 1 and 2 as the
        // kids dialog; such values fall to the last branch, which behaves the same.
        if (kind == 0) {
            Dialog shown = this.dialog;
            if (shown != null && shown.getWindow() != null) {
                shown.getWindow().setContentView(view);
                shown.getWindow().setLayout((int) ((double) MainApp.counter * 0.88D),
                        (int) ((double) MainApp.reserved * 0.88D));
                shown.setCancelable(true);
                shown.show();
            }
        } else if (kind == 1) {
            Dialog shown = this.dialog;
            if (shown != null && shown.getWindow() != null) {
                shown.getWindow().setContentView(view);
                shown.getWindow().setLayout((int) ((double) MainApp.counter * 0.88D),
                        (int) ((double) MainApp.reserved * 0.88D));
                shown.setCancelable(true);
                shown.show();
            }
        } else {
            Dialog shown = this.dialog;
            if (shown != null && shown.getWindow() != null) {
                shown.getWindow().setContentView(view);
                shown.getWindow().setLayout((int) ((double) MainApp.counter * 0.88D),
                        (int) ((double) MainApp.reserved * 0.88D));
                shown.setCancelable(true);
                shown.show();
            }
        }
    }
}
