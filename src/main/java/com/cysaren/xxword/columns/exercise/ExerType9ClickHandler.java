/*
 * Handles clicks on an exerType9 screen, with mode choosing the role. Mode 0 is a back button
 * whose target depends on the unit's m_Exerstate and _id. Mode 1 opens the finish screen directly.
 * Mode 2 serves both the previous and next buttons, told apart by comparing the clicked view. Mode
 * 3 shows a hint. Any other mode lists every exercise in a popup menu and passes the pick to
 * PopupMenuItemListener with code 14.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

public final class ExerType9ClickHandler implements View.OnClickListener {
    public final exerType9 exercise;
    public final int mode;

    public ExerType9ClickHandler(exerType9 exercise, int mode) {
        this.exercise = exercise;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                exercise.activity.playClickSound();
                if(exercise.unitInfo.m_Exerstate==0)
                {
                    // While m_Exerstate is 0, _id -400 sends the user back to the book screen and
                    // any other _id to the start screen.
                    if(exercise.unitInfo._id==-400)
                        exercise.activity.navController.navigate(R.id.id_exerbook);
                    else
                        exercise.activity.navController.navigate(R.id.id_exerstart);
                }
                else
                {
                    exercise.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;
            case 1:
                exercise.activity.navController.navigate(R.id.id_exerfinish);
                break;
            case 2:
                if (v == exercise.prevButton) {
                    exercise.activity.playClickSound();
                    // The index stops at 0, yet the type screen is still reopened for the current
                    // index.
                    if (exercise.unitInfo.StudyingIndex > 0)
                        exercise.unitInfo.StudyingIndex--;
                    exerType9.navigateToType(exercise, exercise.unitInfo.StudyingIndex);
                } else if (v == exercise.nextButton) {
                    // The answers are checked before the next button's label is read, so the
                    // label's value after checking decides whether to advance the index or finish;
                    // any other label stops there.
                    exerType9.checkAnswers(exercise, false);
                    if (exercise.nextButton.getText().equals("继续")) {
                        exercise.unitInfo.StudyingIndex++;
                        exerType9.navigateToType(exercise, exercise.unitInfo.StudyingIndex);
                    } else if (exercise.nextButton.getText().equals("结束")) {
                        exercise.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;
            case 3:
                // A hint shows only while tipsView still shows its placeholder text, so a second
                // tap does nothing until the text is put back.
                if (!exercise.tipsView.getText().equals("点击提示"))
                    break;
                // The clicked view's tag must be a String holding the hint, or the cast fails.
                String tip = (String) v.getTag();
                exercise.tipsView.setText(tip);
                // Cancelling and then starting the timer restarts the hint's countdown from the
                // beginning.
                if (exercise.hintTimer != null) {
                    exercise.hintTimer.cancel();
                    exercise.hintTimer.start();
                }
                break;
            default:
                if (exercise.unitInfo.m_exerlist != null) {
                    exercise.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(exercise.activity, v);
                    Menu menu = popup.getMenu();
                    for (int i = 0, n = exercise.unitInfo.m_exerlist.size(); i < n; i++) {
                        ReadProgress e = exercise.unitInfo.m_exerlist.get(i);
                        // Menu ids start at 1 and the order at 0, so exercise i is item i + 1.
                        menu.add(0, i + 1, i, e.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 14));
                    popup.show();
                }
                break;
        }
    }
}
