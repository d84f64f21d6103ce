/*
 * Shows one word's pronunciation practice page: the word, its meaning and phonetic, up to two
 * reference audio clips, the user's own recording and the best score so far. onViewCreated binds
 * the views, checks which audio files exist and attaches listeners; the playback and recording
 * listeners share the int field state, so only one of play or record can start while the other is
 * idle. A recording starts VoiceEvaluator and a RecordCountdown that stops it when time runs out,
 * and ScoreHandler writes the result back into currentItem, keeping only the highest score. The
 * prev/next buttons and the popup menu move through mainActivity.wordItems by changing
 * currentIndex and navigating.
 */
package com.cysaren.xxword.columns.danci;

import app.common.helper.text.AppUtils;
import app.core.base.columns.danci.BackListener;
import app.core.base.columns.danci.CompletionListener;
import app.core.base.columns.danci.MenuItemListener;
import app.core.base.columns.danci.RecordDoneCallback;
import app.core.base.common.BaseFragment;
import app.core.base.common.SpeechScorer.ScoreCallback;
import app.core.base.common.VoiceEvaluator;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class WordRead extends BaseFragment {
    
    /**
     * Holds the item at activity.currentIndex; ScoreHandler and NavClickListener change its
     * rateText and rateValue in place, so the change stays in mainActivity.wordItems.
     */
    public WordsFragment.WordItem currentItem;       //当前单词
    public TextView wordText;
    public ImageView audioIcon0, audioIcon1;         //朗读声音标记，两个标记分别对应两个发音
    public MediaPlayer mediaPlayer;
    /**
     * Set only after a playback prepares successfully, so it names the last view whose audio
     * actually started.
     */
    public int lastClickedId;                        //最后点击的控件id
    public Button prevButton, nextButton;
    public LinearLayout shieldLayout;
    public LinearLayout scoreLayout;                 //评分布局
    public ImageView shield1, shield2, shield3, shield4, shield5;   //5个盾的标记
    public LinearLayout hisScoreLayout;              //用户曾经得分布局
    public TextView hisScoreText;                    //用户曾经得分
    public ImageView playRecordIcon;                 //播放自己录音的标记
    public TextView recordText;                      //录音控件文字说明
    public ImageView recordIcon;                     //录音标记
    public VoiceEvaluator recognizer;
    public int state;                                //当前状态：0就绪，1录音中，3播放中
    public TextView scoreText, commentText;          //测试得分的说明
    /**
     * Set to true by ScoreHandler; PlayClickListener checks it on playback failure to decide
     * whether to restore the record label.
     */
    public boolean scored;                           //是否已经评测发音得分
    public boolean playbackFailed;                   //用来记录播放是否失败过
    public RecordCountdown timer;                    //录音倒计时，到时自动结束录音
    public int recordSeconds;                        //录音时长（秒）

    /**
     * Records the page name and layout resource on BaseFragment, then inflates the same layout
     * without attaching it to the container.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordRead";
        layoutRes = R.layout.fragment_wordread;
        return inflater.inflate(R.layout.fragment_wordread, container, false);
    }

    /**
     * Stops and releases the player, releases the recognizer and cancels the countdown, then nulls
     * each one; PlayClickListener and RecordCountdown.onTick check for null, so late clicks or
     * ticks do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recognizer != null) {
            recognizer.release();
            recognizer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
	
	@Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets an out-of-range index to 0 so the get on wordItems below cannot throw, for
        // example after the list got shorter.
        if (activity.currentIndex >= mainActivity.wordItems.size())
            activity.currentIndex = 0;
        mediaPlayer = new MediaPlayer();
        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView wordcnText = rootView.findViewById(R.id.tvWordcn);
        TextView phoneticText = rootView.findViewById(R.id.tvPhonetic);
        audioIcon0 = rootView.findViewById(R.id.ivAudio0);
        audioIcon1 = rootView.findViewById(R.id.ivAudio1);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        RelativeLayout rlPlay = rootView.findViewById(R.id.rlPlayRecord);
        RelativeLayout rlRecord = rootView.findViewById(R.id.rlRecord);
        TextView playRecordText = rootView.findViewById(R.id.tvPlayrecordText);
        recordText = rootView.findViewById(R.id.tvRecordText);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        hisScoreLayout = rootView.findViewById(R.id.llHisScore);
        hisScoreText = rootView.findViewById(R.id.tvHisScore);
        ImageView ivIfDo = rootView.findViewById(R.id.ivIfdo);        //代表是否做过

        String audioPath;
        File audioFile;
        currentItem = mainActivity.wordItems.get(activity.currentIndex);    //当前单词
        //创建所有的click监听器
        PlayClickListener playClickListener = new PlayClickListener();
        NavClickListener navClickListener = new NavClickListener();

        rootView.findViewById(R.id.ivBack).setOnClickListener(new BackListener(this));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());

        //1、标题显示当前序号和总词数
        int count = (Integer) mainActivity.unitInfos.get(activity.unitIndex).get("WordCount");             //总词数
        // Position is 1-based while currentIndex is 0-based: index 0 of a 20-word unit shows "读音
        // 1/20".
        tvTitle.setText(String.format(Locale.CHINESE, "读音 %d/%d", activity.currentIndex + 1, count));
        if ( activity.currentIndex == 0)
            prevButton.setVisibility(View.INVISIBLE);        //如果是第一个单词，就不显示上一个按钮
        else
            prevButton.setVisibility(View.VISIBLE);
        // NavClickListener picks its action by comparing these exact button texts, so any change
        // here must be made there too; in mode 1 the last word (index count - 1) gets "结束", and
        // any other mode always shows "继续".
        if (activity.mode == 1) {
            if (activity.currentIndex == count - 1)
                nextButton.setText("结束");                         //最后一个单词了
            else
                nextButton.setText("下一个");
        } else
            nextButton.setText("继续");
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        wordText.setText(currentItem.word);
        wordcnText.setText(currentItem.meaning);
        phoneticText.setText(currentItem.phonetic);
        
        // Integer division: a 5-letter word gives 5 / 12 + 2 = 2 seconds, a 24-letter word gives 2
        // + 2 = 4 seconds.
        recordSeconds = currentItem.word.length() / 12 + 2;       //单词越长录音时间越长
        final String initRecordText =  String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", recordSeconds);               //录音的默认文字
      	recordText.setText(initRecordText);

        //显示历史得分情况
        if (currentItem.rateValue >= 0) {
            // Icon level 1 for a best rating of 3 or more, 0 for a rating of 0 to 2, and level 2
            // below for a word never scored (negative rateValue).
            if (currentItem.rateValue >= 3) ivIfDo.setImageLevel(1);
            else ivIfDo.setImageLevel(0);   // < 3
            String hisScoreTextString = String.format(Locale.CHINESE, "本人最高得分：%s", currentItem.rateText);
            hisScoreText.setText(hisScoreTextString);
            hisScoreLayout.setVisibility(View.VISIBLE);
        }
        else {              // < 0
            ivIfDo.setImageLevel(2);
            hisScoreLayout.setVisibility(View.INVISIBLE);
        }

        //2、读音：没有读音文件时禁用对应图标
        state = 0;  //ready
        // A clip is usable only if the path is an existing, non-empty regular file; its path goes
        // into the view tag, which PlayClickListener reads as the data source.
        audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + currentItem.audioFile;
        audioFile = new File(audioPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
            audioIcon0.setTag(audioPath);
            audioIcon0.setImageLevel(1);
            audioIcon0.setOnClickListener(playClickListener);
            audioIcon0.setEnabled(true);
        } else {                                                //没有读音文件，不显示发音图标
            audioIcon0.setImageLevel(0);
            audioIcon0.setEnabled(false);
        }
        audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + currentItem.audioFile2;
        audioFile = new File(audioPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
            audioIcon1.setTag(audioPath);
            audioIcon1.setImageLevel(1);
            audioIcon1.setOnClickListener(playClickListener);
            audioIcon1.setEnabled(true);
        } else {                                                    //没有读音2文件，不显示发音图标
            audioIcon1.setImageLevel(0);
            audioIcon1.setEnabled(false);
        }
        
        //3、录音：分播放标记图标，录音标记图标，播放图标和录音图标
        String recordAudioPath = AppUtils.buildPath(new StringBuilder().append(MainApp.filesPath)
                .append("/book").append(MainApp.cachedSettings.bookId).append("/audio/")
                .append(MainApp.cachedSettings.bookName).append("_"), currentItem.id, ".wav");
        // Level 1 only marks that a recording already exists; the click listeners and tags below
        // are set either way, and a click on a missing file ends in PlayClickListener's
        // IOException branch.
        audioFile = new File(recordAudioPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
            playRecordIcon.setImageLevel(1);
        }
        else playRecordIcon.setImageLevel(0);
        // The same path is set on the row, its label and its icon, so a click on any of the three
        // plays the recording.
        rlPlay.setTag(recordAudioPath);                                       //播放录音文件
        rlPlay.setOnClickListener(playClickListener);
        playRecordText.setTag(recordAudioPath);                               //播放录音文件
        playRecordText.setOnClickListener(playClickListener);
        playRecordIcon.setOnClickListener(playClickListener);
        playRecordIcon.setTag(recordAudioPath);

        RecordClickListener rlRecordClickListener = new RecordClickListener();              //录音控件的监听器

        rlRecord.setOnClickListener(rlRecordClickListener);
        recordText.setOnClickListener(rlRecordClickListener);
        
        //播放完毕监听
        mediaPlayer.setOnCompletionListener(
            new CompletionListener(this, initRecordText));

        // Shields and score stay hidden until ScoreHandler gets a result for this visit.
        shieldLayout.setVisibility(View.INVISIBLE);                         //初始不显示
        scoreLayout.setVisibility(View.INVISIBLE);
    }

    /****** PlayClickListener 类 ***********************************/
    public class PlayClickListener implements android.view.View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Ignored while recording (state 1) or playing (state 3), so playback and recording
            // never overlap.
            if (state != 0) return;
            String path = (String) v.getTag();      //播放图标，播放录音图标的tag是路径
            if (path == null || mediaPlayer == null) return;

            // State is set to 3 before prepare, and the failure branch returns it to 0.
            state = 3;          //playing audio
            // reset puts the player back into its idle state, which setDataSource requires,
            // whether or not a clip was loaded before.
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                //播放失败
                recordIcon.setImageResource(R.drawable.ic_record);
                
                // lastClickedId still holds the previous successful click here, so this restores
                // the icon of the clip that played before, not the view just tapped.
                if (lastClickedId == R.id.ivAudio0) resetIcon(audioIcon0);
                else if (lastClickedId == R.id.ivAudio1) resetIcon(audioIcon1);
                else if (lastClickedId == R.id.ivPlayrecord
                        || lastClickedId == R.id.rlPlayRecord
                        || lastClickedId == R.id.tvPlayrecordText)
                    resetIcon(playRecordIcon);
                // State goes back to 0 so the user can retry or record.
                playbackFailed = true;
                state = 0;
                // playbackFailed lets ScoreHandler restore the record label once scoring finishes.
                if (scored) {       //评分已完成，恢复就绪状态
                    state = 0;
                    String tString = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", recordSeconds);
                    recordText.setText(tString);
                    recordIcon.setImageResource(R.drawable.ic_record);
                    resetIcon(playRecordIcon);
                }
                return;
            }
            //没有在播放时开始播放，并更新图标
            if (!mediaPlayer.isPlaying()) {
                // After a fresh reset and prepare the player is not playing, so this branch runs
                // on every successful prepare; the tapped icon goes to level 0 and the other two
                // are reset so only one shows as active.
                lastClickedId = v.getId();  //记录点击的是哪一个
                if (lastClickedId == R.id.ivAudio0) {
                    audioIcon0.setImageLevel(0);
                    resetIcon(audioIcon1);
                    resetIcon(playRecordIcon);
                } else if (lastClickedId == R.id.ivAudio1) {
                    audioIcon1.setImageLevel(0);
                    resetIcon(audioIcon0);
                    resetIcon(playRecordIcon);
                } else if (lastClickedId == R.id.ivPlayrecord
                        || lastClickedId == R.id.rlPlayRecord
                        || lastClickedId == R.id.tvPlayrecordText) {
                    playRecordIcon.setImageLevel(0);
                    resetIcon(audioIcon1);
                    resetIcon(audioIcon0);
                }
                mediaPlayer.start();
            }
        }
    }

    /****** 上一个/下一个按钮的跳转处理 ***********************************/
    public class NavClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Both buttons share this listener, so the view is compared by identity to tell them
            // apart.
            if (view == prevButton) {
                mainActivity.onBeforeNavigate();
                // Stays at 0 on the first word; the prev button is also hidden there by
                // onViewCreated.
                if (mainActivity.currentIndex > 0) mainActivity.currentIndex--;
                // Navigating to the same page id builds a fresh fragment, whose onViewCreated
                // reads the changed index.
                if (mainActivity.mode == 1)
                    mainActivity.navController.navigate(R.id.id_wordread);
                else
                    mainActivity.navController.navigate(R.id.id_wordmain);

            } else if (view == nextButton) {
                mainActivity.onBeforeNavigate();
                // An unanswered word is stored as rate 0 with text "0", so leaving it counts as a
                // zero score and later parseDouble comparisons in ScoreHandler get a number.
                if (currentItem.rateValue < 0) {     //本单词用户未作答
                    currentItem.rateText = "0";
                    currentItem.rateValue = 0;
                }
                if (nextButton.getText().equals("下一个")) {
                    mainActivity.onAfterNavigate();
                    // Incremented before navigate so the next WordRead instance loads the
                    // following word.
                    mainActivity.currentIndex++;             //在跳转前修改currentIndex
                    mainActivity.navController.navigate(R.id.id_wordread);
                } else if (nextButton.getText().equals("继续")) {
                    mainActivity.onBeforeNavigate();
                    if (currentItem.rateValue < 0) {     //本单词用户未作答
                        currentItem.rateText = "0";
                        currentItem.rateValue = 0;
                    }
                    // Leaves currentIndex as is and moves to the writing page for the same word.
                    mainActivity.navController.navigate(R.id.id_wordwrite);
                } else if (nextButton.getText().equals("结束")) {
                    mainActivity.onAfterNavigate();
                    mainActivity.navController.navigate(R.id.id_wordfinish);
                }
            }
        }
    }

    /////  评分结束后的处理过程
	public class ScoreHandler implements ScoreCallback {
		
		@Override
		public void onResult(int errId, String totalScore, int totalRate, String comment) {
			// errId 0 means success; on any other value the shields are hidden but the score text
			// and comment below are still shown.
			if (errId == 0)  {
				//更新分数、评价，保留最高分数
				if (currentItem.rateValue >= 0) {
					// Compares as numbers, not strings: "85.5" beats a stored "80", while "9"
					// would beat "10" only as a string, so the parse matters.
					if (Double.parseDouble(totalScore) > Double.parseDouble(currentItem.rateText)) {
						currentItem.rateText = totalScore;
						currentItem.rateValue = totalRate;
					}
				} else {    //还未打过分，直接填入
					currentItem.rateText = totalScore;
					currentItem.rateValue = totalRate;
				}
				String tString = String.format(Locale.CHINESE, "本人最高得分：%s", currentItem.rateText);
				hisScoreText.setText(tString);
				hisScoreLayout.setVisibility(View.VISIBLE);
				
				// 更新显示评分的盾图标
				if (totalRate >= 1) shield1.setImageResource(R.drawable.ic_shield_full_d);
				else shield1.setImageResource(R.drawable.ic_shield_full_u);
				// Each shield fills when totalRate reaches its position: a rate of 3 fills shields
				// 1 to 3 and leaves 4 and 5 empty; rates above 5 fill all five.
				if (totalRate >= 2) shield2.setImageResource(R.drawable.ic_shield_full_d);
				else shield2.setImageResource(R.drawable.ic_shield_full_u);
				if (totalRate >= 3) shield3.setImageResource(R.drawable.ic_shield_full_d);
				else shield3.setImageResource(R.drawable.ic_shield_full_u);
				if (totalRate >= 4) shield4.setImageResource(R.drawable.ic_shield_full_d);
				else shield4.setImageResource(R.drawable.ic_shield_full_u);
				if (totalRate >= 5) shield5.setImageResource(R.drawable.ic_shield_full_d);
				else shield5.setImageResource(R.drawable.ic_shield_full_u);
				shieldLayout.setVisibility(View.VISIBLE);
			} else {
				shieldLayout.setVisibility(View.INVISIBLE);
			}
			
			scoreLayout.setVisibility(View.VISIBLE);
			String tString = String.format(Locale.CHINESE, "得分：%s", totalScore);
			scoreText.setText(tString);
			commentText.setText(comment);
			
			// Marks that a score has arrived; PlayClickListener checks this flag when playback
			// fails.
			scored = true;
			// 播放失败过且评分完成后恢复录音控件的显示
			if (playbackFailed) {
				String tmpString = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", recordSeconds);
				recordText.setText(tmpString);
				recordIcon.setImageResource(R.drawable.ic_record);
				resetIcon(playRecordIcon);
			}
		}
	}

    
    /////录音倒计时
	public class RecordCountdown extends CountDownTimer {
	    
	    /**
	     * Whole seconds of the countdown: 2000 ms gives 2. onTick uses it as the upper bound for
	     * the text it shows.
	     */
	    public final int totalSeconds;
		public RecordCountdown(long m, long t) {
		    super(m, t);
			totalSeconds = (int)(m / 1000);
		}
		
		@Override public void onTick(long m) {  //实现控件按钮显示的按秒自动更新
			// Skips updates once the activity is finishing or the recognizer has been released,
			// because the views may no longer be valid.
			if (mainActivity.isFinishing()) return;
			if (recognizer == null) return;
			
			if (state == 1) {
				// Rounded down: 1999 ms left shows 1 second. The text updates only while state is
				// 1 (recording).
				int second = (int)(m / 1000);
				if (second >= 0 && second <= totalSeconds) {
					String tString = String.format(Locale.CHINESE, "点击停止或%d秒后结束", second);
					recordText.setText(tString);
				}
			}
		}
		/**
		 * When time runs out, stops the recognizer and drops the reference, so later ticks and
		 * startRecording see null; startRecording fetches the shared instance again.
		 */
		@Override public void onFinish() {
			if (mainActivity.isFinishing()) return;
			if (recognizer != null) {
				recognizer.stop();
				recognizer = null;
			}
		}
	}
    
    /****** RecordClickListener ******************************************/
    public class RecordClickListener implements android.view.View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // State is set to 1 before the permission check so repeated taps are ignored while the
            // request dialog is open.
            if (state != 0) return;
            state = 1;          //state 1: recording
            if (mainActivity.hasPermission("android.permission.RECORD_AUDIO"))
	            startRecording();
            else {
				// The callback is stored in the static BaseActivity.permissionCallback before the
				// request, so the activity can pass the result on; request code 9 must match the
				// check in RecordPermissionCallback.
				MainActivity activity = mainActivity;
				BaseActivity.PermissionCallback callback = new RecordPermissionCallback();
				String [] permissions = {"android.permission.RECORD_AUDIO"};
				BaseActivity.permissionCallback = callback;
				ActivityCompat.requestPermissions(activity, permissions, 9);
			}
        }
		public class RecordPermissionCallback implements BaseActivity.PermissionCallback {
			@Override public void onRequestResult(int reqCode, @NonNull int[] grantResults) {
				if (reqCode == 9) {
					// A denied or cancelled request (empty grantResults) sets the state back to
					// ready so the record button works again.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
						startRecording();
					else {
						state = 0;
						Toast.makeText(mainActivity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
        /**
         * Builds the recording path as book audio folder plus bookName_id with no extension, then
         * prepares the recognizer with a RecordDoneCallback for that path before starting the
         * countdown and the recording.
         */
        public final void startRecording() {
			playRecordIcon.setImageLevel(0);
			recordIcon.setImageResource(R.drawable.ic_record_u);
			String fileName = MainApp.cachedSettings.bookName + "_" + currentItem.id;
			String path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId +
					"/audio/" + fileName;

			// The evaluator is a shared instance from VoiceEvaluator.Holder, fetched again after
			// onFinish or onDestroyView has set the field to null.
			if (recognizer == null) recognizer = VoiceEvaluator.Holder.INSTANCE;
			recognizer.prepare(path, new RecordDoneCallback(this, path, fileName));
			// recordSeconds is in seconds; the timer takes milliseconds and ticks once a second,
			// for example 2 s gives 2000 ms with ticks at about 1 s and 0 s.
			timer = new RecordCountdown(recordSeconds * 1000, 1000);
			timer.start();
			recognizer.start(null);
		}
    }
    
    /****** MenuClickListener ******/
    public class MenuClickListener implements android.view.View.OnClickListener {
    
        @Override
        public void onClick(View v) {
            // Does nothing when there is no word list; otherwise lists every word in wordItems
            // order.
            if (mainActivity.wordItems == null) return;
            mainActivity.onBeforeNavigate();
            PopupMenu pop = new PopupMenu(mainActivity, v);
            Menu menu = pop.getMenu();
            int len = mainActivity.wordItems.size();
            WordsFragment.WordItem ti;

            for(int i = 0; i < len; i++){
                ti = mainActivity.wordItems.get(i);
                // Item id is the 0-based index plus 1 and the order is the index, so the first
                // word has id 1; MenuItemListener receives these ids.
                menu.add(0, i + 1, i, ti.word);
            }
            pop.setOnMenuItemClickListener(new MenuItemListener(this));
            pop.show();
        }
    }
}
