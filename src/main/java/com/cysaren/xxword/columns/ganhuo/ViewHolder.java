/*
 * Holds one row's icon, container layout and its title, subtitle and extra text views.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ViewHolder {
    public ImageView iconView;
    public RelativeLayout container;
    public TextView titleView;
    public TextView subtitleView;
    public TextView extraView;
}
