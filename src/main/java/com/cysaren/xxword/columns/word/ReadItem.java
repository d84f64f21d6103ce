/*
 * Plain holder with public fields for one list row's title and count texts and its video, play,
 * picture, next and previous icons.
 */
package com.cysaren.xxword.columns.word;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项控件持有者
 */
public final class ReadItem {
    //============================== View对象 ========================================

    public TextView titleText;

    public TextView countText;

    public ImageView videoIcon;

    public ImageView playIcon;

    public ImageView pictureIcon;

    public ImageView nextIcon;

    public ImageView prevIcon;

}
