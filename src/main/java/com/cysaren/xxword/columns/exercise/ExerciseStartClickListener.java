/*
 * Handles taps on the exercise start page (exerStart), with the branch picked by caseId: opening
 * unit selection, starting the unit's exercises, restarting them, jumping to the results, or
 * showing a popup of units. Starting copies the page's allItems into the unit as m_exerlist and
 * sends a background request with the unit id and each item's pageIndex. It then resets the unit's
 * progress fields before navigating. Restart and results do nothing until listLoaded is true, and
 * unit selection is blocked while loadingPopup is non-null.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.model.ReadProgress;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ExerciseStartClickListener implements View.OnClickListener {

    public final exerStart page;
    /**
     * Chooses the branch in onClick; values other than 0 to 3 open the unit menu.
     */
    public final int caseId;

    public ExerciseStartClickListener(exerStart page, int caseId) {
        this.caseId = caseId;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch(caseId) {
            case 0: // Go to the unit selection page
            {
                exerStart ExerStart = this.page;
                // A non-null loadingPopup means loading is still under way, so the tap is ignored.
                if (ExerStart.loadingPopup == null) {
                    ExerStart.activity.playClickSound();
                    ExerStart.activity.navController.navigate(R.id.id_exerciseunit);
                }
                return;
            }
            case 1: // Start the exercise and go to the exercise page
            {
                exerStart ExerStart = this.page;
                ExerStart.activity.playClickSound();
                ArrayList<ReadProgress> unitExerlist = ExerStart.allItems;
                BookInfo.UnitInfo unitInfo = ExerStart.unit;
                // The unit takes the same list object as the page, so later changes to one are
                // visible through the other.
                unitInfo.m_exerlist = unitExerlist;
                // The request carries unitid, size, one itemN entry per exercise and funcid; for
                // two items with pageIndex 5 and 9 it holds size "2", item0 "5" and item1 "9".
                HashMap<String, String> params = new HashMap<>();
                params.put("unitid", String.valueOf(unitInfo._id));
                int siz = ExerStart.allItems.size();
                params.put("size", String.valueOf(siz));
                for (int i = 0; i < siz; i++) {
                    ReadProgress exer1 = ExerStart.allItems.get(i);
                    params.put("item" + i, String.valueOf(exer1.pageIndex));
                }
                NetworkTask ck1 = new NetworkTask(ExerStart.activity);
                params.put("funcid", String.valueOf(129));
                ck1.buildRequest(params);
                ck1.taskType = 1;
                ck1.url = "https://app.exercise.example/v3/exerdata/exerinit";
                // The request runs on cachedExecutor, so the navigation below goes ahead without
                // waiting for it.
                ck1.executeOnExecutor(NetworkTask.cachedExecutor);

                // With an empty list the request is still sent, but progress is not reset and the
                // page stays.
                if (unitInfo.m_exerlist.size() > 0) {
                    // Resets progress for a fresh run: first exercise, state 0, and the start time
                    // taken now.
                    unitInfo.StudyingIndex = 0;
                    unitInfo.m_Exerstate = 0;
                    unitInfo.m_ExerStarttime = new Date();
                    exerStart.navigateToExercise(ExerStart);
                }
                return;
            }
            case 2: // Restart the exercise and go to the exercise page
            {
                exerStart ExerStart = this.page;
                // Restart works on the unit's existing m_exerlist instead of allItems and sends no
                // request.
                if (ExerStart.listLoaded) {
                    ExerStart.activity.playClickSound();
                    BookInfo.UnitInfo unitInfo = ExerStart.unit;
                    int len = unitInfo.m_exerlist.size();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            ReadProgress exer1 = unitInfo.m_exerlist.get(i);
                            // Each exercise's per-item fields are put back to their unset values
                            // before the run starts again.
                            exer1.lastIndex = -1;
                            exer1.timestamp = "";
                            exer1.position = -1;
                        }
                        unitInfo.StudyingIndex = 0;
                        unitInfo.m_Exerstate = 0;
                        unitInfo.m_ExerStarttime = new Date();
                        exerStart.navigateToExercise(ExerStart);
                    }
                }
                return;
            }
            case 3: // Directly navigate to the exercise result page
            {
                exerStart ExerStart = this.page;
                if (ExerStart.listLoaded) {
                    ExerStart.activity.playClickSound();
                    ExerStart.activity.navController.navigate(R.id.id_exerfinish);
                    // The state is set to 1 after navigating; a nonzero state makes the exercise
                    // page's leave button go to the result page.
                    ExerStart.unit.m_Exerstate = 1;
                }
                return;
            }
            default:    // Select the unit
            {
                exerStart ExerStart = this.page;
                // The menu needs the cached unit list and is skipped while loading.
                if (ExerStart.loadingPopup == null && MainApp.cachedSettings.units != null) {
                    /** 1、加载课程菜单 **/
                    ExerStart.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(ExerStart.activity, view); //第二个参数是绑定的那个view
                    Menu m = popup.getMenu();
                    int siz = MainApp.cachedSettings.units.size();
                    for (int i = 0; i < siz; i++) {
                        BookInfo.UnitInfo e1 = MainApp.cachedSettings.units.get(i);
                        MenuItem item = m.add(0, i + 1, i, e1.fullName);
                        // Units with a userType of zero or below are listed but disabled, so they
                        // cannot be picked.
                        if (e1.userType <= 0) {
                            item.setEnabled(false);
                        }
                    }
                    // Item ids are the list index plus one, and PopupMenuItemListener case 1 maps
                    // them back to units.
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 1));
                    //显示菜单
                    popup.show();
                }
                return;
            }
        }
    }
}
