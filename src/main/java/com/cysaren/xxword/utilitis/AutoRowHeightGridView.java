package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView whose cells in one row all take the height of the tallest cell of that row, so items
 * with text of different lengths line up.
 */
public class AutoRowHeightGridView extends GridView {

    public AutoRowHeightGridView(Context context) {
        super(context);
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRowHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int columns = getNumColumns();
        int count = getChildCount();
        if (columns <= 0 || count == 0) {
            return;
        }
        boolean resized = false;
        // Children are the visible cells only; getFirstVisiblePosition gives the row alignment.
        int first = getFirstVisiblePosition();
        int start = 0;
        while (start < count) {
            int end = Math.min(count, start + columns - (first + start) % columns);
            int rowHeight = 0;
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp != null && lp.height != rowHeight) {
                    lp.height = rowHeight;
                    child.setLayoutParams(lp);
                    resized = true;
                }
            }
            start = end;
        }
        if (resized) {
            // The new heights take effect in the next layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
