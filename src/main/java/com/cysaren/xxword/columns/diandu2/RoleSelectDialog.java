/*
 * Builds and drives a role picker dialog. The constructor inflates the layout, turns each
 * "id/label" string into a RoleItem that is selected when its id equals the current role, and
 * wires up the list, buttons and select-all checkbox. On OK, selectedRole receives the chosen
 * row's id, or "All" when select-all is checked, and the dialog is dismissed; any other button
 * just dismisses. Checking select-all clears every row through CheckChangeListener type 0.
 */
package com.cysaren.xxword.columns.diandu2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ReadItem;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;

import java.util.ArrayList;

public final class RoleSelectDialog implements View.OnClickListener {
   public final CheckBox selectAllBox;
   public final Dialog dialog;
   public final View contentView;
   public final UnitListAdapter roleAdapter;
   public final ArrayList roleItems;
   public final RecordCallback owner;
   /**
    * Starts as the caller's value and is overwritten only when OK is pressed.
    */
   public String selectedRole;

   public RoleSelectDialog(Context context, String selectedRole, ArrayList roles, RecordCallback owner) {
      this.selectedRole = selectedRole;
      this.owner = owner;
      this.contentView = View.inflate(context, R.layout.dialog_selectrole, null);
      this.dialog = new Dialog(context, R.style.DialogTools);
      this.dialog.setOnDismissListener(new ReleaseOnDismissListener(4, this));
      Button okButton = (Button)this.contentView.findViewById(R.id.btOK);
      Button cancelButton = (Button)this.contentView.findViewById(R.id.btCancel);
      ListView roleList = (ListView)this.contentView.findViewById(R.id.lvRoles);
      this.selectAllBox = (CheckBox)this.contentView.findViewById(R.id.cbSelectAll);
      // Both "All" and "ALL" check the box, but OK always writes back "All".
      this.selectAllBox.setChecked("All".equals(this.selectedRole) || "ALL".equals(this.selectedRole));
      okButton.setOnClickListener(this);
      cancelButton.setOnClickListener(this);
      this.roleItems = new ArrayList();

      // Each entry has the form "id/label"
      for(int i = 0; i < roles.size(); ++i) {
         String entry = (String)roles.get(i);
         RoleItem item = new RoleItem();
         item.roleId = "";
         item.roleLabel = "";
         item.selected = false;
         // Splits at the first slash, e.g. "r2/Tom" gives id r2 and label Tom; an entry without a
         // slash makes indexOf return -1 and substring throw.
         item.roleId = entry.substring(0, entry.indexOf("/"));
         item.roleLabel = entry.substring(entry.indexOf("/") + 1);
         // Only a row whose id exactly equals selectedRole starts selected, so "All" preselects no
         // row.
         item.selected = item.roleId.equals(this.selectedRole);
         this.roleItems.add(item);
      }

      this.roleAdapter = new UnitListAdapter(this, context, this.roleItems);
      roleList.setAdapter(this.roleAdapter);
      roleList.setOnItemClickListener(new ReadItem(1));
      this.selectAllBox.setOnCheckedChangeListener(new CheckChangeListener(0, this));
   }

   @Override
   public final void onClick(View view) {
      int id = view.getId();
      Dialog shownDialog = this.dialog;
      if (id == R.id.btOK) {
         if (!this.selectAllBox.isChecked()) {
            // When several rows are selected, the last one in list order wins; when none is,
            // selectedRole keeps its previous value.
            for(int i = 0; i < this.roleItems.size(); ++i) {
               if (((RoleItem)this.roleItems.get(i)).selected) {
                  this.selectedRole = ((RoleItem)this.roleItems.get(i)).roleId;
               }
            }
         } else {
            this.selectedRole = "All";
         }

         this.dialog.dismiss();
      }

      // After OK has dismissed the dialog, isShowing is false, so this check dismisses only for
      // other buttons such as Cancel.
      if (shownDialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }

   }
}
