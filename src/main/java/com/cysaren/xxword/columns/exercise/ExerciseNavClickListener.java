/*
 * Handles clicks on an exerType16 exercise page, with the constructor's action selecting the
 * behaviour. The actions are a popup of the unit's exercises, leaving to the start, book or finish
 * screen, and previous/next stepping through unitInfo.StudyingIndex. The next button first calls
 * exerType16.refreshResult with false, then advances or finishes according to its label, and plays
 * no click sound.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;

import app.model.ReadProgress;

public final class ExerciseNavClickListener implements View.OnClickListener
{
    public final int action;
    public final exerType16 page;

    public ExerciseNavClickListener(exerType16 page, int action) {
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
                        // Ids are the position plus one, handed to a PopupMenuItemListener built
                        // with code 6.
                        menu.add(0, i + 1 ,i, item.example);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 6));
                    popup.show();
                } }
                break;
            case 0: {
                page.activity.playClickSound();
                // m_Exerstate 0 returns to the book screen when _id is -400, otherwise to the
                // start screen; any other state goes to finish.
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
                    // The index never drops below 0, so at the first exercise the same page loads
                    // again.
                    if (page.unitInfo.StudyingIndex > 0)
                        page.unitInfo.StudyingIndex--;

                    exerType16.navigateToExercise(page, page.unitInfo.StudyingIndex);
                } else if (view == page.nextButton) {
                    // refreshResult runs before the label check, so the result is refreshed even
                    // when the label matches neither string.
                    exerType16.refreshResult(page, false);
                    if (page.nextButton.getText().equals("继续"))
                        exerType16.navigateToExercise(page, ++page.unitInfo.StudyingIndex);
                    else if (page.nextButton.getText().equals("结束"))
                        page.activity.navController.navigate(R.id.id_exerfinish);
                }
            }
        }
    }
}
