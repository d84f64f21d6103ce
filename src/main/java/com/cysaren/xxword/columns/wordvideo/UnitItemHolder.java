/*
 * Plain holder for the cover, root layout and two text views of one unit list row.
 */
package com.cysaren.xxword.columns.wordvideo;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UnitItemHolder {
    public ImageView coverView;
    public LinearLayout rootLayout;
    public TextView nameView;
    public TextView detailView;
}
