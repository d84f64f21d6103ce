/*
 * Handles clicks on the type-5 exercise page, with the constructor's mode choosing the action.
 * Modes 0 and 1 leave the page as on the type-4 page: mode 0 picks the book list, start page or
 * finish page from m_Exerstate and unitInfo._id, and mode 1 goes to the finish page. Mode 2 moves
 * back or forward through unitInfo.StudyingIndex. Any other mode opens a popup menu listing the
 * exercises, whose item listener is created with mode 10.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

public final class ExerType5ClickListener implements View.OnClickListener {
    public final exerType5 page;

    public ExerType5ClickListener(exerType5 page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        exerType5 page = this.page;
        switch (mode) {
            case 0:
                page.activity.playClickSound();
                if (page.unitInfo.m_Exerstate == 0) {
                    if (page.unitInfo._id == -400) {
                        page.activity.navController.navigate(R.id.id_exerbook);
                    } else {
                        page.activity.navController.navigate(R.id.id_exerstart);
                    }
                } else {
                    page.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;
            case 1:
                page.activity.navController.navigate(R.id.id_exerfinish);
                break;
            case 2:
                if (view == page.btPrev) {
                    page.activity.playClickSound();
                    // Clamped at 0, so previous on the first exercise reopens it.
                    if (page.unitInfo.StudyingIndex > 0) {
                        page.unitInfo.StudyingIndex -= 1;
                    }
                    exerType5.navigateToExercise(page, page.unitInfo.StudyingIndex);
                } else if (view == page.btNext) {
                    page.activity.playClickSound();
                    // Grading runs before the label is read, so the answers are checked whether
                    // the page then continues or finishes.
                    exerType5.checkAnswers(page);
                    if (page.btNext.getText().equals("继续")) {
                        page.unitInfo.StudyingIndex += 1;
                        exerType5.navigateToExercise(page, page.unitInfo.StudyingIndex);
                    } else if (page.btNext.getText().equals("结束")) {
                        page.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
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
                        // Item ids start at 1, one above the list index.
                        menu.add(0, i + 1, i, pageTitle);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, ExerType5ClickListener.GOTO_EXERCISE_PAGE));
                    popupMenu.show();
                }
        }
    }
    private static final int GOTO_EXERCISE_PAGE = 10;
}
