/*
 * Handles touches for the option rows and confirm button of exerType16. An option button's parent
 * LinearLayout carries an InputBuffer whose items are the row's TextViews and whose anchorIndex
 * marks the chosen one. On release, the touched button's Integer tag becomes anchorIndex and every
 * item in the row is restyled. Mode 0 gives press feedback only, except that a button labeled 确认
 * also plays a click sound and calls exerType16.refreshResult.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.DrawableHelper;

/**
 * exerType16 使用的选项 / 确认按钮交互监听器集合。
 */
public final class OptionTouchListener implements View.OnTouchListener {
    public final int mode;
    public final exerType16 exercise;

    public OptionTouchListener(exerType16 exercise, int mode) {
        this.mode = mode;
        this.exercise = exercise;
    }

    /**
     * onTouch
     *
     * Switch on mode. Mode 0 handles button press feedback and submit trigger. Default branch resolves the touched button's parent row, updates the selected option index and refreshes option drawables/colors.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.mode;
        switch (i) {
            // A switch matches by value, so placing default before case 0 does not change which
            // branch runs.
            default:
                LinearLayout parentLayout = (LinearLayout) view.getParent();
                InputBuffer optionRow;
                // Touches on a button outside a tagged row are consumed and ignored.
                if (parentLayout == null || (optionRow = (InputBuffer) parentLayout.getTag()) == null) {
                    return true;
                }
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    // Cancel (3) also selects, the same as up (1).
                    optionRow.anchorIndex = (Integer) view.getTag();
                    // One drawable instance, sized from App_size_dp20 by App_size_dp32, is set on
                    // both sides of every option; if loading returns null, the side drawables are
                    // cleared instead.
                    Drawable optionIcon = DrawableHelper.DrawableLoader.load(exercise.activity, R.drawable.shape_none);
                    if (optionIcon != null) {
                        optionIcon.setBounds(0, 0, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                    }
                    for (int j = 0; j < optionRow.items.size(); j++) {
                        TextView option = (TextView) optionRow.items.get(j);
                        // The chosen option is drawn black on the light background and the others
                        // white on blue, which replaces the pressed background set on down.
                        if (j != optionRow.anchorIndex) {
                            option.setTextColor(exercise.getResources().getColor(R.color.colorWhite));
                            option.setBackgroundResource(R.drawable.gradual_blue);
                        } else {
                            option.setTextColor(exercise.getResources().getColor(R.color.colorBlack));
                            option.setBackgroundResource(R.drawable.gradual_lblue);
                        }
                        option.setCompoundDrawablePadding(0);
                        option.setCompoundDrawables(optionIcon, null, optionIcon, null);
                    }
                }
                return true;
            case 0:
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundResource(R.drawable.gradual_primary_d);
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    view.setBackgroundResource(R.drawable.gradual_primary);
                    // Any other label only gets the pressed look.
                    if ("确认".equals(((Button) view).getText().toString())) {
                        this.exercise.activity.playClickSound();
                        exerType16.refreshResult(this.exercise, true);
                    }
                }
                return true;
        }
    }


}
