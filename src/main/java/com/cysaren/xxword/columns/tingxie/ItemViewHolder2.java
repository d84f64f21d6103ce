package com.cysaren.xxword.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one list item
 */
public final class ItemViewHolder2
{
    /**
     * All four views stay null until whoever builds the item assigns them.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
}
