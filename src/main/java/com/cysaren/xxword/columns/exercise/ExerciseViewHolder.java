/*
 * Plain holder for the views of one exercise item; it has no logic, and its user sets every field.
 */
package com.cysaren.xxword.columns.exercise;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ExerciseViewHolder {
    public FrameLayout container;
    public TextView titleText, nextButton;
    public TextView contentText, hintText;
    public TextView statusText, scoreText, numberText;
    public ImageView icon;
}
