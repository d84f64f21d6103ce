/*
 * Groups the views of one settings entry: a linear container, a frame, and text views for title,
 * subtitle, value, info, interval label and hint.
 */
package com.cysaren.xxword.columns.tingxie;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SettingsViewHolder {
    public LinearLayout container;
    public FrameLayout frame;
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public TextView infoView;
    public TextView intervalLabel;
    public TextView hintView;
}
