/*
 * Holds five text views and one image view as public fields with no logic; callers set and read
 * them directly.
 */
package com.cysaren.xxword.columns;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView subtitleView;
    public TextView priceView;
    public TextView payTypeView;
    public ImageView coverImage;
    public TextView statusView;
    public TextView titleView;
}
