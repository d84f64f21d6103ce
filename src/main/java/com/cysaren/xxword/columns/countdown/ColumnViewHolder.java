/*
 * Groups references to a ColumnView, a FrameLayout, an ImageView and several TextViews as public
 * mutable fields with no behavior of their own, so code holding an instance reaches each view
 * directly.
 */
package com.cysaren.xxword.columns.countdown;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.utilitis.ColumnView;

public final class ColumnViewHolder {

    public ColumnView columnView;
    public FrameLayout frameLayout;
    public TextView titleView;
    public TextView subtitleView;
    public TextView durationView;
    public TextView timeView;
    public ImageView iconView;
    public TextView sourceView;
    public TextView actionView;
    public TextView labelView;

}
