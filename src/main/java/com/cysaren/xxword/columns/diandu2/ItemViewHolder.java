package com.cysaren.xxword.columns.diandu2;

import android.widget.CheckBox;
import android.widget.TextView;

// Holds view references for a list row
public final class ItemViewHolder {
   /**
    * All three references stay null until the row's views are assigned.
    */
   public TextView subtitleView;
   public TextView titleView;
   public CheckBox checkBox;
}
