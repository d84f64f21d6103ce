/*
 * Handles clicks on the word-finish page, with the action code chosen at construction selecting
 * the behaviour. The codes cover going back to a list, the prev and next buttons, and a popup menu
 * of the finished word list. The next button's label decides whether it goes home or opens the
 * next unit. The next unit is taken from MainApp.cachedSettings.pages at lastIndex + 1, the
 * word-unit list that WordUnit.populateUnits builds.
 */
package com.cysaren.xxword.columns.word;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.exercise.PopupMenuItemListener;
import com.cysaren.xxword.userdata.BookInfo;

import app.model.ReadingState;

public final class FinishClickListener implements View.OnClickListener {
    public final WordFinish finish;
    public final int action;
    @SuppressWarnings("SameParameterValue")
    public FinishClickListener(WordFinish currentPage, int actionType) { action = actionType; finish = currentPage; }
    @Override
    public void onClick(View view) {
        switch (action)
        {
            case 0:
                finish.activity.playClickSound();
                // An _id of -100 sends the user back to the word book; any other unit returns to
                // the word list.
                if(finish.unitInfo._id == -100)
                    finish.activity.navController.navigate(R.id.id_wordbook);
                else
                    finish.activity.navController.navigate(R.id.id_wordlist);
                break;
            case 1:
                if(view == finish.prevButton)
                {
                    //返回词单主页。
                    finish.activity.playClickSound();
                    if(finish.prevButton.getText().equals("返回首页"))
                        finish.activity.navController.navigate(R.id.id_home);
                    else
                        finish.activity.navController.navigate(R.id.id_wordunit);
                }
                else if(view == finish.nextButton)
                {
                    if(finish.nextButton.getText().equals("下一单元"))
                    {
                        // Nothing happens on the last unit or when pages was never filled.
                        if(MainApp.cachedSettings.pages != null && MainApp.cachedSettings.lastIndex + 1 < MainApp.cachedSettings.pages.size())
                        {
                            BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.pages.get(MainApp.cachedSettings.lastIndex + 1);
                            if(unitInfo != null)
                            {
                                // In WordUnit.populateUnits userType is 2 - is_word unless
                                // overridden, so is_word 2 or more gives 0 or less; those units
                                // show the dialog and the unit is not advanced.
                                if(unitInfo.userType <= 0)
                                {
                                    DialogClickListener authDlg = new DialogClickListener(finish.activity);
                                    authDlg.showDialog();
                                }
                                else
                                {
                                    finish.activity.playClickSound();
                                    // lastIndex and lastUnit move together so both point at the
                                    // unit being opened.
                                    ++MainApp.cachedSettings.lastIndex;
                                    MainApp.cachedSettings.lastUnit = unitInfo;
                                    finish.activity.navController.navigate(R.id.id_wordlist);
                                }
                            }
                        }
                    }
                    else if(finish.nextButton.getText().equals("返回首页"))
                    {
                        finish.activity.navController.navigate(R.id.id_home);
                    }
                }
                break;
            default:
                // Menu item ids start at 1 (i + 1) while the order is i, so the listener gets ids
                // one above the list positions.
                if(finish.wordList != null) {
                    finish.activity.playClickSound();
                    PopupMenu popupMenu = new PopupMenu(finish.activity, view);
                    Menu root = popupMenu.getMenu();
                    for(int i = 0, count = finish.wordList.size(); i < count; ++i) {
                        ReadingState readingState = (ReadingState) finish.wordList.get(i);
                        root.add(0, i+1, i, readingState.bookName);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, 17));
                    popupMenu.show();
                }
                break;
        }
    }
}
