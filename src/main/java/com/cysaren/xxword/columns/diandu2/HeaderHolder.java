/*
 * Holds one header row's image and two text views.
 */
package com.cysaren.xxword.columns.diandu2;

import android.widget.ImageView;
import android.widget.TextView;

public final class HeaderHolder {
    public ImageView image;
    public TextView title;
    public TextView subtitle;
}
