/*
 * Handles taps on the point-reading page controls; the action fixed at construction picks the
 * branch in onClick. Branches read and change state on the shared trackFragment and MainApp's
 * cached unit: they navigate to the pages screen, open a ReadingDialog over the current page,
 * switch mode buttons, request recording permission or open the settings dialog, passing a
 * SwitchDelegate with a code and this listener to the dialogs and the permission request.
 */
package com.cysaren.xxword.columns.diandu;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import app.dispatch.SwitchDelegate;
import app.focus.ActivityErrorHandler;
import app.model.UserSession;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.util.ArrayList;

public final class ControlClickListener implements View.OnClickListener {
	
	public final int action;
	public final trackFragment fragment;
	
	public ControlClickListener(trackFragment tf, int act) {
		action = act;
		fragment = tf;
	}
	
	@Override
	public void onClick(View v) {
		switch (action) {
			
			case 0:
				BaseFragment fg = fragment;
				fg.activity.playClickSound();
				MainApp.cachedSettings.lastUnit.dianduPosition = 0;
				fg.activity.navController.navigate(R.id.id_diandupages);
				break;
				
			case 1:
				// check rows on current page, if any
				ArrayList<PageInfo> pages = MainApp.cachedSettings.lastUnit.m_pagelist;
				trackFragment tf = fragment;
				// The pager position indexes the unit's page list; missing or empty rows return
				// before the click sound, so the tap is ignored.
				Object[] rows = pages.get(tf.viewPager.getCurrentItem()).rows;
				if (rows == null) return;
				if (rows.length <= 0) return;
				
				tf.activity.playClickSound();
				
				// update button appearance
				trackFragment.updateModeButtons(tf, 4);
				
				// Indices 0 and rows.length - 1 cover every row of the page; with 5 rows the range
				// is 0 to 4.
				ReadingDialog readingDialog = new ReadingDialog(tf.activity,
						rows,
						0, rows.length - 1,
						true, false, false, // force replay, listen mode, record mode
						tf.originalSound,
						tf.showTextMode,
						tf.speed,
						new SwitchDelegate(15, this));
				readingDialog.showDialog();
				break;
				
			case 2:
				tf = fragment;
				
				tf.activity.playClickSound();
				
				int playMode = tf.playMode;
				// Modes 0 and 10 both switch the buttons to mode 1; any other mode, for example 1,
				// switches them back to 0.
				if ((playMode == 0) || (playMode == 10))
				{
					// update button appearance
					trackFragment.updateModeButtons(tf, 1);
					
					UserSession settings = MainApp.settings;
					
					if (settings.firstRun) {
						// Cleared first, so the hint appears only while firstRun is still true.
						settings.firstRun = false;
						ActivityErrorHandler.showMessage(tf.activity, "请点击选择起始和终止词条。");
					}
				}
				else
				{
					// update button appearance
					trackFragment.updateModeButtons(tf, 0);
				}
				break;
				
			case 3:
				tf = fragment;
				tf.activity.playClickSound();
				
				if (tf.playMode == 10)
				{
					// update button appearance
					trackFragment.updateModeButtons(tf, 0);
				}
				else
				{
					// request record permission if needed
					tf.activity.requestPermissions(9,
							new SwitchDelegate(16, this),
							Manifest.permission.RECORD_AUDIO);
				}
				break;
				
			default:
				tf = fragment;
				DianduSettingsDialog settingDialog = new DianduSettingsDialog(tf.activity,
						new SwitchDelegate(17, this),
						tf.speed, tf.showTextMode, tf.originalSound);
				Dialog dialog = settingDialog.dlg;
				if ((dialog == null) || (dialog.getWindow() == null)) return;
				
				dialog.getWindow().setContentView(settingDialog.v);
				// Width is 88 percent of MainApp.counter, so 1000 gives 880, and the height wraps
				// the content.
				dialog.getWindow().setLayout((int)(MainApp.counter * 0.88), LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.setCancelable(false);
				dialog.show();
				break;
		}
	}
}
