/*
 * Holds one list row's root layout, three text views and two icon views.
 */
package com.cysaren.xxword.columns.diandu;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
	public LinearLayout rootLayout;
	public TextView nameView, subtitleView, countView;
	public ImageView leftIconView, rightIconView;
}
