/*
 * Deferred layout work for an exerType6 screen. Mode 0 copies the drag layout's measured height
 * and width into two target fields; any other mode records the first answer view's text size as
 * baseTextSize and then runs shrinkTextToFit on every answer view.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.TextView;

public final class ExerLayoutRunnable implements Runnable{
    public final int mode;
    public final exerType6 target;

    public ExerLayoutRunnable(exerType6 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                target.screenWidth  = target.dragLayout.getHeight();
                target.starCount    = target.dragLayout.getWidth();
                return;

            default:
                final int count = target.answerViews.size();
                // With no answer views, baseTextSize keeps its earlier value and the loop does
                // nothing.
                if (count > 0) {
                    TextView firstView = target.answerViews.get(0);

                    target.baseTextSize = firstView.getTextSize();
                }

                for (int i = 0; i < count; i++) {
                    target.shrinkTextToFit(target.answerViews.get(i));
                }
        }
    }
}
