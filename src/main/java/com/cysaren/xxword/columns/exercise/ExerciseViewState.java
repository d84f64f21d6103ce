/*
 * Holds view state for one exercise: both indices start at -1, the option list empty, the hint
 * view unset.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.TextView;

import java.util.ArrayList;

public final class ExerciseViewState {
    public final ArrayList options = new ArrayList<>();
    public int          selectedIndex = -1;

    public int          answerIndex   = -1;

    public TextView     hintView      = null;
}
