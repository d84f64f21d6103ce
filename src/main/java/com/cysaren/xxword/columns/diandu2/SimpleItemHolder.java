/*
 * Holds one item view's icon, two text views and container together.
 */
package com.cysaren.xxword.columns.diandu2;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SimpleItemHolder {
    public ImageView icon;
    public TextView text;
    public TextView label;
    public LinearLayout container;
}
