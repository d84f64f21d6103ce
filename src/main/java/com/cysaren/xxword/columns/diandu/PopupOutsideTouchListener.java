/*
 * Closes a ReadingDialog when a touch ends in one of three areas around its controls: above
 * topView within its width, below bottomView's top and left of the record button, or below
 * bottomView's top and right of topView's width minus the stop button's right edge. It reacts only
 * to ACTION_UP and ACTION_CANCEL and always returns false, so the touch is never consumed.
 */
package com.cysaren.xxword.columns.diandu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class PopupOutsideTouchListener implements View.OnTouchListener {
    public final ReadingDialog host;
    public final RelativeLayout topView;
    public final LinearLayout bottomView;

    public PopupOutsideTouchListener(ReadingDialog host, RelativeLayout topView, LinearLayout bottomView) {
        this.host = host;
        this.topView = topView;
        this.bottomView = bottomView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float x = event.getX(), y = event.getY();
            int tt = topView.getTop(), tw = topView.getWidth();
            ReadingDialog host = this.host;
            // For example, with topView at top 200 and width 1080, a release at (500, 150) closes
            // the dialog.
            if(x < tw && y < tt) {
                host.dialog.dismiss();
                return false;
            }
            tt = bottomView.getTop();
            if(x < host.recordButton.getLeft() && y > tt) {
                host.dialog.dismiss();
                return false;
            }
            if(x > tw - host.stopButton.getRight() && y > tt) {
                host.dialog.dismiss();
            }
        }
        return false;
    }
}
