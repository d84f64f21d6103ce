/*
 * Holder for one list row's views: the row layout, its name and status labels, and its icon image.
 */
package com.cysaren.xxword.columns.song;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ReadItem {
    public LinearLayout rowLayout;
    public TextView nameText;
    public TextView statusText;
    public ImageView iconImage;
}
