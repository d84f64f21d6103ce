/*
 * Plain holder of the widgets that make up one pattern row (icons, word and meaning text,
 * recording layout, comment text), exposed as public fields with no behavior of its own.
 */
package com.cysaren.xxword.columns.pattern;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PatternItemViews {
    public ImageView listIcon;
    public ImageView wordImage;
    public ImageView playIcon;
    public ImageView originalIcon;
    public ImageView recordIcon;
    public TextView wordTextView;
    public TextView meaningTextView;
    public LinearLayout recordLayout;
    public TextView commentTextView;
}
