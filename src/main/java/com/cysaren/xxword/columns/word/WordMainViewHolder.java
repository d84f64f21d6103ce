/*
 * Plain holder with public fields for the main study page's header, label, sub, title, top and
 * bottom texts, its progress bar, top and bottom images and a frame container.
 */
package com.cysaren.xxword.columns.word;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 背词主页ViewHolder
 */
public final class WordMainViewHolder {
    //============================== View对象 ========================================

    public TextView headerText;

    public ProgressBar progressBar;

    public TextView labelText;

    public TextView subText;

    public ImageView topImage;

    public ImageView bottomImage;

    public FrameLayout container;

    public TextView titleText;

    public TextView topText;

    public TextView bottomText;

}
