/*
 * Holds an icon and two text views for one list row, with no behavior.
 */
package com.cysaren.xxword.columns;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2{
    public ImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;
}
