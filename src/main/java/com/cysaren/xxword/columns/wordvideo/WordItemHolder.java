/*
 * Plain holder for the icon, title and status views of one word row.
 */
package com.cysaren.xxword.columns.wordvideo;

import android.widget.ImageView;
import android.widget.TextView;

public final class WordItemHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView statusView;
}
