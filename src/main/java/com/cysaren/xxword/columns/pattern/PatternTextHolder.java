/*
 * Plain holder for a row's title and subtitle TextViews.
 */
package com.cysaren.xxword.columns.pattern;

import android.widget.TextView;

public final class PatternTextHolder {
    public TextView titleView;
    public TextView subtitleView;
}
