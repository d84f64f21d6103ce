/*
 * Handles selections in the popup lists opened by many exercise, notes and word pages, using kind
 * to decide which listener class the stored listener is and what a selection does. Most kinds play
 * the click sound, store the chosen position in the owning page's unitInfo.StudyingIndex and call
 * that exercise type's navigate method with the same position. Kinds 1 and 16 instead choose a
 * unit from MainApp.cachedSettings.units, record it as lastUnit and lastIndex, and navigate to the
 * exercise start or notes list screen. The kind given at construction must match the class of the
 * listener, because each case casts it without checking.
 */
package com.cysaren.xxword.columns.exercise;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.notes.NotesActionListener;
import com.cysaren.xxword.columns.word.FinishClickListener;
import com.cysaren.xxword.userdata.BookInfo;

public final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Kind must agree with the listener's class, for example 4 only with ExerType14ClickListener
     * and 12 only with ExerType7ClickListener; a mismatch throws ClassCastException at the cast in
     * onMenuItemClick.
     */
    public final int kind;
    /**
     * The listener that built the popup; its page or owner field gives access to the activity and
     * unit state.
     */
    public final View.OnClickListener listener;

    public PopupMenuItemListener (View.OnClickListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // menu item ids are 1-based, list positions are 0-based
        int menu_id = item.getItemId()-1;
        // Example: with kind 4, choosing the third item (id 3) gives menu_id 2, so StudyingIndex
        // becomes 2 and exerType14.navigateToExercise opens exercise 2.
        switch (kind) {
            case 0: {
                ExerFinishClickListener l = (ExerFinishClickListener) listener;
                l.page.activity.playClickSound();
                // StudyingIndex is set before openExerType so the opened page already starts from
                // the chosen exercise.
                l.page.unitInfo.StudyingIndex = menu_id;
                exerFinish.openExerType(l.page, menu_id);
                break;
            }
            case 1: {
                ExerciseStartClickListener l = (ExerciseStartClickListener) listener;
                // the selection is ignored while the page is still busy
                if (l.page.loadingPopup != null) {
                    // Returning false reports the selection as not handled; no sound plays and the
                    // settings keep their old unit.
                    return false;
                }
                l.page.activity.playClickSound();
                // menu_id indexes the unit list, so the popup ids must be unit positions plus one;
                // lastUnit and lastIndex are set together so both describe the same unit before
                // the start screen opens.
                MainApp.cachedSettings.lastUnit = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(menu_id);
                MainApp.cachedSettings.lastIndex = menu_id;
                l.page.activity.navController.navigate(R.id.id_exerstart);
                return true;
            }
            case 2: {
                ExerType1ClickListener l = (ExerType1ClickListener) listener;
                l.target.activity.playClickSound();
                l.target.unit.StudyingIndex = menu_id;
                // The exerType1 listener exposes its page as target and its unit as unit, unlike
                // the unitInfo field used by the other exercise kinds.
                exerType1.navigateToExercise(l.target, menu_id);
                break;
            }
            case 3: {
                ExerciseClickListener2 l = (ExerciseClickListener2) listener;
                l.controller.activity.playClickSound();
                l.controller.unitInfo.StudyingIndex = menu_id;
                exerType11.navigateToExercise(l.controller, menu_id);
                break;
            }
            case 4: {
                ExerType14ClickListener l = (ExerType14ClickListener) listener;
                l.owner.activity.playClickSound();
                l.owner.unitInfo.StudyingIndex = menu_id;
                exerType14.navigateToExercise(l.owner, menu_id);
                break;
            }
            case 5: {
                ExerType15ClickHandler l = (ExerType15ClickHandler) listener;
                l.exercise.activity.playClickSound();
                l.exercise.unitInfo.StudyingIndex = menu_id;
                exerType15.navigateToExercise(l.exercise, menu_id);
                break;
            }
            case 6: {
                ExerciseNavClickListener l = (ExerciseNavClickListener) listener;
                l.page.activity.playClickSound();
                l.page.unitInfo.StudyingIndex = menu_id;
                exerType16.navigateToExercise(l.page, menu_id);
                break;
            }
            case 7: {
                ExerType2ClickListener l = (ExerType2ClickListener) listener;
                l.target.activity.playClickSound();
                l.target.unitInfo.StudyingIndex = menu_id;
                exerType2.navigateToExercise(l.target, menu_id);
                break;
            }
            case 8: {
                ExerciseClickListener3 l = (ExerciseClickListener3) listener;
                l.host.activity.playClickSound();
                l.host.unitInfo.StudyingIndex = menu_id;
                // Exercise types 3, 4, 7 and 9 navigate through navigateByType or navigateToType;
                // the other types use navigateToExercise, but every case passes the same menu_id
                // it stored.
                exerType3.navigateByType(l.host, menu_id);
                break;
            }
            case 9: {
                ExerType4ClickListener l = (ExerType4ClickListener) listener;
                l.page.activity.playClickSound();
                l.page.unitInfo.StudyingIndex =menu_id;
                exerType4.navigateByType(l.page, menu_id);
                break;
            }
            case 10: {
                ExerType5ClickListener l = (ExerType5ClickListener) listener;
                l.page.activity.playClickSound();
                l.page.unitInfo.StudyingIndex =menu_id;
                exerType5.navigateToExercise(l.page, menu_id);
                break;
            }
            case 11: {
                ExerciseClickHandler l = (ExerciseClickHandler) listener;
                l.target.activity.playClickSound();
                l.target.unitInfo.StudyingIndex = menu_id;
                exerType6.navigateToExercise(l.target, menu_id);
                break;
            }
            case 12: {
                ExerType7ClickListener l = (ExerType7ClickListener) listener;
                l.owner.activity.playClickSound();
                l.owner.unitInfo.StudyingIndex = menu_id;
                exerType7.navigateByType(l.owner, menu_id);
                break;
            }
            case 13: {
                // Kind 13 expects a ConfirmDialog as the listener, whose page is an exerType8
                // page.
                ConfirmDialog l = (ConfirmDialog) listener;
                l.page.activity.playClickSound();
                l.page.unitInfo.StudyingIndex = menu_id;
                exerType8.navigateToExercise(l.page, menu_id);
                break;
            }
            case 14: {
                ExerType9ClickHandler l = (ExerType9ClickHandler) listener;
                l.exercise.activity.playClickSound();
                l.exercise.unitInfo.StudyingIndex = menu_id;
                exerType9.navigateToType(l.exercise, menu_id);
                break;
            }
            // showNote takes no index, so StudyingIndex is set before it is called.
            case 15: {
                NotesActionListener l = (NotesActionListener) listener;
                l.owner.activity.playClickSound();
                l.owner.unitInfo.StudyingIndex = menu_id;
                l.owner.showNote();
                break;
            }
            case 16: {
                NotesActionListener l = (NotesActionListener) listener;
                l.owner.activity.playClickSound();
                // Unlike kind 15, this case does not touch StudyingIndex: it switches the
                // remembered unit, then opens the notes list.
                BookInfo.UnitInfo info = (BookInfo.UnitInfo) MainApp.cachedSettings.units.get(menu_id);
                MainApp.cachedSettings.lastIndex = menu_id;
                MainApp.cachedSettings.lastUnit = info;
                l.owner.activity.navController.navigate(R.id.id_noteslist);
                break;
            }
            default: {
                // Every kind not listed above, including negative values, lands here and must be
                // paired with a FinishClickListener.
                FinishClickListener l = (FinishClickListener) listener;
                l.finish.activity.playClickSound();
                l.finish.unitInfo.StudyingIndex = menu_id;
                l.finish.activity.navController.navigate(R.id.id_wordmain);
                break;
            }
        }
        // All kinds except 1 fall through to here and report the selection as handled.
        return true;
    }
}
