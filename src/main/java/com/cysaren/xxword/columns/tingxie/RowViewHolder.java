/*
 * Groups one row's title, subtitle and count text views with its icon view as public fields.
 */
package com.cysaren.xxword.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public ImageView iconView;
}
