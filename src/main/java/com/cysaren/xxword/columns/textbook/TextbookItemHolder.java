/*
 * Holds the views of one textbook list row (a frame, four text views and two image views) and has
 * no logic.
 */
package com.cysaren.xxword.columns.textbook;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class TextbookItemHolder
{
    public FrameLayout container;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public TextView scoreView;
    public ImageView iconView;
    public ImageView secondIconView;

}
