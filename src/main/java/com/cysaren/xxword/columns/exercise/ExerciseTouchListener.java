/*
 * Touch handling for an exerType15 page. The default action turns touches on option views into one
 * highlighted selection, stored in the ExerciseViewState tagged on their parent. Action 0 lets the
 * confirm button submit through exerType15.updateAnswerState. Both branches return true, consuming
 * every event.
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

public final class ExerciseTouchListener implements View.OnTouchListener {
    public final int action;
    public final exerType15 page;

    public ExerciseTouchListener(exerType15 page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (action) {
            default: {
                // The parent must be a LinearLayout carrying an ExerciseViewState tag; without the
                // tag the touch is consumed and ignored.
                View parent = (LinearLayout) view.getParent();
                if (parent == null)
                    return true;

                ExerciseViewState state = (ExerciseViewState) parent.getTag();

                if (state == null)
                    return true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Each option's tag must hold its Integer index. ACTION_CANCEL also commits
                    // the selection here, unlike the confirm button.
                    int index = (Integer) view.getTag();
                    state.answerIndex = index;
                    // One drawable, bounded to the dp20 by dp32 dimensions, goes on both sides of
                    // every option.
                    Drawable drawable = DrawableHelper.DrawableLoader.load(page.activity, R.drawable.shape_none);

                    if (drawable != null)
                        drawable.setBounds(0, 0, page.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), page.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));

                    for (int i = 0, limit = state.options.size(); i < limit; i++) {
                        TextView option = (TextView) state.options.get(i);
                        // Every option is repainted on each release, so an earlier selection is
                        // cleared: the chosen one gets black text on the light background, the
                        // rest white on blue.
                        if (i != index) {
                            option.setTextColor(page.getResources().getColor(R.color.colorWhite));
                            option.setBackgroundResource(R.drawable.gradual_blue);
                        } else {
                            option.setTextColor(page.getResources().getColor(R.color.colorBlack));
                            option.setBackgroundResource(R.drawable.gradual_lblue);
                        }

                        option.setCompoundDrawablePadding(0);
                        option.setCompoundDrawables(drawable, null, drawable, null);
                    }
                }
            }
            return true;
            case 0: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_primary_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_primary);
                    // A cancelled touch only restores the background; updateAnswerState runs only
                    // on a release over a button showing the confirm label.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    if ("确认".equals(((Button) view).getText().toString())) {
                        page.activity.playClickSound();
                        exerType15.updateAnswerState(page, true);
                    }
                }
            }
            return true;
        }
    }
}
