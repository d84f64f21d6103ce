/*
 * Plain mutable holder that groups an exercise's two ids, type name, text, option strings and a
 * TextView reference, with no behaviour of its own.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.TextView;

public final class ExerciseItem{
    public int id;
    public int bookId;
    public String typeName;
    public String content;
    public String[] options;
    public TextView titleView;
}
