/*
 * Handles clicks on an exerType15 screen, with mode choosing the role. Mode 0 is a back button
 * whose target depends on the unit's m_Exerstate and _id. Mode 1 opens the finish screen directly.
 * Mode 2 serves both the previous and next buttons, told apart by comparing the clicked view. Any
 * other mode lists every exercise in the unit in a popup menu and passes the pick to
 * PopupMenuItemListener with code 5.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

public final class ExerType15ClickHandler implements View.OnClickListener {
    public final exerType15 exercise;
    public final int mode;

    public ExerType15ClickHandler(exerType15 exercise, int mode) {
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
                    // While m_Exerstate is 0, a unit whose _id is -400 goes back to the book
                    // screen and any other unit goes to the start screen.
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
                    // The index stops at 0, but the screen is still reloaded for index 0.
                    if (exercise.unitInfo.StudyingIndex > 0)
                        exercise.unitInfo.StudyingIndex--;
                    exerType15.navigateToExercise(exercise, exercise.unitInfo.StudyingIndex);
                } else if (v == exercise.nextButton) {
                    // The answer state is updated before the label is read, and the label then
                    // decides the step: one text advances the index, the other opens the finish
                    // screen, and any other text does nothing more.
                    exerType15.updateAnswerState(exercise, false);
                    if (exercise.nextButton.getText().equals("继续")) {
                        exercise.unitInfo.StudyingIndex++;
                        exerType15.navigateToExercise(exercise, exercise.unitInfo.StudyingIndex);
                    } else if (exercise.nextButton.getText().equals("结束")) {
                        exercise.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;
            default:
                if (exercise.unitInfo.m_exerlist != null) {
                    exercise.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(exercise.activity, v);
                    Menu menu = popup.getMenu();
                    for (int i = 0, n = exercise.unitInfo.m_exerlist.size(); i < n; i++) {
                        ReadProgress e = exercise.unitInfo.m_exerlist.get(i);
                        // Item ids run from 1 while the order runs from 0, so exercise i has id i
                        // + 1 and the listener must subtract one.
                        menu.add(0, i + 1, i, e.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 5));
                    popup.show();
                }
                break;
        }
    }
}
