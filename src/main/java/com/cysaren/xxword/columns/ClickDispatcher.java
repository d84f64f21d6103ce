/*
 * One click listener type serves many screens. The constructor stores a mode, a target screen and
 * a payload, and onClick switches on the mode, casting target and payload to the types that mode
 * expects. A mismatched pairing therefore fails with a ClassCastException only when the view is
 * clicked. Depending on the mode, a click shows an enlarged image, opens a link or the app market,
 * toggles a section or an answer reveal, or forwards a choice to an exercise. Other modes open a
 * playback-settings dialog whose MultiCallback wraps this listener, or start the full-screen
 * player at the current position. Any mode outside 0 to 15 replays a recorded file.
 */
package com.cysaren.xxword.columns;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.exercise.ChoiceOptions;
import com.cysaren.xxword.columns.exercise.ExerciseItem;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType9;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.pattern.PatternClickHandler;
import com.cysaren.xxword.columns.pattern.PlaybackSettingsDialog;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.ClickListener;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;

import app.model.ChapterRecord;
import app.util.TaskRunnable;
import java.io.IOException;
import java.util.Locale;

/**
 * Shared click listener; the mode selects which screen's action runs,
 * target is the owning screen and payload the extra object for that action.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class ClickDispatcher implements View.OnClickListener {
	public final int mode;
	public final Object target,payload;

	public ClickDispatcher(Object obj1,Object obj2,int mode){
		this.mode=mode;
		target=obj1;
		payload=obj2;
	}

	@Override
	public final void onClick(View v) {
		switch (mode){
			case 0:
				// target must be a TaskRunnable whose target is a MultiTypeAdapter owned by an
				// AppMarket, whose activity hosts the dialog.
				Dialog pop=new Dialog(((AppMarket)((MultiTypeAdapter)((TaskRunnable)target).target).owner).activity
						,R.style.DialogTools);
				pop.setContentView(R.layout.popwindow_bigimg);
				Window dialogWindow = pop.getWindow();
				if (dialogWindow!=null) {
					// The dialog is square, 0.9 of MainApp.counter on each side. For example, a
					// counter of 1000 gives 900 by 900.
					int keywd = (int) (0.9 * MainApp.counter);
					dialogWindow.setLayout(keywd, keywd);
					dialogWindow.setGravity(Gravity.CENTER);
					dialogWindow.setDimAmount(0.7f);
				}
				pop.setCanceledOnTouchOutside(true);
				pop.setCancelable(true);
				ImageView imageView=pop.findViewById(R.id.ivBigimg);
				// payload must be a BitmapDrawable for this mode.
				imageView.setImageDrawable((BitmapDrawable)payload);
				pop.show();
				return;
			case 1:
				String cntCnf=(String)MainApp.settings.settings.get("LogTimes");
				// The action runs only when ads are not disabled and either "LogTimes" is absent
				// or reminderHour is at least its integer value. A non-numeric value makes
				// parseInt throw.
				if (!MainApp.adDisabled&&(cntCnf==null||(MainApp.settings.reminderHour>=Integer.parseInt(cntCnf)))){
					ChapterRecord item=(ChapterRecord)payload;
					// wordCount 0 treats title as a link, and 1 treats it as a package name for
					// the app market screen. Any other count does nothing, and neither case acts
					// on a title of three characters or fewer.
					if (item.wordCount==0){
						if (item.title.length()>3) {
							Uri uri = Uri.parse(item.title);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								((HomeFragment)target).startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(((HomeFragment)target).activity,"您的系统没有可用浏览器。",Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(((HomeFragment)target).activity,"打开链接失败。",Toast.LENGTH_SHORT).show();
							}
						}
					}else if (item.wordCount==1){
						if (item.title.length()>3){
							Bundle bundle=new Bundle();
							// The app market screen receives the title under the key
							// "packagename".
							bundle.putString("packagename",item.title);
							((HomeFragment)target).activity.navController.navigate(R.id.id_AppMarket,bundle);
						}
					}
				}
				return;
			case 2:
				LinearLayout container=(LinearLayout)payload;
				// The payload container toggles between shown and gone, and the hidden-image icon
				// switches between the more and less drawables to match.
				if (container.getVisibility()==View.VISIBLE){
					container.setVisibility(View.GONE);
					((Diandu2Main)target).hiddenImageView.setImageResource(R.drawable.ic_more);
				}else {
					container.setVisibility(View.VISIBLE);
					((Diandu2Main)target).hiddenImageView.setImageResource(R.drawable.ic_less);
				}
				return;
			case 3:
				// Mode 3 passes the option's index, while mode 4 passes the ExerciseItem's bookId
				// as the blank index.
				int index=((ChoiceOptions)payload).index;
				((exerType11)target).selectBlank(index);
				return;
			case 4:
				index=((ExerciseItem)payload).bookId;
				((exerType9)target).selectBlank(index);
				return;
			case 5:
				patternFollow follow= (patternFollow) this.target;
				// The settings button switches to the disabled settings icon before the dialog
				// opens. The dialog reports back through a MultiCallback holding this listener.
				Drawable drawable=follow.getResources().getDrawable(R.drawable.ic_settings_dis);
				((Button)payload).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

				PlaybackSettingsDialog settingsDialog=new PlaybackSettingsDialog(follow.activity, new MultiCallback(2,this),
						follow.showTextMode,follow.originalSound,
						follow.readTextContinue,follow.completeMode);
				Dialog dialog=settingsDialog.dialog;
				// The dialog is shown only when both it and its window exist. Its width is 0.88 of
				// MainApp.counter and its height wraps. Because it is not cancelable, it closes
				// only through its own controls.
				if (dialog!=null&&dialog.getWindow()!=null){
					dialog.getWindow().setContentView(settingsDialog.contentView);
					dialog.getWindow().setLayout((int) (MainApp.counter*0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
					dialog.setCancelable(false);
					dialog.show();
				}
				return;
			case 6:
				// The pattern handler receives the screen's audio icon as the clicked view, not
				// the view actually pressed.
				ImageView playView=((patternMain)target).audioIcon;
				((PatternClickHandler)payload).onClick(playView);
				return;
			case 7:
				songMain target0= (songMain) this.target;
				// The player opens only while the flag is clear and a current URL exists. The flag
				// is set first, so further clicks do nothing while it stays set.
				if (!target0.isAwaitingResult&&!TextUtils.isEmpty(target0.videoView.currentUrl)){
					target0.isAwaitingResult=true;

					Intent intent = new Intent(target0.activity, FilmPlayOnActivity.class);
					intent.putExtra("title", (String) payload);
					intent.putExtra("url", target0.videoView.currentUrl);
					// "time" is added only for a positive position; otherwise the extra is absent.
					if (target0.videoView.getCurrentPosition()>0){
						intent.putExtra("time",target0.videoView.getCurrentPosition());
					}
					// The player is started for a result with request code 11, so the result goes
					// back to this screen.
					target0.startActivityForResult(intent, 11);
				}
				return;
			case 8:
				target0= (songMain) this.target;
				drawable=target0.getResources().getDrawable(R.drawable.ic_settings_dis);
				((Button)payload).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

				// Unlike mode 5, this constructor takes an extra byte and the dialog is shown by
				// its own show() method.
				new PlaybackSettingsDialog(target0.activity, new MultiCallback(6,this),
						target0.videoShowTextMode,target0.useOriginalSound,
						target0.readTextContinue,target0.onCompleteMode,(byte) 0).show();
				return;
			case 9:
				TextbookMain target1= (TextbookMain) this.target;
				drawable=target1.getResources().getDrawable(R.drawable.ic_settings_dis);
				((Button)payload).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

				// The textbook dialog carries speed, read time, text, loop, edit and detail
				// settings, and it is laid out the same way as mode 5.
				ClickListener textDialog=new ClickListener(target1.activity, new MultiCallback(8,this),
						target1.audioPlaybackSpeed,target1.readTime, target1.showTextMode,
						target1.loopMode,target1.audioEdit,target1.showTextDetail,
						target1.readTextContinue);
				dialog=textDialog.dialog;
				if (dialog!=null&&dialog.getWindow()!=null){
					dialog.getWindow().setContentView(textDialog.view);
					dialog.getWindow().setLayout((int) (MainApp.counter*0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
					dialog.setCancelable(false);
					dialog.show();
				}
				return;
			case 10:
				Button button=(Button)payload;
				// The state is read from the button label itself. The revealed flag follows the
				// label, and the adapter, when present, is refreshed so its rows redraw.
				if (button.getText().toString().equals("看原文")){
					button.setText("关原文");
					((DtTextOnline)target).revealed=true;
				}else {
					button.setText("看原文");
					((DtTextOnline)target).revealed=false;
				}
				if (((DtTextOnline)target).adapter!=null){
					((DtTextOnline)target).adapter.notifyDataSetChanged();
				}
				return;
			case 11:
				button=(Button)payload;
				// This mirrors mode 10 for the word screen, storing the state in finished and
				// refreshing wordAdapter.
				if (button.getText().toString().equals("看原文")){
					button.setText("关原文");
					((DtWordOnline)target).finished=true;
				}else {
					button.setText("看原文");
					((DtWordOnline)target).finished=false;
				}
				if (((DtWordOnline)target).wordAdapter!=null){
					((DtWordOnline)target).wordAdapter.notifyDataSetChanged();
				}
				return;
			case 12:
				videoMain target2= (videoMain) this.target;
				// This works the same as mode 7, with isScored as the guard flag.
				if (!target2.isScored&&!TextUtils.isEmpty(target2.videoView.currentUrl)){
					target2.isScored=true;

					Intent intent = new Intent(target2.activity, FilmPlayOnActivity.class);
					intent.putExtra("title", (String) payload);
					intent.putExtra("url", target2.videoView.currentUrl);
					if (target2.videoView.getCurrentPosition()>0){
						intent.putExtra("time",target2.videoView.getCurrentPosition());
					}
					target2.startActivityForResult(intent, 11);
				}
				return;
			case 13:
				target2= (videoMain) this.target;
				drawable=target2.getResources().getDrawable(R.drawable.ic_settings_dis);
				((Button)payload).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

				// This works like mode 8, except the MultiCallback mode is 14.
				new PlaybackSettingsDialog(target2.activity,
						new MultiCallback(14,this),
						target2.textMode,target2.originalSound,
						target2.readTextContinue,target2.completeMode,(byte) 0).show();
				return;
			case 14:
				rhymeMain target3= (rhymeMain) this.target;
				// This works the same as mode 7, with scoreRequested as the guard flag.
				if (!target3.scoreRequested&&!TextUtils.isEmpty(target3.videoView.currentUrl)){
					target3.scoreRequested=true;

					Intent intent = new Intent(target3.activity, FilmPlayOnActivity.class);
					intent.putExtra("title", (String) payload);
					intent.putExtra("url", target3.videoView.currentUrl);
					if (target3.videoView.getCurrentPosition()>0){
						intent.putExtra("time",target3.videoView.getCurrentPosition());
					}
					target3.startActivityForResult(intent, 11);
				}
				return;
			case 15:
				target3= (rhymeMain) this.target;
				drawable=target3.getResources().getDrawable(R.drawable.ic_settings_dis);
				((Button)payload).setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);

				new PlaybackSettingsDialog(target3.activity, new MultiCallback(26,this),
						target3.textMode,target3.originalSoundOn,
						target3.readTextContinue,target3.onCompleteMode,(byte) 0).show();
				return;
			default:
				LetterMain target6= (LetterMain) this.target;
				String recordFilePath=(String)payload;
				// Playback starts only when lastPosition is 0, a player exists and the file
				// exists. Setting lastPosition to 3 then blocks further clicks until it is set
				// back to 0.
				if (target6.lastPosition!=0||target6.recordPlayer==null
						||!new File(recordFilePath).exists()) return;
				target6.lastPosition=3;

				if (target6.recordPlayer.isPlaying()){
					target6.recordPlayer.stop();
				}
				// The player is reset before the new data source is set and prepared, so a player
				// that has already been used can take a new file.
				try {
					target6.recordPlayer.reset();
					target6.recordPlayer.setDataSource(recordFilePath);
					target6.recordPlayer.prepare();
				} catch (IOException e) {
					// If loading fails, the record UI is restored: record icon, lit play button,
					// isLoaded and lastPosition 0, so clicks work again. The prompt text shows
					// unitCount seconds.
					target6.recordImage.setImageResource(R.drawable.ic_record);
					target6.LightImageView(target6.recordPlayButton);
					target6.isLoaded = true;
					target6.lastPosition = 0;

					String text=String.format(Locale.CHINESE,"点击录音，%d秒后自动结束",target6.unitCount);
					target6.recordText.setText(text);
					return;
				}
				// The play button is set to level 0 just before playback starts.
				target6.recordPlayButton.setImageLevel(0);
				target6.recordPlayer.start();
		}
	}
}
