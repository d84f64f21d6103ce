/*
 * Builds a non-cancelable update prompt with an HTML body, an update button and an optional cancel
 * button. Either button dismisses the dialog and reports the choice through the owner's
 * refreshOwnerAct: true for update, false for cancel. The constructor only prepares the dialog;
 * Show sizes the window and displays it.
 */
package com.cysaren.xxword.utilitis;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;

public class UpdateDialog
{
    private View m_View;
    private Dialog m_Dialog;
    private SplashActivity.Dialoglisten act_Owner;

    public UpdateDialog(Context ctx, String strContent,int state,SplashActivity.Dialoglisten owner)
    {
        m_View= LayoutInflater.from(ctx).inflate(R.layout.dialog_update, null);
        m_Dialog = new Dialog(ctx, R.style.DialogTools);

        ((TextView)m_View.findViewById(R.id.tvDetail)).setText(Html.fromHtml(strContent));
        Button okbt=m_View.findViewById(R.id.btOK);
        Button canbt=m_View.findViewById(R.id.btCancel);
        // With state 2, update is the only way to close the dialog, because Show also turns off
        // cancel by the back key.
        if (state==2)
        {
            canbt.setVisibility(View.GONE);
        }
        okbt.setText("更新");
        canbt.setText("取消");

        act_Owner=owner;
        okbt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Because of this check, a second tap after dismissal does not report the choice
                // again.
                if (m_Dialog != null && m_Dialog.isShowing())
                {
                    m_Dialog.dismiss();
                    act_Owner.refreshOwnerAct(true);
                }
            }
        });
        canbt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_Dialog != null && m_Dialog.isShowing())
                {
                    m_Dialog.dismiss();
                    act_Owner.refreshOwnerAct(false);
                }
            }
        });

        TextView tvCompany=m_View.findViewById(R.id.tvCompany);
        tvCompany.setText("示例工作室");
        TextView tvright=m_View.findViewById(R.id.tvCopyright);
        tvright.setText("CopyRight© 2019-2020 京ICP备00000000号");
    }

    public void Show()
    {
        if (m_Dialog!=null && m_Dialog.getWindow()!=null)
        {
            m_Dialog.getWindow().setContentView(m_View);
            // The width is 88% of MainApp.counter; for example, 1000 gives 880. The height wraps
            // the content.
            m_Dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
            m_Dialog.setCancelable(false);
            m_Dialog.show();
        }
    }

}
