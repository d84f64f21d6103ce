/*
 * Plain holder for one row's title, date and cover views and its cancel, action and share buttons.
 */
package com.cysaren.xxword.columns;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项中各子视图的缓存。
 */
public final class ItemHolder {
   public Button cancelButton;
   public TextView titleView;
   public ImageView coverView;
   public TextView dateView;
   public Button actionButton;
   public Button shareButton;
}
