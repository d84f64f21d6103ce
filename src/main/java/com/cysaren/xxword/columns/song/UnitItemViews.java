package com.cysaren.xxword.columns.song;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one unit tile in the song unit grid (item_smallpicture_unit), found once per tile.
 */
public final class UnitItemViews {
    public LinearLayout rowLayout;
    public ImageView iconImage;
    public TextView nameText;
    public TextView statusText;
}
