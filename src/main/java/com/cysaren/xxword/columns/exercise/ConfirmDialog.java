/*
 * Handles clicks on an exerType8 exercise page, and the action passed to the constructor picks the
 * behaviour. The actions cover a popup of the unit's exercises, leaving to the start, book or
 * finish screen, previous/next stepping, audio playback and recording. All branches work on the
 * shared page object: unitInfo.StudyingIndex holds the position, playState holds the audio state,
 * and currentExercise holds the result to report.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.dispatch.SwitchDelegate;
import app.model.ReadProgress;
import app.util.MiscHelper;
import java.io.IOException;

public final class ConfirmDialog implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value other than 0 to 4 opens the exercise popup
     * menu.
     */
    public final int action;
    public final exerType8 page;

    public ConfirmDialog(exerType8 page, int action) {
        this.action = action;
        this.page = page;
    }

    @Override
    public final void onClick(View view)
    {
        switch (action) {
            default: {
                if (page.unitInfo.m_exerlist != null) {
                    page.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(
                            page.activity, view);
                    Menu menu = popup.getMenu();
                    int i = 0;
                    for (int limit = page.unitInfo.m_exerlist.size(); i < limit ; i++)
                    {
                        ReadProgress item = page.unitInfo.m_exerlist.get(i);
                        // Item ids are the list position plus one and the order is the position,
                        // so position 0 becomes id 1. These ids reach the listener built with code
                        // 13.
                        menu.add(0, i + 1 ,i, item.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 13));
                    popup.show();
                } }
                break;
            case 0: {
                page.activity.playClickSound();
                // m_Exerstate 0 leaves to the start screen, or to the book screen when _id is
                // -400; any other state goes to the finish screen.
                if (page.unitInfo.m_Exerstate == 0) {
                    if (page.unitInfo._id == -400)
                        page.activity.navController.navigate(R.id.id_exerbook);
                    else
                        page.activity.navController.navigate(R.id.id_exerstart);
                } else {
                    page.activity.navController.navigate(R.id.id_exerfinish);
                }
                }
                break;
            case 1: {
                page.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;
            case 2: {
                if (view == page.prevButton) {
                    page.activity.playClickSound();

                    // Clamped so that at index 0 the first exercise reloads itself instead of
                    // going negative.
                    if (page.unitInfo.StudyingIndex > 0)
                        page.unitInfo.StudyingIndex--;

                    exerType8.navigateToExercise(page, page.unitInfo.StudyingIndex);
                } else if (view == page.nextButton) {
                    // report the exercise result only once
                    page.activity.playClickSound();
                    // Only the network submission depends on a positive _id. completed is set
                    // either way, so a unit with _id 0 or below never sends, and later taps skip
                    // this block.
                    if (page.recordUsedCount <= 3 && !page.currentExercise.completed) {
                        if (page.unitInfo._id > 0) {
                            page.unitInfo.dataupdated = true;
                            String unitId = String.valueOf(page.currentExercise.unitId);
                            String pageIndex= String.valueOf(page.currentExercise.pageIndex);
                            String lastIndex = String.valueOf(page.currentExercise.lastIndex);
                            String position = String.valueOf(page.currentExercise.position);
                            String code = String.valueOf(130);
                            new NetworkTask(page.activity).submitExercise(code, unitId, pageIndex, lastIndex, position, page.currentExercise.timestamp);
                        }
                        page.currentExercise.completed = true;
                    }

                    // The pre-increment stores the new index in unitInfo before navigating. A
                    // label matching neither string does nothing beyond the report above.
                    if (page.nextButton.getText().equals("继续"))
                        exerType8.navigateToExercise(page, ++page.unitInfo.StudyingIndex);
                    else if (page.nextButton.getText().equals("结束"))
                        page.activity.navController.navigate(R.id.id_exerfinish);
                }
                }
                break;
            case 3: { // play audio
                // Playback starts only from playState 0, so taps while it is 3 are ignored. An
                // IOException while loading restores 0 so a later tap can retry.
                int playState= page.playState;

                if (playState ==  0) {
                    String filePath = (String) view.getTag();
                    if (filePath != null && MiscHelper.fileExists(filePath) && page.mediaPlayer != null) {
                        page.playState = 3;
                        if (page.mediaPlayer.isPlaying()) {
                            page.mediaPlayer.stop();
                        }

                        // reset returns the player to its idle state, which setDataSource requires
                        // after earlier playback; prepare then loads synchronously.
                        page.mediaPlayer.reset();

                        try {
                            page.mediaPlayer.setDataSource(filePath);
                            page.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            page.playState = 0;
                            return;
                        }

                        if (!page.mediaPlayer.isPlaying()) {
                            // The tapped view id decides which icon gets level 0 and which one is
                            // lit.
                            page.currentIndex = view.getId();
                            if (page.currentIndex == R.id.ivAudio0) {
                                page.audioIcon.setImageLevel(0);
                                page.LightImageView(page.playRecordIcon);
                            }
                            else if (page.currentIndex == R.id.ivPlayrecord || page.currentIndex == R.id.rlPlayRecord || page.currentIndex == R.id.tvPlayrecordText) {
                                page.playRecordIcon.setImageLevel(0);
                                page.LightImageView(page.audioIcon);
                            }

                            page.mediaPlayer.start();
                        }
                    }
                } }
                break;
            case 4: { // record sound
                // Recording is refused after three uses and while playState is 2; a running
                // playback (state 3) is stopped first.
                if (page.recordUsedCount >= 3)
                    return;

                if (page.playState == 2)
                    return;

                if (page.playState == 3) {
                    if (page.mediaPlayer != null && page.mediaPlayer.isPlaying())
                        page.mediaPlayer.stop();
                }

                if (page.playState != 1) {
                    page.playState = 1;
                    // Returning here means this tap only asks for the microphone permission; the
                    // stop steps below run on a tap while playState is 1.
                    page.activity.requestPermissions(9, new SwitchDelegate(24, this), "android.permission.RECORD_AUDIO");
                    return;
                }

                if (page.countDownTimer != null)
                {
                    page.countDownTimer.cancel();
                    page.countDownTimer = null;
                }

                // An IllegalStateException from stop is caught, so the recorder reference is still
                // cleared.
                if (page.recorder != null) {
                    try {
                        page.recorder.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    page.recorder = null;
                }
                }
                break;
        }
    }
}
