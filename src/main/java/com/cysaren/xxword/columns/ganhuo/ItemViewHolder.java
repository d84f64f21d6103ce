/*
 * Holds the image, text and frame views of one list item so they can be reused without looking
 * them up again.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
   public ImageView coverImage;
   public TextView titleView;
   public TextView subtitleView;
   public TextView timeView;
   public TextView countView;
   public ImageView playIcon;
   public FrameLayout container;
}
