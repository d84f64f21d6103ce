/*
 * Holder for one song row's views: root layout, title, subtitle and status labels, and the lock,
 * thumbnail, record, check and play icons.
 */
package com.cysaren.xxword.columns.song;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SongItemViews {
    public LinearLayout rootLayout;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public ImageView lockIcon;
    public ImageView thumbnailImage;
    public ImageView recordIcon;
    public ImageView checkIcon;
    public ImageView playIcon;
}
