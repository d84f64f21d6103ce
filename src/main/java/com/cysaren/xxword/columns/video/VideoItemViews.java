/*
 * Plain holder of two image views and four text views, with no methods.
 */
package com.cysaren.xxword.columns.video;

import android.widget.ImageView;
import android.widget.TextView;

public final class VideoItemViews {
    public ImageView iconView, stateIcon;
    public TextView titleText, durationText, pathText, statusText;
}
