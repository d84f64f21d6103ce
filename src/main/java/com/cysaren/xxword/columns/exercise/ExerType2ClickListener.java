/*
 * Handles clicks on an exerType2 exercise screen, with the mode chosen at construction. Modes 0
 * and 1 navigate to the start, book or finish screens. Mode 2 moves between exercises and scores
 * and records the first answer. Mode 3 plays an audio file named by the clicked view's tag. Mode 4
 * reveals a hint, and any other mode lists the unit's exercises in a popup. The screen's counters,
 * StudyingIndex and media player are shared with the screen through the target.
 */
package com.cysaren.xxword.columns.exercise;

import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.IOException;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;

public final class ExerType2ClickListener implements View.OnClickListener {
    public final int mode;

    public final exerType2 target;

    public ExerType2ClickListener(exerType2 target, int mode) {
        this.mode   = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        exerType2 et;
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
                    // Clamped at zero, so pressing previous on the first exercise reloads exercise
                    // 0.
                    if (et.unitInfo.StudyingIndex > 0) {
                        et.unitInfo.StudyingIndex--;
                    }
                    exerType2.navigateToExercise(target, et.unitInfo.StudyingIndex);
                } else if (v == et.nextButton) {
                    int index = -1;
                    // Without a selected answer the rating stays -1 and no score is computed.
                    if (et.answerIndex >= 0) {
                        double score = 0;
                        String meaning = et.currentItem.meaning;
                        // The correct index is the text before the first '^' in meaning, e.g.
                        // "3^..." gives 3. A null meaning leaves "-1", which never equals the
                        // non-negative answerIndex checked above.
                        String answer = "-1";
                        if (meaning != null)
                            answer = meaning.substring(0, meaning.indexOf("^"));

                        if (Integer.parseInt(answer) == et.answerIndex) {
                            score = 60;
                        }

                        // Up to 40 more points for taps not spent on hints: clickCount 5 and
                        // answeredCount 1 add 4 * 40 / 5 = 32, so a correct answer scores 92.
                        score += (et.clickCount - et.answeredCount) * 40.0 / et.clickCount;

                        index = AppHelper.getRatingLevel(score);
                    }

                    et.activity.playClickSound();
                    // Only the first answer is recorded; timestamp holds the chosen index as a
                    // string.
                    if (et.currentItem.lastIndex < 0) {
                        et.currentItem.lastIndex = index;
                        et.currentItem.timestamp = String.valueOf(et.answerIndex);
                        // Only units with a positive id are submitted to the server and flagged as
                        // updated.
                        if (et.unitInfo._id > 0) {
                            et.unitInfo.dataupdated = true;
                            String unitId    = String.valueOf(et.currentItem.unitId);
                            String pageIndex = String.valueOf(et.currentItem.pageIndex);
                            String lastIndex = String.valueOf(et.currentItem.lastIndex);
                            new NetworkTask(et.activity).submitExercise(String.valueOf(130), unitId, pageIndex, lastIndex, "0", et.currentItem.timestamp);
                        }
                        et.currentItem.completed = true;
                    }

                    // The button label decides whether to advance StudyingIndex or open the finish
                    // screen.
                    if (et.nextButton.getText().equals("继续")) {
                        et.unitInfo.StudyingIndex++;
                        exerType2.navigateToExercise(target, et.unitInfo.StudyingIndex);
                    } else if (et.nextButton.getText().equals("结束")) {
                        et.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                break;

            case 3:
                // The audio path travels in the view's tag, and nothing plays when it is missing
                // or the file is absent.
                String path = (String)v.getTag();

                if (path != null && MiscHelper.fileExists(path)) {
                    et = target;
                    // A clip that is still playing is not interrupted. reset returns the player to
                    // its idle state so that setDataSource is accepted. prepare runs synchronously
                    // before start.
                    if (et.mediaPlayer != null && !et.mediaPlayer.isPlaying()) {
                        et.mediaPlayer.reset();
                        try {
                            et.mediaPlayer.setDataSource(path);
                            et.mediaPlayer.prepare();
                            et.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case 4:
                et = target;
                // Acts only while the prompt label shows; the reveal counts as a click and a hint,
                // lowering the later score.
                if (et.tipsView.getText().equals("点击提示")) {
                    et.clickCount++;
                    et.answeredCount++;
                    String unitName = et.currentItem.unitName;
                    if (!TextUtils.isEmpty(unitName))
                        et.tipsView.setText(unitName.substring(unitName.indexOf("^") + 1));

                    // The timer restarts even when the unit name is empty and the label is left
                    // unchanged.
                    et.countdownTimer.cancel();
                    et.countdownTimer.start();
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
                    // Item ids start at 1 in list order, each titled with the exercise's example
                    // text.
                    for (int i = 0; i < nSize; i++) {
                        ReadProgress exerciseItem = unitInfo.m_exerlist.get(i);
                        menu.add(0, i + 1, i, exerciseItem.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 7));
                    popup.show();
                }
                break;
        }
    }
}
