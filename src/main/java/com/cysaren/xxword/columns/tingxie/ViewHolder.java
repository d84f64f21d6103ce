/*
 * Holds the word, meaning and play-icon views of one list row.
 */
package com.cysaren.xxword.columns.tingxie;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {

    public TextView wordView;
    public TextView meaningView;
    public ImageView playIcon;

}
