/*
 * Handles clicks on the exercise-finish page, with the constructor's mode choosing what a click
 * does. Mode 0 returns to the book list when unitInfo._id is -400 and to the start page otherwise.
 * Mode 1 tells the back and retry buttons apart. Retry clears the progress fields of every
 * exercise and opens the first one again. Mode 2 opens the exercise whose index is stored in the
 * clicked view's tag, and any other mode lists all exercises in a popup menu.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

public final class ExerFinishClickListener implements View.OnClickListener {
    public final exerFinish page;

    /**
     * The mode is fixed for the listener's lifetime, so each button gets its own instance.
     */
    public ExerFinishClickListener(exerFinish page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        exerFinish page = this.page;
        switch (mode) {
            case 0:
                page.activity.playClickSound();
                if (page.unitInfo._id == -400) {
                    page.activity.navController.navigate(R.id.id_exerbook);
                } else {
                    page.activity.navController.navigate(R.id.id_exerstart);
                }
                break;
            case 1:
                if (view == page.preButton) {
                    page.activity.playClickSound();
                    if (page.unitInfo._id == -400) {
                        page.activity.navController.navigate(R.id.id_exerbook);
                    } else {
                        page.activity.navController.navigate(R.id.id_exerstart);
                    }
                } else if (view == page.nextButton) {
                    page.activity.playClickSound();
                    int totalCount = page.unitInfo.m_exerlist.size();
                    // An empty list is left alone; the click sound plays but nothing opens.
                    if (totalCount > 0) {
                        for (int i = 0; i < totalCount; i++) {
                            ReadProgress exerciseItem = page.unitInfo.m_exerlist.get(i);
                            // Setting lastIndex to -1 is what the type-4 page reads as not yet
                            // scored, so every exercise can be answered and submitted again.
                            exerciseItem.position = -1;
                            exerciseItem.lastIndex = -1;
                            exerciseItem.timestamp = "";
                        }
                        page.unitInfo.StudyingIndex = 0;
                        exerFinish.openExerType(page, 0);
                    }
                }
                break;
            case 2:
                page.activity.playClickSound();
                // The tag must be an Integer holding the exercise index, or the cast fails.
                page.unitInfo.StudyingIndex = (Integer) view.getTag();
                exerFinish.openExerType(page, page.unitInfo.StudyingIndex);
                break;
            default:
                if (page.unitInfo.m_exerlist != null) {
                    page.activity.playClickSound();
                    PopupMenu popupMenu = new PopupMenu(page.activity, view);
                    String pageTitle;
                    Menu menu = popupMenu.getMenu();
                    int totalCount = page.unitInfo.m_exerlist.size();
                    for (int i = 0; i < totalCount; i++) {
                        ReadProgress exerciseItem = page.unitInfo.m_exerlist.get(i);
                        pageTitle = exerciseItem.example;
                        // Item ids run from 1, one above the list index, while the order keeps
                        // list order.
                        menu.add(0, i + 1, i, pageTitle);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, ExerFinishClickListener.GOTO_EXERCISE_PAGE));
                    popupMenu.show();
                }
        }
    }
    private static final int GOTO_EXERCISE_PAGE = 0;
}
