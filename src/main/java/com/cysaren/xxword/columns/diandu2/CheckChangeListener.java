/*
 * Routes a checked-state change to a target chosen by the integer type given at construction. Type
 * 0 clears the role rows of a RoleSelectDialog, types 1 and 2 copy the state into a
 * PlaybackSettingsDialog, and any other type keeps a ChipGroup's recorded checked id in step. The
 * target's class must match the type, or the cast throws ClassCastException.
 */
package com.cysaren.xxword.columns.diandu2;

import android.widget.CompoundButton;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.chip.ChipGroupAccess;
import com.cysaren.xxword.columns.pattern.PlaybackSettingsDialog;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
   public final int type;
   public final Object target;

   public CheckChangeListener(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      switch(this.type) {
      case 0:
         if (isChecked) {
            RoleSelectDialog roleDialog = (RoleSelectDialog)this.target;

            // Checking select-all deselects every row, so select-all and a single row are never
            // both selected; unchecking select-all leaves the rows as they are.
            for(int i = 0; i < roleDialog.roleItems.size(); ++i) {
               ((RoleItem)roleDialog.roleItems.get(i)).selected = false;
            }

            // The adapter must be told so the list redraws the cleared rows.
            roleDialog.roleAdapter.notifyDataSetChanged();
         }
         break;
      case 1:
         PlaybackSettingsDialog settingsDialog = (PlaybackSettingsDialog)this.target;
         settingsDialog.continueReading = isChecked;
         break;
      case 2:
         PlaybackSettingsDialog playbackDialog = (PlaybackSettingsDialog)this.target;
         playbackDialog.continueReading = isChecked;
         break;
      default:
         ChipGroup chipGroup = (ChipGroup)this.target;
         // Nothing is updated while ChipGroupAccess reports the group as protected.
         if (!ChipGroupAccess.isProtected(chipGroup)) {
            int id = button.getId();
            if (isChecked) {
               int checkedId = ChipGroupAccess.getCheckedId(chipGroup);
               // In single-selection mode, checking a different chip unchecks the recorded one
               // first, e.g. chip 5 recorded and chip 7 checked: 5 is set unchecked, then 7 is
               // recorded.
               if (checkedId != -1 && checkedId != id && chipGroup.isSingleSelection()) {
                  int previousId = ChipGroupAccess.getCheckedId(chipGroup);
                  ChipGroupAccess.setCheckedStateForView(chipGroup, previousId, false);
               }

               ChipGroupAccess.setCheckedId(chipGroup, id);
            } else if (ChipGroupAccess.getCheckedId(chipGroup) == id) {
               // Unchecking the recorded chip leaves no checked id (-1); unchecking any other chip
               // changes nothing.
               ChipGroupAccess.setCheckedId(chipGroup, -1);
            }
         }
      }

   }
}
