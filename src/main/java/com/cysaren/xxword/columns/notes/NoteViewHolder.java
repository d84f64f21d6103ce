/*
 * Plain holder with four public view fields and no behaviour.
 */
package com.cysaren.xxword.columns.notes;

import android.widget.ImageView;
import android.widget.TextView;

public final class NoteViewHolder {
    public TextView contentView;
    public ImageView iconView;
    public TextView subtitleView;
    public TextView titleView;
}
