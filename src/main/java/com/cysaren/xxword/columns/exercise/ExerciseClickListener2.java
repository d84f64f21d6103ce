/*
 * Routes taps on the exercise page that exerType11 controls to one action, picked by the caseId
 * fixed at construction: leaving the page, opening the result page, stepping to the previous or
 * next exercise, playing an audio file, revealing a hint, or opening a popup menu of the unit's
 * exercises. Every case works on the shared controller: its unitInfo (StudyingIndex, m_Exerstate,
 * m_exerlist), its buttons, tipsView, mediaPlayer and hintTimer. Navigation goes through the
 * activity's navController. The audio and hint cases read their data from the clicked view's tag,
 * so that tag must hold a String before the click.
 */
package com.cysaren.xxword.columns.exercise;

import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;

import java.io.IOException;

import app.model.ReadProgress;
import app.util.MiscHelper;

public final class ExerciseClickListener2 implements View.OnClickListener {

    public final exerType11 controller;
    /**
     * Selects the branch in onClick; cases 0 to 4 have their own branches, and any other value
     * opens the exercise menu.
     */
    public final int caseId;

    public ExerciseClickListener2(exerType11 controller, int caseId) {
        this.caseId = caseId;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (this.caseId) {
            case 0:     // Leave the exercise page
            {
                exerType11 controller = this.controller;
                controller.activity.playClickSound();
                // A zero state returns to the start page, or to the book page when the unit id is
                // -400; any other state goes straight to the result page.
                if (controller.unitInfo.m_Exerstate == 0) {
                    if (controller.unitInfo._id == -400) {
                        controller.activity.navController.navigate(R.id.id_exerbook);
                    } else {
                        controller.activity.navController.navigate(R.id.id_exerstart);
                    }
                } else {
                    controller.activity.navController.navigate(R.id.id_exerfinish);
                }
                return;
            }
            case 1:     // Check the exercise result
            {
                exerType11 controller = this.controller;
                controller.activity.navController.navigate(R.id.id_exerfinish);
                return;
            }
            case 2:     // Next exercise or Prev exercise
            {
                exerType11 controller = this.controller;
                if (v == controller.prevButton) {
                    controller.activity.playClickSound();
                    int curr = controller.unitInfo.StudyingIndex;
                    // Going back is clamped at 0: on the first exercise the index stays 0 and the
                    // same exercise is shown again.
                    if (curr > 0) {
                        curr --;
                        controller.unitInfo.StudyingIndex = curr;
                    }
                    exerType11.navigateToExercise(controller, controller.unitInfo.StudyingIndex);
                } else if (v == controller.nextButton) {
                    // Answers are checked first, and then the button's label decides what happens:
                    // "继续" moves StudyingIndex forward by one and shows that exercise, "结束" opens
                    // the result page, and any other label leaves the page as it is.
                    exerType11.checkAnswers(controller, false);
                    if (controller.nextButton.getText().equals("继续")) {
                        controller.unitInfo.StudyingIndex ++;
                        exerType11.navigateToExercise(controller, controller.unitInfo.StudyingIndex);
                    } else if (controller.nextButton.getText().equals("结束")) {
                        controller.activity.navController.navigate(R.id.id_exerfinish);
                    }
                }
                return;
            }
            case 3:     // Play the audio
            {
                String audioPath = (String)v.getTag();
                // Playback needs a String tag that names an existing file; a tap while the player
                // is already playing is ignored rather than restarting it.
                if (audioPath != null && MiscHelper.fileExists(audioPath)) {
                    exerType11 controller = this.controller;
                    MediaPlayer mediaPlayer = controller.mediaPlayer;
                    if (mediaPlayer != null) {
                        if (!mediaPlayer.isPlaying()) {
                            // A used MediaPlayer has to be reset to its idle state before
                            // setDataSource is accepted again.
                            mediaPlayer.reset();    // Reset the media player so it can be used again
                            try {
                                mediaPlayer.setDataSource(audioPath);   // Link the audio file
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return;
            }
            case 4:     // Show the hint
            {
                exerType11 controller = this.controller;

                // The hint is revealed only while tipsView still shows the "点击偷看" placeholder, so
                // a second tap after the reveal does nothing.
                if (controller.tipsView.getText().equals("点击偷看")) {
                    String hintText = (String)v.getTag();
                    controller.tipsView.setText(hintText);
                    if (controller.hintTimer != null) {
                        // Cancel followed by start makes the timer count down again from its full
                        // length; without a timer the hint just stays visible.
                        controller.hintTimer.cancel();
                        controller.hintTimer.start();
                    }
                }
                return;
            }
            default:    // Select an exercise from the menu
            {
                exerType11 controller = this.controller;
                BookInfo.UnitInfo curUnit = controller.unitInfo;
                // With no exercise list loaded, the tap does nothing.
                if (curUnit.m_exerlist != null) {
                    /** 1、加载题目菜单 **/
                    controller.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(controller.activity, v); //第二个参数是绑定的那个view
                    Menu m = popup.getMenu();
                    int siz = curUnit.m_exerlist.size();
                    for (int i = 0; i < siz; i++)
                    {
                        ReadProgress e1 = curUnit.m_exerlist.get(i);
                        // Item ids are the list index plus one, and the order is the index, so the
                        // third exercise (index 2) is listed third with id 3;
                        // PopupMenuItemListener case 3 receives these ids.
                        m.add(0, i + 1, i, e1.example);
                    }
                    //绑定菜单项的点击事件
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 3));
                    //显示菜单
                    popup.show();
                }
            }
        }
    }
}
