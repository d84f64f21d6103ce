/*
 * Places children in wrapped rows. onMeasure and onLayout run the same walk: a child goes at x and
 * x then moves past it by spacing. onLayout reuses the sizes that onMeasure measured, so the two
 * walks must be changed together.
 */
package com.cysaren.xxword.utilitis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right like words in a line of text, starting a new line when
 * the next child does not fit. Children are spaced by spacing pixels both ways.
 */
public class WordWrapView extends ViewGroup {
    public int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp between words and between lines.
        this.spacing = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width, nothing ever wraps and all children share one line.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int usedWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no room and add no spacing.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x test keeps the first child of each line in place even when it is wider than
            // the row, so no empty line appears. With paddingLeft 0, maxRight 100 and spacing 4, a
            // 60 px child ends at x 64; a following 50 px child would reach 114, so it moves to x
            // 0 on the next line.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + this.spacing;
                lineHeight = 0;
            }
            // The right edge is taken before spacing is added, so the trailing gap is not counted
            // in the width.
            usedWidth = Math.max(usedWidth, x + w);
            x += w + this.spacing;
            lineHeight = Math.max(lineHeight, h);
        }
        int width = widthMode == MeasureSpec.EXACTLY
                ? widthSize : usedWidth + getPaddingRight();
        // Under AT_MOST the width is capped at the size offered.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows break at the width actually laid out. They match the measured rows only when this
        // equals the width used in onMeasure.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + this.spacing;
                lineHeight = 0;
            }
            // Each child sits at the top of its line; shorter children are not centred vertically.
            child.layout(x, y, x + w, y + h);
            x += w + this.spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
