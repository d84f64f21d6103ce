/*
 * Holds the title and icon views of one list item for reuse.
 */
package com.cysaren.xxword.columns.diandu;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemHolder {
	public TextView titleView;
	public ImageView iconView;
}
