/*
 * Handles clicks on the exercise book screen, with mode choosing the role. Mode 0 goes back home,
 * but only while no loading popup is showing. Mode 1 starts the unit's exercises by opening the
 * screen that matches the first exercise's type. Any other mode opens the finish screen and sets
 * the unit's m_Exerstate to 1. Modes other than 0 ignore clicks until loadingDone is set, and all
 * act only when the exercise list is non-empty.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.userdata.BookInfo;

public final class ExerBookClickListener implements View.OnClickListener {
    public final exerBook book;
    public final int mode;

    public ExerBookClickListener(exerBook book, int mode) {
        this.book = book;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if(book.loadingPopup==null) {
                    book.activity.playClickSound();
                    book.activity.navController.navigate(R.id.id_home);
                }
                break;
            // An empty exercise list leaves the click silent, with no sound or navigation.
            case 1: {
                if (!book.loadingDone)
                    break;
                BookInfo.UnitInfo info = book.unitInfo;
                if (info.m_exerlist.size() > 0) {
                    book.activity.playClickSound();
                    // Starting at index 0 with state 0 makes the exercise screens open at the
                    // first item, and makes their back button (mode 0) return to the book or start
                    // screen rather than the finish screen.
                    info.StudyingIndex = 0;
                    info.m_Exerstate = 0;

                    // The first exercise's bookId picks the screen, and 11 and 13 share one. Ids
                    // such as 10 or 12, or any outside 1–16, match no case: the sound plays and
                    // the indexes reset, but nothing navigates.
                    switch (info.m_exerlist.get(0).bookId) {
                        case 1:
                            book.activity.navController.navigate(R.id.id_exertype1);
                            break;
                        case 2:
                            book.activity.navController.navigate(R.id.id_exertype2);
                            break;
                        case 3:
                            book.activity.navController.navigate(R.id.id_exertype3);
                            break;
                        case 4:
                            book.activity.navController.navigate(R.id.id_exertype4);
                            break;
                        case 5:
                            book.activity.navController.navigate(R.id.id_exertype5);
                            break;
                        case 6:
                            book.activity.navController.navigate(R.id.id_exertype6);
                            break;
                        case 7:
                            book.activity.navController.navigate(R.id.id_exertype7);
                            break;
                        case 8:
                            book.activity.navController.navigate(R.id.id_exertype8);
                            break;
                        case 9:
                            book.activity.navController.navigate(R.id.id_exertype9);
                            break;
                        case 11:
                        case 13:
                            book.activity.navController.navigate(R.id.id_exertype11);
                            break;
                        case 14:
                            book.activity.navController.navigate(R.id.id_exertype14);
                            break;
                        case 15:
                            book.activity.navController.navigate(R.id.id_exertype15);
                            break;
                        case 16:
                            book.activity.navController.navigate(R.id.id_exertype16);
                            break;
                    }
                }
                break;
            }
            default: {
                if (!book.loadingDone)
                    break;
                BookInfo.UnitInfo info = book.unitInfo;
                if (info.m_exerlist.size() > 0) {
                    book.activity.playClickSound();
                    book.activity.navController.navigate(R.id.id_exerfinish);
                    // A non-zero m_Exerstate makes the exercise handlers' back button go to the
                    // finish screen.
                    info.m_Exerstate = 1;
                }
                break;
            }
        }
    }
}
