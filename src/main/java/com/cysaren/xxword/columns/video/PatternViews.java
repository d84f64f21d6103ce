/*
 * Plain holder of public view references with no methods; whatever creates it assigns and reads
 * the fields.
 */
package com.cysaren.xxword.columns.video;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PatternViews {
    public ImageView playIcon, recordIcon, originalIcon, recycleIcon, playNextIcon;
    public LinearLayout optionsLayout;
    public TextView englishText, chineseText, originalText;
}
