/*
 * Handles clicks on the type-4 (option choice) exercise page, with the constructor's mode choosing
 * the action. It reads and changes shared state on the page: unitInfo.StudyingIndex, the current
 * exercise's progress fields, and the clickCount and hintState counters used for scoring. Mode 0
 * leaves for the book list or start page while m_Exerstate is 0, and for the finish page
 * otherwise. Mode 1 goes straight to the finish page. Mode 2 handles previous and next, scoring
 * and submitting the answer on next. Mode 3 shows a hint, and any other mode opens a popup menu of
 * exercises.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.model.ReadProgress;

public final class ExerType4ClickListener implements View.OnClickListener {
    public final exerType4 page;

    public ExerType4ClickListener(exerType4 page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        exerType4 page = this.page;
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
                if (view == page.btPrevious) {
                    page.activity.playClickSound();
                    // The index never drops below 0, so previous on the first exercise reopens the
                    // same one.
                    if (page.unitInfo.StudyingIndex > 0) {
                        page.unitInfo.StudyingIndex -= 1;
                    }
                    exerType4.navigateByType(page, page.unitInfo.StudyingIndex);
                } else if (view == page.btNext) {
                    // Stays -1 when no option was chosen.
                    int socre = -1;
                    if (page.answerIndex >= 0) {
                        String meaning = page.currentExercise.meaning;
                        // 60 points when the exercise's meaning field holds the chosen option
                        // index as text.
                        double percentRate = (!TextUtils.isEmpty(meaning) && meaning.equals(String.valueOf(page.answerIndex))) ? 60.0 : 0.0; // 回答正确
                        // Up to 40 more points, scaled by the share of clicks not spent on hints.
                        // Example: a correct answer with clickCount 4 and hintState 1 gives 60 +
                        // 40*3/4 = 90 before it is turned into a rating.
                        percentRate = percentRate + (40.0 * (double) (page.clickCount - page.hintState)) / (double) page.clickCount;
                        socre = AppHelper.getRatingLevel(percentRate);
                    }
                    page.activity.playClickSound();
                    // Only the first pass records a result; once lastIndex is 0 or more, later
                    // next clicks neither rescore nor resubmit.
                    if (page.currentExercise.lastIndex < 0) {
                        page.currentExercise.lastIndex = socre;
                        // The timestamp field holds the chosen option index as text.
                        page.currentExercise.timestamp = String.valueOf(page.answerIndex);
                        // Only positive unit ids are submitted, so unit -400 and other
                        // non-positive ids stay local.
                        if (page.unitInfo._id > 0) {
                            page.unitInfo.dataupdated = true;
                            new NetworkTask(page.activity).submitExercise(
                                    String.valueOf(130),
                                    String.valueOf(page.currentExercise.unitId),
                                    String.valueOf(page.currentExercise.pageIndex),
                                    String.valueOf(page.currentExercise.lastIndex),
                                    "0", page.currentExercise.timestamp);
                        }
                        page.currentExercise.completed = true;
                    }
                    // The button label picks the next step. A label other than these two records
                    // the answer but stays on the page.
                    if (page.btNext.getText().equals("继续")) {
                        page.unitInfo.StudyingIndex += 1;
                        exerType4.navigateByType(page, page.unitInfo.StudyingIndex);
                    } else if (page.btNext.getText().equals("结束")) {
                        page.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;
            case 3:
                // 点击提示
                if (page.tipsView.getText().equals("点击提示")) {
                    page.clickCount++;
                    page.hintState++;
                    String tips = page.currentExercise.pronunciation;
                    if (!TextUtils.isEmpty(tips))
                        page.tipsView.setText(tips);
                    // Cancelling before starting restarts the countdown from its full length.
                    page.countTimer.cancel();
                    page.countTimer.start();
                }
                break;
            default:
                if (page.unitInfo.m_exerlist != null) {
                    page.activity.playClickSound();
                    PopupMenu popupMenu = new PopupMenu(page.activity, view);
                    String pageTitle;
                    Menu menu = popupMenu.getMenu();
                    int menucount = page.unitInfo.m_exerlist.size();
                    for (int i = 0; i < menucount; i++) {
                        ReadProgress exerciseItem = page.unitInfo.m_exerlist.get(i);
                        pageTitle = exerciseItem.example;
                        menu.add(0, i + 1, i, pageTitle);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, 9));
                    popupMenu.show();
                }
        }
    }
}
