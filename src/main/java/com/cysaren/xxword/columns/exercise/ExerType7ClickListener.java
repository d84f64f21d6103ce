/*
 * Handles clicks on the exerType7 exercise page, with kind choosing the behavior: leave by the
 * entry button, jump to the finish screen, step to the previous or next exercise, play an audio
 * file, reveal a hint, or open a popup list of the unit's exercises. Each branch works on state
 * held by the owner page: unitInfo.StudyingIndex, the shared mediaPlayer, the hint view and its
 * timer. Navigation to an exercise goes through exerType7.navigateByType, both here and in
 * PopupMenuItemListener kind 12, which this class registers for popup selections.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import java.io.IOException;

import app.util.MiscHelper;

public final class ExerType7ClickListener implements View.OnClickListener {
    public final exerType7 owner;
    /**
     * Kind 0 is entry, 1 finish, 2 previous/next, 3 audio, 4 hint; any other value opens the popup
     * list.
     */
    public final int kind;
    @Override
    public final void onClick(View v) {
        switch(kind){
            case 0:{
                owner.activity.playClickSound();
                // State 0 leads to id_exerbook when _id is -400 and to id_exerstart otherwise; any
                // other state goes to id_exerfinish.
                if(owner.unitInfo.m_Exerstate==0) {
                    if(owner.unitInfo._id==-400){
                        owner.activity.navController.navigate(R.id.id_exerbook);
                    }
                    else {
                        owner.activity.navController.navigate(R.id.id_exerstart);
                    }
                }else {
                    owner.activity.navController.navigate(R.id.id_exerfinish);
                }
                break;
            }
            case 1:{
                owner.activity.navController.navigate(R.id.id_exerfinish);
                break;
            }
            case 2:{
                if(v== owner.prevButton) {
                    owner.activity.playClickSound();
                    // Previous is clamped at 0, so from the first exercise it reloads the same
                    // one.
                    if(owner.unitInfo.StudyingIndex>0) owner.unitInfo.StudyingIndex--;
                    exerType7.navigateByType(owner, owner.unitInfo.StudyingIndex);

                }else {
                    if(v== owner.nextButton) {
                        // checkAnswer runs before the label is read, so the text it leaves on
                        // nextButton decides between advancing (继续), finishing (结束) or doing
                        // nothing.
                        exerType7.checkAnswer(owner, false);
                        if (owner.nextButton.getText().equals("继续")) {
                            owner.unitInfo.StudyingIndex++;
                            exerType7.navigateByType(owner, owner.unitInfo.StudyingIndex);
                        } else
                        if (owner.nextButton.getText().equals("结束")) {
                            owner.activity.navController.navigate(R.id.id_exerfinish);
                        }
                    }
                }
                break;
            }
            case 3:{
                // The tag holds the audio file path; a null tag or a path that does not exist
                // makes the click do nothing.
                String filename = (String)v.getTag();
                if (filename != null && MiscHelper.fileExists(filename)) {
                    // A click while audio is already playing is ignored rather than restarting
                    // playback.
                    if (owner.mediaPlayer != null && !owner.mediaPlayer.isPlaying()) {
                        // reset returns the MediaPlayer to its idle state, which setDataSource
                        // requires; prepare is synchronous, so start runs only once the file is
                        // loaded.
                        owner.mediaPlayer.reset();
                        try {
                            owner.mediaPlayer.setDataSource(filename);
                            owner.mediaPlayer.prepare();
                            owner.mediaPlayer.start();
                        } catch (IOException e) {
                            // A load failure is only printed; the player is left reset and silent.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            case 4:{
                if(owner.tipsView.getText().equals("点击提示")) {
                    String hintStr = (String) v.getTag();
                    owner.tipsView.setText(hintStr);
                    // Cancelling and then starting restarts the hint countdown from its full
                    // length.
                    owner.timer.cancel();
                    owner.timer.start();
                }
                break;
            }
            default:{
                if (owner.unitInfo.m_exerlist != null){
                    owner.activity.playClickSound();
                    PopupMenu popup = new PopupMenu(owner.activity, v);
                    Menu menu = popup.getMenu();

                    int i = 0;
                    for (app.model.ReadProgress rp : owner.unitInfo.m_exerlist) {
                        // Ids are 1-based (i + 1) to match the decrement in PopupMenuItemListener;
                        // the order argument i keeps the list order.
                        menu.add(0, (i + 1), i, rp.example);
                        i++;
                    }
                    // Kind 12 routes the chosen item back to this owner page and
                    // exerType7.navigateByType.
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 12));
                    popup.show();
                }
                break;
            }
        }
    }

    public ExerType7ClickListener(exerType7 owner, int kind){
        this.kind = kind;
        this.owner = owner;
    }
}
