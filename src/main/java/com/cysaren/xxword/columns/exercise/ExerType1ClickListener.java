/*
 * Handles clicks on an exerType1 exercise screen, with the constructor's mode choosing the
 * behaviour. Modes 0 and 1 navigate to the start, book or finish screens. Mode 2 serves the
 * previous and next buttons, scoring and recording the first answer before moving. Mode 3 reveals
 * a hint, and any other mode opens a popup of the unit's exercises. All state it reads or changes
 * lives on the target screen and its unit.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.model.ReadProgress;

public final class ExerType1ClickListener implements View.OnClickListener {
    public final int mode;

    public final exerType1 target;

    public ExerType1ClickListener(exerType1 target, int mode) {
        this.mode   = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        exerType1 et;
        switch (mode) {
            case 0:
                et = target;
                et.activity.playClickSound();
                // State 0 leads to the book or start screen; any other state goes straight to the
                // finish screen.
                if (et.unit.m_Exerstate == 0) {
                    // unit id -400 opens the exercise book
                    if (et.unit._id == -400)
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
                if (v == et.btPre) {
                    et.activity.playClickSound();
                    // Clamped at zero, so the previous button on the first exercise reloads
                    // exercise 0.
                    if (et.unit.StudyingIndex > 0) {
                        et.unit.StudyingIndex--;
                    }
                    exerType1.navigateToExercise(target, et.unit.StudyingIndex);
                } else if (v == et.btNxt) {
                    // The rating stays -1 when nothing is selected. Otherwise a correct answer is
                    // worth 60, where correct means meaning equals the selected index as a string,
                    // e.g. "2" with selectedIndex 2.
                    int index = -1;
                    if (et.selectedIndex >= 0) {
                        double score = 0;
                        if (!TextUtils.isEmpty(et.exerItem.meaning) && et.exerItem.meaning.equals(String.valueOf(et.selectedIndex)) ){
                            score = 60;
                        }

                        // Up to 40 more points scale with taps not spent on hints: tapCount 4 and
                        // tipState 1 give 3 * 40 / 4 = 30, so a correct answer scores 90.
                        score += (et.tapCount - et.tipState) * 40.0 / et.tapCount;

                        index = AppHelper.getRatingLevel(score);
                    }

                    et.activity.playClickSound();
                    // Only the first answer is saved and submitted; once lastIndex is set, later
                    // visits skip this block.
                    if (et.exerItem.lastIndex < 0) {
                        et.exerItem.lastIndex = index;
                        et.exerItem.timestamp = String.valueOf(et.selectedIndex);
                        if (et.unit._id > 0) {
                            et.unit.dataupdated = true;
                            String unitId    = String.valueOf(et.exerItem.unitId);
                            String pageIndex = String.valueOf(et.exerItem.pageIndex);
                            String lastIndex = String.valueOf(et.exerItem.lastIndex);
                            new NetworkTask(et.activity).submitExercise(String.valueOf(130), unitId, pageIndex, lastIndex, "0", et.exerItem.timestamp);
                        }
                        et.exerItem.completed = true;
                    }

                    // The next button's label picks the move: the continue label advances
                    // StudyingIndex, the end label opens the finish screen.
                    if (et.btNxt.getText().equals("继续")) {
                        et.unit.StudyingIndex++;
                        exerType1.navigateToExercise(target, et.unit.StudyingIndex);
                    } else if (et.btNxt.getText().equals("结束")) {
                        et.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;

            case 3:
                et = target;
                // Acts only while the prompt label shows, so each exercise gives one hint, which
                // counts as a tap and a tip.
                if (et.tvTips.getText().equals("点击提示")) {
                    et.tapCount++;
                    et.tipState++;
                    String unitName = et.exerItem.unitName;
                    if (!TextUtils.isEmpty(unitName))
                        unitName = unitName.substring(unitName.indexOf("^") + 1);

                    et.tvTips.setText(unitName);
                    // Cancelling first makes start run the countdown from its full length.
                    et.dispatchTimer.cancel();
                    et.dispatchTimer.start();
                }
                break;

            default:
                et = target;
                BookInfo.UnitInfo unitInfo = et.unit;
                if (unitInfo.m_exerlist != null) {
                    et.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(et.activity, v);
                    Menu menu = popup.getMenu();
                    int nSize = unitInfo.m_exerlist.size();
                    // Item ids start at 1, one item per exercise, ordered by list position and
                    // titled with its example text.
                    for (int i = 0; i < nSize; i++) {
                        ReadProgress exerciseItem = unitInfo.m_exerlist.get(i);
                        menu.add(0, i + 1, i, exerciseItem.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 2));
                    popup.show();
                }
                break;
        }
    }
}
