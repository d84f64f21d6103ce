/*
 * Builds a modal message dialog whose layout is chosen by a mode code, then reports which button
 * closed it through a callback. The constructor inflates the view, wires all three buttons to this
 * object and sets visibility and labels per mode. Show must be called afterwards to attach the
 * view and display it. onClick maps the pressed button to a result code, dismisses the dialog, and
 * passes that code, the mode code and the edit text to the listener.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;

public class InforDialog implements View.OnClickListener {

    private OnInfodlgListener m_dlgListener;
    private Dialog m_Dialog;
    private View m_View;
    private EditText m_Edit;
    /**
     * Mode code from the constructor; it selects the layout variant and is returned unchanged as
     * req in onResult, so one listener can tell several dialogs apart.
     */
    private int m_Req;

    public interface OnInfodlgListener {
        /**
         * result is 1 for OK, 0 for Cancel and 2 for Close; text is the input field's content,
         * read even when that field is hidden.
         */
        void onResult(int result, int req, String text);
    }

    public InforDialog(Context context, String strMsg, String strTitle,
                       int reSult, OnInfodlgListener listener) {
        this.m_dlgListener = listener;
        this.m_Req = reSult;
        this.m_Dialog = new Dialog(context, R.style.DialogTools);

        LayoutInflater inflater = LayoutInflater.from(context);
        m_View = inflater.inflate(R.layout.dialog_infor, null);

        TextView tvDetail = m_View.findViewById(R.id.tvDetail);
        TextView tvTitle = m_View.findViewById(R.id.tvTitle);


        m_Edit = m_View.findViewById(R.id.edText);


        Button btOK = m_View.findViewById(R.id.btOK);
        Button btCancel = m_View.findViewById(R.id.btCancel);
        Button btClose = m_View.findViewById(R.id.btClose);
        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btClose.setOnClickListener(this);
        btClose.setText("关闭");

        // The message is parsed as HTML, so markup in strMsg is rendered rather than shown as
        // literal text.
        tvDetail.setText(Html.fromHtml(strMsg));
        tvTitle.setText(strTitle);

        // Only mode 3 keeps the input field; every other mode hides it and keeps the detail text
        // unless a branch below hides that too.
        if (reSult == 3) {
            tvDetail.setVisibility(View.GONE);
            m_Edit.setHint("请输入新的昵称");
        } else {
            m_Edit.setVisibility(View.GONE);
        }

        if (reSult == 4) {//拍照
            // Mode 4 shows the image stored as headimg.png in MainApp.filesPath above the title,
            // sized to a square of the 144dp dimension.
            Drawable drawable = new BitmapDrawable(context.getResources(), android.graphics.BitmapFactory.decodeFile(MainApp.filesPath + "/headimg.png"));
            int size = context.getResources().getDimensionPixelSize(R.dimen.App_size_dp144);
            drawable.setBounds(0, 0, size, size);
            tvTitle.setCompoundDrawables(null, drawable, null, null);
            tvDetail.setVisibility(View.GONE);

            btOK.setText("拍照");
            btCancel.setText("相册");
        } else if (reSult == 11) {//拍照
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_text);
            drawable.setBounds(0, 0, 300, 400);
            tvTitle.setCompoundDrawables(null, drawable, null, null);
            tvDetail.setVisibility(View.GONE);

            btOK.setText("拍照");
            btCancel.setText("相册");
        } else if (reSult == 5) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.hechi_logo);
            int size = context.getResources().getDimensionPixelSize(R.dimen.App_size_dp28);
            if (null != drawable) {
                drawable.setBounds(0, 0, size, size);
            }

            tvTitle.setCompoundDrawables(drawable, null, null, null);
            // Mode 5 leaves only the Close button, and the detail text scrolls so long messages
            // stay readable.
            btOK.setVisibility(View.GONE);
            btCancel.setVisibility(View.GONE);

            tvDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            btOK.setText("确认");
            btCancel.setText("取消");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId(), iType;
        if (id == R.id.btOK) {
            iType = 1;
        } else if (id == R.id.btCancel) {
            iType = 0;
        } else {
            iType = 2;
        }

        // The dialog is dismissed before the listener runs, so the callback always sees it already
        // closed.
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
        }

        if (m_dlgListener != null) {
            m_dlgListener.onResult(iType, m_Req, m_Edit.getText().toString());
        }
    }

    /**
     * 显示本对话框.
     *
     **/
    public void Show() {
        // Without a window nothing can be shown, so the call returns silently.
        if (null == m_Dialog || null == m_Dialog.getWindow()) {
            return;
        }

        Window window = m_Dialog.getWindow();

        // 设置对话框大小：
        window.setContentView(m_View);
        // Width is 88 percent of MainApp.counter truncated to int; for example, 1080 gives 950.
        // Height follows the content.
        m_Dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A back-key cancel closes the dialog without going through onClick, so the listener
        // receives no result in that case.
        m_Dialog.setCancelable(true);
        // 显示对话框：
        m_Dialog.show();
    }
}
