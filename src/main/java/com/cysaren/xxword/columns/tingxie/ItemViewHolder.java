/*
 * Groups one item's title and subtitle text views with its icon view as public fields, with no
 * logic.
 */
package com.cysaren.xxword.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder{
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
}
