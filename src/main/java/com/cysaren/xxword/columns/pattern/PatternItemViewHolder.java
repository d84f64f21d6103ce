/*
 * Plain holder for one list row's container, icon, title and subtitle views, with no logic.
 */
package com.cysaren.xxword.columns.pattern;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PatternItemViewHolder {
    public LinearLayout container;
    public ImageView icon;
    public TextView titleView;
    public TextView subtitleView;
}
