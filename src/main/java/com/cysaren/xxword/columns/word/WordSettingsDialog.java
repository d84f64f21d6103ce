/*
 * Builds a dialog that edits four study settings: letter sound, auto-next, interval and repeat.
 * The values are staged in public fields seeded from MainApp.settings. The constructor inflates
 * the layout, seeds the switches and seek bars, and registers listeners that get this dialog plus
 * an index (0 or 1) for the control. show() attaches the content and displays it. On OK, onClick
 * copies the staged fields into MainApp.settings and SharedPreferences, while Cancel closes
 * without writing anything back.
 */
package com.cysaren.xxword.columns.word;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;

import app.model.UserSession;

import java.util.Locale;

//英単語の学習設定ダイアログ
public final class WordSettingsDialog implements View.OnClickListener {
	public boolean letterSound,autoNext;
	public int interval, repeat;	
	public final Dialog dialog;
	public final View contentView;
	//ダイアログ要求元の Context
	public final Context context;
	
	//コンストラクタ
	public WordSettingsDialog(Context context){
		//ダイアログ要求元の Context 
		this.context = context;
		//ダイアログコンテンツの作成
		contentView = View.inflate(context, R.layout.dialog_wordsettings, null);
		//ダイアログの作成
		dialog = new Dialog(context,R.style.DialogTools);
		//Button の参照
		Button okButton = contentView.findViewById(	R.id.btOK);
		Button cancelButton = contentView.findViewById(	R.id.btCancel);
		//Switch の参照	
		Switch lSww = contentView.findViewById(R.id.swLetterSound);
		Switch aSww = contentView.findViewById(R.id.swAutonext);
		//SeekBar の参照	
		SeekBar sbInterval = contentView.findViewById(R.id.sbInterval);
		SeekBar sbRepeat = contentView.findViewById(R.id.sbRepeat);
		TextView tvInterval = contentView.findViewById(R.id.tvInterval);
		TextView tvRepeat = contentView.findViewById(R.id.tvRepeat);
		//AppModels の参照
		UserSession appModels = MainApp.settings;
		//Init
		letterSound = appModels.autoPlay;
		autoNext = appModels.syncEnabled;
		interval = appModels.fontSize;
		repeat = appModels.dailyGoal;
		//Switch,SeekBar 初期化
		lSww.setChecked(letterSound);
		aSww.setChecked(autoNext);
		// The interval bar spans 0 to 8 and its progress is the interval itself, shown in seconds
		// by the label.
		sbInterval.setMax(8);
		sbRepeat.setMax(4);
		sbInterval.setProgress(interval);
		tvInterval.setText(String.format(Locale.CHINESE,"读音间隔：%d秒",interval));
		// The repeat bar is offset by one: max 4 gives repeat counts 1 to 5, so repeat 3 sets
		// progress 2.
		sbRepeat.setProgress(repeat-1);
		tvRepeat.setText(String.format(Locale.CHINESE,"重复次数：%d次",repeat));
		// アイテム選択リスナーを登録
		lSww.setOnCheckedChangeListener(new AudioFragment(this,0));
		aSww.setOnCheckedChangeListener(new AudioFragment(this,1));
		sbInterval.setOnSeekBarChangeListener(new WordSettingsSeekBarListener(this,tvInterval,0));
		sbRepeat.setOnSeekBarChangeListener(new WordSettingsSeekBarListener(this,tvRepeat,1));
		//Button リスナーを登録
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		 
	}
	//onClick 
	@Override
	public void onClick(View view) { 
        int id = view.getId();
        if (id == R.id.btOK) {//OK
            	//AppModels の値を変更する
            	UserSession appModels = MainApp.settings;
            	appModels.autoPlay = letterSound;
            	appModels.syncEnabled = autoNext;
            	appModels.fontSize = interval;
            	appModels.dailyGoal = repeat;
            	//閉じるの前に、SPに値を変更する
            	Context appContext = context.getApplicationContext();
            	SharedPreferences sp = appContext.getSharedPreferences("SZWSFiles",Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = sp.edit();
            	editor.putBoolean("LetterSound",letterSound);
            	editor.putBoolean("AutoNext",autoNext);
            	editor.putInt("AutoNextInterval",interval);
            	editor.putInt("AutoNextRepeat",repeat);
            	// apply() returns before the disk write finishes; the session fields set above
            	// already hold the new values meanwhile.
            	editor.apply();
            	dialog.dismiss();
        }
        // After OK the dialog is already dismissed, so isShowing is false and this only closes it
        // for Cancel or any other clicked view.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
	//Show
	public final void show() {
		// The content view is set here rather than in the constructor, so no inflated control is
		// visible until show() runs. The dialog is made non-cancelable, so back presses and
		// outside touches never close it; only the OK and Cancel buttons do.
		if(dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			window.setContentView(contentView);	
			//ダイアログのレイアウト設定、W:H
			window.setLayout((int)((double)MainApp.counter*0.88),ViewGroup.LayoutParams.WRAP_CONTENT);
		    //キャンセルされないようにする
		    dialog.setCancelable(false);
			//表示
			dialog.show();
			}
	}
  
}
