/*
 * Handles clicks for two unrelated screens, chosen by the constructor used. With the role-list
 * constructor, a checkbox click keeps at most one RoleItem selected in the owning RoleSelectDialog
 * and redraws that list. With the no-arg constructor, owner, position and target must be assigned
 * before a click, because the handler casts them to the dialog host, the chosen language index and
 * the Dialog to close.
 */
package com.cysaren.xxword.columns.diandu2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.translate.TranslateFragment;

import app.util.MiscHelper;
import translate.ui.InsetsPaddingListener;

/**
 * kind 0: check box of a role item (only one may be selected);
 * otherwise: buttons of the input language dialog.
 */
public final class InputLanguageClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * The role-list constructor sets this to the UnitListAdapter; for kind 1 it is left null until
     * assigned.
     */
    public Object owner;
    public int position;
    public Object target;

    public InputLanguageClickListener(UnitListAdapter adapter, int pos, RoleItem holder) {
        this.kind = 0;
        this.owner = adapter;
        this.position = pos;
        this.target = holder;
    }

    public InputLanguageClickListener() {
        this.kind = 1;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CheckBox checkBox = (CheckBox) view;
                boolean checked = checkBox.isChecked();
                RoleItem holder = (RoleItem) this.target;
                UnitListAdapter adapter = (UnitListAdapter) this.owner;
                // Checking clears the select-all box and every other item's selected flag, so at
                // most one role stays selected. Unchecking clears only this item.
                if (checked) {
                    ((RoleSelectDialog) adapter.owner).selectAllBox.setChecked(false);
                    for (int i = 0; i < ((RoleSelectDialog) adapter.owner).roleItems.size(); i++) {
                        if (i != this.position)
                            ((RoleItem) ((RoleSelectDialog) adapter.owner).roleItems.get(i)).selected = false;
                    }
                    holder.selected = true;
                    checkBox.setChecked(true);
                } else {
                    holder.selected = false;
                    checkBox.setChecked(false);
                }
                ((RoleSelectDialog) adapter.owner).roleAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                // Only OK saves; owner must be an InsetsPaddingListener whose view is a TranslateFragment.
                if (view.getId() == R.id.btOK) {
                    // With the no-arg constructor this is 0 unless it was assigned before the
                    // click.
                    int selectedPos = this.position;
                    InsetsPaddingListener dialog = (InsetsPaddingListener) this.owner;
                    TranslateFragment fragment = (TranslateFragment) dialog.view;
                    fragment.inputLanguage = selectedPos;
                    SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(fragment.activity, "SZWSFiles", 0);
                    editor.putInt("InputLanguage", fragment.inputLanguage);
                    // AIMode is reset to 0 whenever a new input language is saved; apply writes
                    // the preferences in the background.
                    editor.putInt("AIMode", 0);
                    editor.apply();
                    fragment.updateLanguageLabels();
                }
                // Every click, OK or not, closes the dialog if it is showing; a null target is
                // skipped.
                Dialog d = (Dialog) this.target;
                if (d != null && d.isShowing())
                    d.dismiss();
                return;
            }
        }
    }
}
