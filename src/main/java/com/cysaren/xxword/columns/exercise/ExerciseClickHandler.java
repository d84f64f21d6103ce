/*
 * Handles clicks on an exerType6 exercise screen, with the mode fixed at construction. Modes 0 and
 * 1 navigate to the start, book or finish screens, and mode 2 serves the previous and next
 * buttons. Any other mode opens a popup listing the unit's exercises. Unlike the other exercise
 * listeners, it leaves scoring to exerType6.checkAnswers.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;

import app.model.ReadProgress;

public final class ExerciseClickHandler implements View.OnClickListener {
    public final int mode;

    public final exerType6 target;

    public ExerciseClickHandler(exerType6 target, int mode) {
        this.mode   = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        exerType6 et;
        switch (mode) {
            case 0:
                et = target;
                et.activity.playClickSound();
                if (et.unitInfo.m_Exerstate == 0) {
                    // unit id -400 opens the exercise book
                    if (et.unitInfo._id == -400)
                        et.activity.navController.navigate(R.id.id_exerbook);
                    else
                        et.activity.navController.navigate(R.id.id_exerstart);
                } else {
                    et.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;


            case 1:
                target.activity.navController.navigate(R.id.id_exerfinish);
                break;

            case 2:
                et = target;
                if (v == et.prevButton) {
                    et.activity.playClickSound();
                    // Clamped at zero, so previous on the first exercise reloads exercise 0.
                    if (et.unitInfo.StudyingIndex > 0) {
                        et.unitInfo.StudyingIndex--;
                    }
                    exerType6.navigateToExercise(target, et.unitInfo.StudyingIndex);
                } else if (v == et.nextButton) {
                    et.activity.playClickSound();
                    // Answers are checked before the label test, so the last exercise is scored
                    // before the finish screen opens.
                    exerType6.checkAnswers(et);
                    // The label decides the move: the continue label advances StudyingIndex, the
                    // end label finishes.
                    if (et.nextButton.getText().equals("继续")) {
                        et.unitInfo.StudyingIndex++;
                        exerType6.navigateToExercise(target, et.unitInfo.StudyingIndex);
                    } else if (et.nextButton.getText().equals("结束")) {
                        et.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;

            default:
                et = target;
                BookInfo.UnitInfo unitInfo = et.unitInfo;
                if (unitInfo.m_exerlist != null) {
                    et.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(et.activity, v);
                    Menu menu = popup.getMenu();
                    int nSize = unitInfo.m_exerlist.size();
                    // Menu item ids start at 1, one per exercise, ordered by position and titled
                    // with its example.
                    for (int i = 0; i < nSize; i++) {
                        ReadProgress exerciseItem = unitInfo.m_exerlist.get(i);
                        menu.add(0, i + 1, i, exerciseItem.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 11));
                    popup.show();
                }
                break;
        }
    }
}
