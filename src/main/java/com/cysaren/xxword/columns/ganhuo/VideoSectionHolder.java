package com.cysaren.xxword.columns.ganhuo;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one lesson row in the class lesson list (item_videosection), found once per row.
 */
public final class VideoSectionHolder {
    public RelativeLayout container;
    public TextView nameText;
    public TextView subNameText;
    public TextView freeText;
    public ImageView lockIcon;
}
