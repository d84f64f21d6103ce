/*
 * Responds to taps on the notes screen's controls, and the action number given at construction
 * chooses what a tap does. It can open the notes list or the unit list, step the owner's note
 * index within the current unit, or step to the next or previous unit in the cached page list. It
 * can also pop up a menu of notes or of units. It reads and changes the owner's
 * unitInfo.StudyingIndex and the shared MainApp.cachedSettings lastIndex and lastUnit, so each
 * step first checks that the index stays inside the list. Menu picks go to PopupMenuItemListener
 * with codes 15 for notes and 16 for units, and each menu item's id is its list index plus one.
 */
package com.cysaren.xxword.columns.notes;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.exercise.PopupMenuItemListener;
import com.cysaren.xxword.userdata.BookInfo;

public final class NotesActionListener implements View.OnClickListener {

    /**
     * Fragment that supplies the activity, the current unitInfo, the loading popup and showNote.
     */
    public final notesMain owner;
    /**
     * Values 0 to 6 have their own cases; any other value falls to the unit-switch popup.
     */
    public final int action;


    public NotesActionListener(notesMain owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: //notes list in unit
                // Navigation is ignored while the owner's loading popup is showing.
                if (owner.loadingPopup == null) {
                    owner.activity.playClickSound();
                    owner.activity.navController.navigate(R.id.id_noteslist);
                }
                break;
            case 1: //notes action prev
                owner.activity.playClickSound();

                // At the first note (index 0), or when no list is loaded, the button returns to
                // the notes list instead of moving.
                if (owner.unitInfo.m_noteslist != null && owner.unitInfo.StudyingIndex >= 1) {
                    owner.unitInfo.StudyingIndex--;
                    owner.showNote();
                } else
                    owner.activity.navController.navigate(R.id.id_noteslist);
                break;
            case 2:  //notes action next
                owner.activity.playClickSound();
                // With 5 notes, index 4 is the last one, so 4 < 4 fails and the button opens the
                // notes list.
                if (owner.unitInfo.m_noteslist != null && owner.unitInfo.StudyingIndex < owner.unitInfo.m_noteslist.size() - 1) {
                    owner.unitInfo.StudyingIndex++;
                    owner.showNote();
                } else
                    owner.activity.navController.navigate(R.id.id_noteslist);
                break;
            case 3: //units list
                if (owner.loadingPopup == null) {
                    owner.activity.playClickSound();
                    owner.activity.navController.navigate(R.id.id_notesunit);
                }
                break;
            case 4: {
                owner.activity.playClickSound();
                // lastIndex points into cachedSettings.pages, the filtered list that
                // notesUnit.populateUnitList builds. The neighbouring unit is checked before
                // anything changes, and a userType of 0 or below shows the dialog instead.
                if (MainApp.cachedSettings.pages != null && MainApp.cachedSettings.lastIndex >= 1) {
                    BookInfo.UnitInfo iUnit = MainApp.cachedSettings.pages.get(MainApp.cachedSettings.lastIndex - 1);
                    if (iUnit.userType <= 0) {
                        new DialogClickListener(owner.activity).showDialog();
                        // This break leaves the whole switch, so lastIndex and lastUnit stay
                        // unchanged for a locked unit.
                        break;
                    }

                    // Index and lastUnit are updated together before navigating, so the notes list
                    // opens on the new unit.
                    MainApp.cachedSettings.lastIndex--;
                    MainApp.cachedSettings.lastUnit = iUnit;
                    owner.activity.navController.navigate(R.id.id_noteslist);
                } else
                    owner.activity.navController.navigate(R.id.id_notesunit);
            }
            break;
            case 5:
                owner.activity.playClickSound();
                // With 3 pages and lastIndex 2, 2 < 2 fails and the user lands on the unit list.
                if (MainApp.cachedSettings.pages != null && MainApp.cachedSettings.lastIndex < MainApp.cachedSettings.pages.size() - 1) {
                    BookInfo.UnitInfo iUnit = MainApp.cachedSettings.pages.get(MainApp.cachedSettings.lastIndex + 1);
                    if (iUnit.userType <= 0) {
                        new DialogClickListener(owner.activity).showDialog();
                        break;
                    }
                    MainApp.cachedSettings.lastIndex++;
                    MainApp.cachedSettings.lastUnit = iUnit;
                    owner.activity.navController.navigate(R.id.id_noteslist);
                } else
                    owner.activity.navController.navigate(R.id.id_notesunit);
                break;
            //switch notes
            case 6:
                if (owner.unitInfo.m_noteslist != null) {
                    owner.activity.playClickSound();
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(owner.activity, v);
                    Menu menuList = popup.getMenu();
                    // Ids start at 1 and the order argument keeps the menu in list order.
                    for (int i = 0, iSize = owner.unitInfo.m_noteslist.size(); i < iSize; i++) {
                        String title = (String) owner.unitInfo.m_noteslist.get(i).get("NoteTitle");
                        menuList.add(0, i + 1, i, title);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 15));
                    popup.show(); //showing popup menu
                }
                break;
            //switch units
            default: {
                // Without pages nothing happens, not even the click sound.
                if (MainApp.cachedSettings.pages == null)
                    return;
                owner.activity.playClickSound();
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(owner.activity, v);
                Menu menuList = popup.getMenu();
                for (int i = 0, iSize = MainApp.cachedSettings.pages.size(); i < iSize; i++) {
                    BookInfo.UnitInfo iUnit = MainApp.cachedSettings.pages.get(i);
                    String unitName = iUnit.unitname;
                    String unitTitle = iUnit.unittitle;
                    // The title is appended unless it equals the name.
                    if (unitName == null || !unitName.equals(unitTitle))
                        unitName += " " + unitTitle;
                    MenuItem iItem = menuList.add(0, i + 1, i, unitName);
                    // Locked units still appear in the menu but cannot be picked.
                    if (iUnit.userType <= 0) {
                        iItem.setEnabled(false);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, 16));
                popup.show(); //showing popup menu
            }
            break;

        }
    }
}
