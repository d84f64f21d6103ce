/*
 * Performs size-dependent work for the type-5 page once its layout exists, since a view's width
 * and height read 0 before layout. Mode 0 stores the drag area's height and width in unusedIndex
 * and unusedCount. Any other mode shrinks the text of the row that holds each blank.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class LayoutUpdateRunnable implements Runnable {
    public final exerType5 page;

    public LayoutUpdateRunnable(exerType5 page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public final int mode;

    @Override
    public final void run() {
        exerType5 page = this.page;
        switch (mode) {
            case 0:
                page.unusedIndex = page.dragArea.getHeight(); // 高度px
                page.unusedCount = page.dragArea.getWidth(); // 宽度px
                break;
            default:
                int size = page.blanks.size();
                for (int i = 0; i < size; i++) {
                    // The list is untyped, so each entry must be a TextView whose parent is a
                    // LinearLayout, or the casts fail.
                    TextView blankRequired = (TextView) page.blanks.get(i);
                    LinearLayout itemView = (LinearLayout) blankRequired.getParent();
                    exerType5.shrinkTextToFit(itemView);
                }
        }
    }
}
