/*
 * Handles taps on four study-mode buttons, with one listener instance per button that holds all
 * four buttons and its own mode index. Each tap reads the shared MainApp.settings session. If its
 * studyMode already equals the index, the word list's study page opens. Otherwise studyMode is set
 * to the index and the four backgrounds are redrawn so that only the chosen button uses the
 * primary drawable.
 */
package com.cysaren.xxword.columns.word;

import android.view.View;
import android.widget.Button;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import app.model.UserSession;

//学習モード選択ボタン用リスナ
public final class WordModeClickListener implements View.OnClickListener {
	/**
	 * Order matters: button0 to button3 are recolored as modes 0 to 3, so the constructor
	 * arguments rb1 to rb4 must be passed in mode order.
	 */
	public final Button button0,button1,button2,button3;
	//押されたボタンの番号 (0-3)
	public final int mode;
	/**
	 * Passed unchanged to WordList.openStudyPage when the already selected mode is tapped again.
	 */
	public final WordList wordList;
	
	//コンストラクタ
	public WordModeClickListener(WordList wordList,
			Button rb1,Button rb2,Button rb3,Button rb4,int mode) {
		this.mode = mode;
		this.wordList = wordList;
		this.button0 = rb1;
		this.button1 = rb2;
		this.button2 = rb3;
		this.button3 = rb4;
	}
	
	//選択中のモードなら学習画面を開き、そうでなければモードを切り替える
	@Override
	public void onClick(View v) {
		UserSession appModels;
		// A first tap selects the mode, and a second tap on the selected mode opens the study
		// page. Only the in-memory studyMode is changed here.
		switch(mode) {
			// The cases differ only in the index compared and stored and in which button gets
			// ic_button_primary.
			case 0:
				appModels = MainApp.settings;
				if(appModels.studyMode == 0) {
					// The second argument is 0 in every mode; only studyMode differs.
					WordList.openStudyPage(wordList, 0);
				}
				else {
					appModels.studyMode = 0;
					// All four backgrounds are reset because the previously selected button is not
					// tracked, and any of the other three may still show the primary drawable.
					button0.setBackgroundResource(R.drawable.ic_button_primary);
					button1.setBackgroundResource(R.drawable.ic_button_accent);
					button2.setBackgroundResource(R.drawable.ic_button_accent);
					button3.setBackgroundResource(R.drawable.ic_button_accent);
				}
			break;
			case 1:
				appModels = MainApp.settings;
				if(appModels.studyMode == 1) {
					WordList.openStudyPage(wordList, 0);
				}
				else {
					appModels.studyMode = 1;
					button0.setBackgroundResource(R.drawable.ic_button_accent);
					button1.setBackgroundResource(R.drawable.ic_button_primary);
					button2.setBackgroundResource(R.drawable.ic_button_accent);
					button3.setBackgroundResource(R.drawable.ic_button_accent);
				}
			break;
			case 2:
				appModels = MainApp.settings;
				if(appModels.studyMode == 2) {
					WordList.openStudyPage(wordList, 0);
				}
				else {
					appModels.studyMode = 2;
					button0.setBackgroundResource(R.drawable.ic_button_accent);
					button1.setBackgroundResource(R.drawable.ic_button_accent);
					button2.setBackgroundResource(R.drawable.ic_button_primary);
					button3.setBackgroundResource(R.drawable.ic_button_accent);
				}
			break;
			// Any mode outside 0 to 2, not only 3, lands here and is handled as mode 3; for
			// example, a listener built with mode 7 selects or opens mode 3.
			default:
				appModels = MainApp.settings;
				if(appModels.studyMode == 3) {
					WordList.openStudyPage(wordList, 0);
				}
				else {
					appModels.studyMode = 3;
					button0.setBackgroundResource(R.drawable.ic_button_accent);
					button1.setBackgroundResource(R.drawable.ic_button_accent);
					button2.setBackgroundResource(R.drawable.ic_button_accent);
					button3.setBackgroundResource(R.drawable.ic_button_primary);
				}
			break;
		}
	}

}
