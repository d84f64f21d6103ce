/*
 * Handles clicks on the exerType14 exercise page, and the kind fixed at construction chooses what
 * a click does: leave by the entry button, jump to the finish screen, step to the previous or next
 * exercise, reveal a hint, or open a popup list of the unit's exercises. Every branch reads or
 * writes state on the owner page, mainly unitInfo.StudyingIndex, and changes screen through the
 * activity's navController. The popup branch passes item selection to PopupMenuItemListener with
 * kind 4, which sets StudyingIndex and calls exerType14.navigateToExercise.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

public final class ExerType14ClickListener implements View.OnClickListener {
    /**
     * Kind 0 is the entry button, 1 the finish jump, 2 previous/next, 3 the hint view; any other
     * value, such as 4 or -1, falls to the popup list branch.
     */
    public final int kind;
    public final exerType14 owner;

    public ExerType14ClickListener(exerType14 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                owner.activity.playClickSound();
                // With m_Exerstate 0, a unit whose _id is -400 goes to id_exerbook and any other
                // unit goes to id_exerstart; any nonzero state goes straight to id_exerfinish.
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
                    // The index never drops below 0, so pressing previous on the first exercise
                    // reloads that same exercise.
                    if (owner.unitInfo.StudyingIndex > 0) owner.unitInfo.StudyingIndex--;
                    exerType14.navigateToExercise(owner, owner.unitInfo.StudyingIndex);

                }else{if(v== owner.nextButton) {
                    // The label is read only after showResult has run, so the text showResult
                    // leaves on nextButton picks the branch; a label other than 继续 or 结束 does
                    // nothing further. The index is raised without an upper check here.
                    exerType14.showResult(owner, false);
                    if (owner.nextButton.getText().equals("继续")) {
                        owner.unitInfo.StudyingIndex++;
                        exerType14.navigateToExercise(owner, owner.unitInfo.StudyingIndex);
                    } else
                        if (owner.nextButton.getText().equals("结束")) {
                            owner.activity.navController.navigate(R.id.id_exerfinish);
                        }
                    }
                }
                break;
            }
            case 3:{
                // The hint comes from the clicked view's tag, which must be a String. Cancelling
                // before starting makes the countdown begin again from its full length, and a null
                // timer is skipped.
                if(owner.tipsView.getText().equals("点击偷看")) {
                    String hintStr = (String) v.getTag();
                    owner.tipsView.setText(hintStr);
                    if(owner.countDownTimer!=null) {
                        owner.countDownTimer.cancel();
                        owner.countDownTimer.start();
                    }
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
                        // Item ids are i + 1, so the first exercise gets id 1 and
                        // PopupMenuItemListener subtracts 1 to recover index 0; an empty list
                        // still shows an empty popup.
                        menu.add(0, (i + 1), i, rp.example);
                        i++;
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 4));
                    popup.show();
                }
                break;
            }
        }
    }
}
