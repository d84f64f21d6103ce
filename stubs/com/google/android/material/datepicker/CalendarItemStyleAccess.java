// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.datepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

/**
 * The look of one kind of calendar cell (material's CalendarItemStyle), read from a style
 * resource: background, text and stroke colours and the stroke width.
 */
public final class CalendarItemStyleAccess {
    public final ColorStateList backgroundColor;
    public final ColorStateList textColor;
    public final ColorStateList strokeColor;
    public final int strokeWidth;

    private CalendarItemStyleAccess(ColorStateList backgroundColor, ColorStateList textColor,
            ColorStateList strokeColor, int strokeWidth) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public static CalendarItemStyleAccess create(Context context, int itemStyle) {
        // The attribute ids must be in ascending order: textColor, background, strokeColor,
        // strokeWidth.
        TypedArray a = context.obtainStyledAttributes(itemStyle, new int[]{
                android.R.attr.textColor, android.R.attr.background, android.R.attr.strokeColor,
                android.R.attr.strokeWidth});
        ColorStateList text = a.getColorStateList(0);
        ColorStateList background = a.getColorStateList(1);
        ColorStateList stroke = a.getColorStateList(2);
        int width = a.getDimensionPixelSize(3, 0);
        a.recycle();
        return new CalendarItemStyleAccess(background, text, stroke, width);
    }
}
