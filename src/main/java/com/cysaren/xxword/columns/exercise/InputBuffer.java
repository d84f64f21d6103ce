/*
 * Plain mutable input state: an item list, selected and anchor indexes that both start at -1, and
 * a display view.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class InputBuffer {
    public final ArrayList items = new ArrayList();
    public int selectedIndex = -1;
    public int anchorIndex = -1;
    public TextView display = null;
}
