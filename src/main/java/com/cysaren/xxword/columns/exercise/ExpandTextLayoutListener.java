/*
 * A one-shot layout listener that caps a TextView's height after its first layout. The cap is 30%
 * of MainApp.reserved for case 0 and 60% for any other case. A view that is taller than the cap
 * gets that height and LinkMovementMethod.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.method.LinkMovementMethod;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;

public final class ExpandTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TextView textView;
    public final int caseId;

    public ExpandTextLayoutListener(TextView textView, int caseId) {
        this.caseId = caseId;
        this.textView = textView;
    }

    @Override
    public final void onGlobalLayout() {
        switch (caseId) {
            case 0:
            {
                TextView questContainer = this.textView;
                // Removing itself first makes it run only once; otherwise later layouts, including
                // the one setHeight triggers, would call it again.
                questContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 移除全局布局监听器
                // 获取TextView的实际高度
                int textViewHeight = questContainer.getMeasuredHeight();
                // 如果高度超过mask，则折叠它
                final int mask = (int)(MainApp.reserved * 0.3);
                // For example, with reserved 1000 the mask is 300: a measured height of 450 is set
                // to 300, while 250 is left unchanged.
                if (textViewHeight > mask) {
                    questContainer.setHeight(mask);
                    questContainer.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
            default:
            {
                TextView questContainer = this.textView;
                questContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 移除全局布局监听器
                // 获取TextView的实际高度
                int textViewHeight = questContainer.getMeasuredHeight();
                // 如果高度超过mask，则折叠它
                final int mask = (int)(MainApp.reserved * 0.6);
                if (textViewHeight > mask) {
                    questContainer.setHeight(mask);
                    questContainer.setMovementMethod(LinkMovementMethod.getInstance());
                }
                return;
            }
        }
    }
}
