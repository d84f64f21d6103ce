/*
 * Drives the unit entries of the home drawer menu: touching an entry highlights it, and clicking
 * it closes the drawer and navigates to that entry's unit screen. onTouch returns false, so the
 * touch is not consumed and the click still reaches onClick. Both methods act on the layouts,
 * drawer and navigation controller held by the HomeFragment given at construction.
 */
package com.cysaren.xxword.columns;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.exercise.DialogClickListener;

/**
 * Serves as both touch and click listener for the entries; the highlight comes from onTouch and
 * the navigation from onClick.
 */
public final class HomeUnitListener implements View.OnTouchListener, View.OnClickListener{
    public final HomeFragment fragment;

    public HomeUnitListener(HomeFragment hf){
        fragment = hf;
    }
    @Override
    public void onClick(View view){
        // With no book selected (version 0) only the dialog is shown. The menu stays open and the highlight set by onTouch
        // stays in place.
        if (MainApp.cachedSettings.version == 0) {
            new DialogClickListener(fragment.activity).showDialog();
            return;
        }
        // The drawer closes without animation before navigate; an id matching none of the checks
        // below still closes it but navigates nowhere.
        fragment.activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        int id = view.getId();
        // Each entry's view id maps to one navigation destination; the first match navigates and
        // returns.
        if (id == R.id.llceyan) {
            fragment.activity.navController.navigate(R.id.id_exerciseunit);
            return;
        }
        if (id == R.id.lldanci) {
            fragment.activity.navController.navigate(R.id.id_wordunit);
            return;
        }
        if (id == R.id.lldiandu) {
            fragment.activity.navController.navigate(R.id.id_dianduunit);
            return;
        }
        if (id == R.id.lltextbook) {
            fragment.activity.navController.navigate(R.id.id_textbookunit);
            return;
        }
        if (id == R.id.llabdc) {
            fragment.activity.navController.navigate(R.id.id_abdcunit);
            return;
        }
        if (id == R.id.lltingxie) {
            fragment.activity.navController.navigate(R.id.id_dictationunit);
            return;
        }
        if (id == R.id.llvideodialog) {
            fragment.activity.navController.navigate(R.id.id_songunit);
            return;
        }
        if (id == R.id.llganhuo) {
            fragment.activity.navController.navigate(R.id.id_classunit);
            return;
        }
        if (id == R.id.llxb) {
            fragment.activity.navController.navigate(R.id.id_notesunit);
            return;
        }
        if (id == R.id.llzm) {
            fragment.activity.navController.navigate(R.id.id_letterunit);
            return;
        }
        if (id == R.id.lljx) {
            fragment.activity.navController.navigate(R.id.id_patternunit);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // clear the highlight of every unit entry, then highlight the touched one
        fragment.evalLayout.setBackgroundResource(android.R.color.transparent);
        fragment.vocabLayout.setBackgroundResource(android.R.color.transparent);
        fragment.dianduLayout.setBackgroundResource(android.R.color.transparent);
        fragment.textbookLayout.setBackgroundResource(android.R.color.transparent);
        fragment.abdcLayout.setBackgroundResource(android.R.color.transparent);
        fragment.listeningLayout.setBackgroundResource(android.R.color.transparent);
        fragment.videoDialogLayout.setBackgroundResource(android.R.color.transparent);
        fragment.ganhuoLayout.setBackgroundResource(android.R.color.transparent);
        fragment.xbLayout.setBackgroundResource(android.R.color.transparent);
        fragment.zmLayout.setBackgroundResource(android.R.color.transparent);
        fragment.jxLayout.setBackgroundResource(android.R.color.transparent);
        // The touched view keeps this background until another entry is touched, since only the
        // eleven layouts above are reset.
        v.setBackgroundResource(R.drawable.shape_textview_p);
        return false;
    }
}
