/*
 * Plays one pattern's video or audio with a scrollable list of its text lines, and lets the user
 * record a follow-along take for each line and hear it back. onViewCreated looks up the views,
 * creates a temporary recording directory, builds one PatternItemInfo per line of the pattern
 * text, wires the listeners and starts playback through playVideo. playItem seeks the video to a
 * chosen line and marks it as selected; when a saved recording exists and original sound is off,
 * it mutes the video and plays that recording through mediaPlayer instead. showItemResult fills
 * the pronunciation panel for a line, and onDestroyView releases the players and the timer and
 * empties the recording directory. The methods share state through public fields such as
 * currentIndex, recordingState, recordMode and the tag on playButton, which is set to -1 before
 * playback, 0 while playing and 1 after a pause.
 */
package com.cysaren.xxword.columns.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.AutoSwitchImageView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.focus.AppHelper;
import app.model.BookRecord;
import app.deferred.DeferredAction;
import app.util.MiscHelper;

public class patternFollow extends BaseFragment {
    public BookRecord currentPattern;
    public ListView listView;
    public LinearLayout shieldLayout;
    public LinearLayout pronunLayout;
    public Button pronunButton;
    public TextView pronunText;
    public ImageView shield1;
    public ImageView shield2;
    public ImageView shield3;
    public ImageView shield4;
    public ImageView shield5;
    public ImageView recordIcon;
    public TextView recordText;
    public ImageView playRecordIcon;
    public TextView playRecordText;
    public TextView scoreText;
    public ProgressBar scoreProgress;

    public ImageButton playButton;
    public TextView progressText;
    public TextView endText;
    public SeekBar seekBar;
    public TextView startTimeText;
    public AutoSwitchImageView animImage;
    /**
     * Milliseconds computed in showItemResult from the line's time span plus 100, never below
     * 1000.
     */
    public int showDelay;
    /**
     * Video position saved by onPause; it starts at -1 so onResume restarts playback only after a
     * pause has stored a positive position.
     */
    public int savedPosition;

    public ShieldListAdapter listAdapter;

    //创建消息处理器对象
    public Handler uiHandler;
    /**
     * Repeating task posted on uiHandler by playVideo; the null check there keeps it from being
     * posted twice, and onDestroyView removes it.
     */
    public DeferredAction progressUpdater;
    public PatternFollowClickListener clickListener;
    public SeekBarDispatcher seekListener;
    public CustomVideoView videoView;

    /**
     * Plays a saved recording in playItem; created in onViewCreated and released in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    public String currentAudioPath;
    public AudioRecorder audioPlayer;
    public boolean isPlayingTarget;
    public boolean isStarted;
    public boolean isAudioPlaying;
    public boolean isAudioPaused;
    public boolean recordMode;
    /**
     * playItem does nothing unless this is 0; stopRecording resets it to 0.
     */
    public int recordingState;

    /**
     * One entry per line of the pattern text, shared with listAdapter.
     */
    public ArrayList<PatternItemInfo> items;
    public int itemCount;
    //程序当前环境
    public int currentIndex;
    /**
     * Derived from pageCount in onViewCreated; the value 1 makes playVideo show the cycling
     * picture instead of the video frame.
     */
    public int displayMode;
    /**
     * Total characters over all lines of the pattern text.
     */
    public int charCount;

    public MultiModeCountDownTimer countDownTimer;
    /**
     * Holds the per-line recordings; onDestroyView clears it.
     */
    public String audioDir;
    /**
     * Frames cycled in random order while displayMode is 1.
     */
    public static final int[] singingPictures = {
            R.drawable.pic_singing_1, R.drawable.pic_singing_2, R.drawable.pic_singing_3, R.drawable.pic_singing_4,
            R.drawable.pic_singing_5, R.drawable.pic_singing_6, R.drawable.pic_singing_7, R.drawable.pic_singing_8
    };
    /**
     * 以下是从设置中读取的数据。
     * 每句句首是否显示文字
     */
    public int showTextMode;
    /**
     * 每句读完后是否显示掌声和结果。
     */
    public int completeMode;
    /**
     * 是否播放原声
     */
    public boolean originalSound;
    /**
     * 自动显示并朗读文本后，是否进入跟读模式
     */
    public boolean readTextContinue;


    /**
     * Read from the cached settings when the fragment object is constructed, so it reflects the
     * unit selected at that moment, not when the view is created.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public LayoutInflater inflater;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        pageName = "PatternFollow";
        return inflater.inflate(R.layout.fragment_patternfollow, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The callbacks are removed before the reference is dropped so the repeating updater stops
        // touching views that no longer exist.
        if(uiHandler != null && progressUpdater != null)
        {
            uiHandler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }
        // stop is only called while playing, then the player is released in either case.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(audioPlayer != null)
        {
            audioPlayer.release();
            audioPlayer = null;
        }

        // Deletes the recordings so they do not outlive this screen.
        AppHelper.clearDirectory(audioDir);
    }

    @Override
    public final void onPause(){
        super.onPause();
        // Records where the video was so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);
        videoView.pause();
    }

    @Override
    public final void onResume(){
        super.onResume();
        // Only resumes when a positive position was saved, so a position of 0 leaves playback
        // stopped.
        if(savedPosition > 0)
        {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    /**
     * 完成patternFollow界面的全部初始化
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // StudyingIndex selects which pattern of the unit is shown and must be a valid index into
        // m_patternlist.
        this.currentPattern = unitInfo.m_patternlist.get(unitInfo.StudyingIndex);
        activity.setTitleTexts(unitInfo.unitname, currentPattern.author);

        listView = rootView.findViewById(R.id.lvTracklist);
        shieldLayout = rootView.findViewById(R.id.llShield);
        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        pronunText = rootView.findViewById(R.id.tvPronunText);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        recordText = rootView.findViewById(R.id.tvRecord);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = rootView.findViewById(R.id.tvPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);

        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endText = rootView.findViewById(R.id.tvEnd);
        seekBar = rootView.findViewById(R.id.sbVideo);
        startTimeText = rootView.findViewById(R.id.tvStart);
        ImageButton previousButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playLayout = rootView.findViewById(R.id.llPlayrecord);
        videoView = rootView.findViewById(R.id.vvVideo);

        //初始化背景图
        animImage = rootView.findViewById(R.id.aiImage);
        Button preButton = rootView.findViewById(R.id.btPre);
        Button nxtButton = rootView.findViewById(R.id.btNxt);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animImage.getLayoutParams();
        // Height is 48% of MainApp.counter; this same params object is later given to videoView,
        // so both views share it.
        layoutParams.height = (int)((double) MainApp.counter * 0.48);
        animImage.setLayoutParams(layoutParams);
        animImage.setMaxWidth(layoutParams.width);
        animImage.setMaxHeight(layoutParams.height);

        audioDir = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audiotemp/";
        File audioCaches = new File(audioDir);
        // If the directory cannot be created, the method returns before any defaults, list or
        // listener is set up.
        if(!audioCaches.exists()) {
            if(!audioCaches.mkdirs())
            {
                return;
            }
        }

        //添加默认变量
        currentIndex = -1;
        savedPosition = -1;
        isPlayingTarget = false;
        isStarted = false;
        isAudioPlaying = false;
        isAudioPaused = false;
        // Separate player for recordings, so the video keeps its own player.
        mediaPlayer = new MediaPlayer();
        pronunButton.setTag(false);
        items = new ArrayList<PatternItemInfo>();
        itemCount = 0;
        // -1 marks that playback has not started yet; playVideo sets it to 0.
        playButton.setTag(-1);

        // The listeners get mode 0 for the recording player, while the video player below gets
        // mode 1.
        mediaPlayer.setOnCompletionListener(new FollowCompletionListener(this, 0));
        mediaPlayer.setOnErrorListener(new RecordErrorListener(this, 0));
        pronunLayout.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.INVISIBLE);

        // 设置界面
        Button settingsButton = rootView.findViewById(R.id.btSettings);
        // Preferences are loaded right after this, before the list is built, because each item
        // copies showTextMode into its type.
        settingsButton.setOnClickListener(new ClickDispatcher(this, settingsButton, 5));
        //读取设置，
        loadPreferences();

        pronunButton.setOnClickListener(new PatternFollowClickListener(this, 4));
        //点击录音图标，
        recordLayout.setOnClickListener(new PatternFollowClickListener(this, 5));
        //播放录音图标
        playLayout.setOnClickListener(new PatternFollowClickListener(this, 3));
        //选定当前标签
        listView.setOnItemClickListener(new UnitItemClickListener(this, 13));

        //点击控制播放
        clickListener = new PatternFollowClickListener(this, 6);
        // Kept in a field so other code can reach the play/pause handler.
        playButton.setOnClickListener(clickListener);

        //调节进度控制调节
        seekListener = new SeekBarDispatcher(2, this);
        // The listener is also kept in seekListener because updateProgress detaches and reattaches
        // it.
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setOnTouchListener(new GameTouchListener(4, this));
        previousButton.setOnClickListener(new PatternFollowClickListener(this, 0));
        nextButton.setOnClickListener(new PatternFollowClickListener(this, 1));

        ProgressBar progressBar = rootView.findViewById(R.id.pbLoading);
        videoView.setLoadingBar(progressBar, 0);
        videoView.setLayoutParams(layoutParams);
        videoView.videoWidth = layoutParams.width;
        videoView.videoHeight = layoutParams.height;

        videoView.setOnCompletionListener(new FollowCompletionListener(this, 1));
        videoView.setOnErrorListener(new RecordErrorListener(this, 1));

        // Bound to the main looper so posted tasks may update views.
        uiHandler = new Handler(Looper.getMainLooper());

        // The adapter is given the items list before it is filled; the loop below adds to that
        // same list and notifyDataSetChanged then shows the entries.
        listAdapter = new ShieldListAdapter(this, items, 0);
        listView.setAdapter(listAdapter);
        // Example: pageCount 3 gives 2, pageCount 1 gives 0, and pageCount 0 or less gives 1,
        // which selects the picture mode.
        displayMode = currentPattern.pageCount > 0 ? currentPattern.pageCount - 1 : 1;
        //计算总字数
        charCount = 0;

        //生成列表
        String[] titlesArray = currentPattern.category.split("\r\n");
        String[] audioArray = currentPattern.tags.split("\r\n");
        PatternItemInfo currentItem;
        for(int i = 0; i < titlesArray.length; i++)
        {
            // Every field is given a default first, and the relevant ones are overwritten below.
            currentItem = new PatternItemInfo();
            currentItem.played = false;
            currentItem.index = -1;
            currentItem.title = "";
            currentItem.audioPath = "";
            currentItem.translation = "";
            currentItem.repeatCount = 0;
            currentItem.text = "";
            currentItem.nextAudioPath = "";
            currentItem.videoPath = "";
            currentItem.startTime = 0;
            currentItem.endTime = 0;
            currentItem.sequence = 0;
            currentItem.type = 0;

            currentItem.type = showTextMode;
            // Example: unitCount 2 and line i = 3 give 23, which also names the recording file,
            // such as audioDir + userId + "_23.wav", stored in translation on the next line.
            currentItem.repeatCount = currentPattern.unitCount * 10  + i;//index
            // A nonzero sequence makes showItemResult treat the line as scored.
            currentItem.sequence = 1;
            //跟读录音保存路径
            currentItem.translation = audioDir + MainApp.settings.userId + "_" + currentItem.repeatCount + ".wav";

            String composed = titlesArray[i];
            // The same line text goes to both text and videoPath.
            if(composed != null)
            {
                //段落文字显示部分
                currentItem.text = composed;
                currentItem.videoPath = composed;
                charCount += composed.length();
            }

            // Lines without a matching entry in the second array keep an empty nextAudioPath.
            if(i < audioArray.length && audioArray[i] != null)
            {
                currentItem.nextAudioPath = audioArray[i];
            }
            items.add(currentItem);
        }

        itemCount = items.size();
        // With lines present, the list is refreshed and the pronunciation button shown; with none,
        // the video is enlarged to 67% of MainApp.counter and the button hidden.
        if(itemCount > 0){
            listAdapter.notifyDataSetChanged();
            pronunButton.setVisibility(View.VISIBLE);
        }
        else {
            FrameLayout.LayoutParams layoutParams01 = (FrameLayout.LayoutParams) videoView.getLayoutParams();

            layoutParams01.height = (int)((double) MainApp.counter * 0.67);
            videoView.setLayoutParams(layoutParams01);
            videoView.videoWidth = layoutParams01.width;
            videoView.videoHeight = layoutParams01.height;

            pronunButton.setVisibility(View.GONE);
        }
        //播放视频：优先使用本地缓存，否则通过代理地址播放
        if(currentPattern.coverUrl != null && currentPattern.coverUrl.length() > 2)
        {
            String coverPathFile = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + currentPattern.coverUrl;
            File cache = new File(coverPathFile);
            if (cache.exists() && cache.isFile() && cache.length() > 0) {
                playVideo(coverPathFile);
            }
            else
            {
                // Without a cached copy, the address is publisher plus "&filename=" plus the cover
                // name, passed through the proxy server; nothing plays if either part is empty.
                String url = currentPattern.publisher;
                String filename = currentPattern.coverUrl;
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {
                    url += "&filename=" + filename;
                    url = MainApp.getProxyServer().getProxyUrl(url);
                    playVideo(url);
                }
            }

        }

        preButton.setText("返回");
        //是列表的最后一个则返回列表
        if (unitInfo.StudyingIndex == unitInfo.m_patternlist.size() - 1) {
            nxtButton.setText("返回列表");
        }
        else {
            nxtButton.setText("下一个");
        }

        // One listener with mode 2 serves both the previous and the next button.
        PatternFollowClickListener NxtPreClickListener = new PatternFollowClickListener(this, 2);
        preButton.setOnClickListener(NxtPreClickListener);
        nxtButton.setOnClickListener(NxtPreClickListener);
    }
    /**
     * 把五个掌声恢复为未得分状态并显示
     */
    public final void resetShields()
    {
        // ic_shield_full_u is the unfilled state, and showItemResult uses ic_shield_full_d for
        // earned shields.
        shield1.setImageResource(R.drawable.ic_shield_full_u);
        shield2.setImageResource(R.drawable.ic_shield_full_u);
        shield3.setImageResource(R.drawable.ic_shield_full_u);
        shield4.setImageResource(R.drawable.ic_shield_full_u);
        shield5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Fills the pronunciation panel for one line: its text, the display delay, the score shields
     * and whether a recording exists to play.
     */
    public final void showItemResult(PatternItemInfo item)
    {
        pronunText.setText(item.text);
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);

        //showDelay的初始化
        double endTime = item.endTime;
        // An end time near zero means the line runs to the end of the video. Example: start 2.5 s
        // and end 6.0 s give (6.0 - 2.5) * 1000 + 100 = 3600 ms.
        if(endTime < 0.001)
        {
            showDelay = (int) ((double) videoView.duration - item.startTime * 1000 + 100);
        }
        else
        {
            showDelay = (int) ((endTime - item.startTime) * 1000 + 100);

        }
        if(showDelay < 1000) {
            showDelay = 1000;
        }
        //处理得分显示
        scoreProgress.setVisibility(View.INVISIBLE);
        // A sequence of 0 means the line is not scored; a non-negative index holds the score as a
        // count of shields.
        if(item.sequence == 0)
        {
            resetShields();
            scoreText.setText("本句不打分。");
        }
        else if(item.index >= 0)
        {
            String composed = "得分：".concat(item.title);
            composed = MiscHelper.concatToBuilder(composed, " ").append(item.audioPath).toString();
            scoreText.setText(composed);
            shieldLayout.setVisibility(View.VISIBLE);
            // The first index shields are filled. Example: index 3 fills shields one to three and
            // leaves four and five unfilled.
            if(item.index >= 1) shield1.setImageResource(R.drawable.ic_shield_full_d); else  shield1.setImageResource(R.drawable.ic_shield_full_u);
            if(item.index >= 2) shield2.setImageResource(R.drawable.ic_shield_full_d); else  shield2.setImageResource(R.drawable.ic_shield_full_u);
            if(item.index >= 3) shield3.setImageResource(R.drawable.ic_shield_full_d); else  shield3.setImageResource(R.drawable.ic_shield_full_u);
            if(item.index >= 4) shield4.setImageResource(R.drawable.ic_shield_full_d); else  shield4.setImageResource(R.drawable.ic_shield_full_u);
            if(item.index >= 5) shield5.setImageResource(R.drawable.ic_shield_full_d); else  shield5.setImageResource(R.drawable.ic_shield_full_u);

        }
        else {
            // A scored line with a negative index has no result yet, so the shields are reset and
            // the text is cleared.
            resetShields();
            scoreText.setText("");
        }
        //处理播放录音图片。
        File Temp = new File(item.translation);
        // Playback is offered only when the recording file exists and is non-empty.
        if(!Temp.exists() || !Temp.isFile() || Temp.length() == 0) {
            playRecordText.setText("无录音");
            playRecordIcon.setImageLevel(0);
        }
        else {
            playRecordText.setText("播放录音");
            playRecordIcon.setImageLevel(1);
        }
    }
    /**
     * 更新进度条和时间显示
     * @param duration 总时长（毫秒）
     * @param position 当前位置（毫秒）
     */
    public final void updateProgress(int duration, int position)
    {
        // The start label is always reset to zero; duration and position are split into minutes,
        // seconds and milliseconds. Example: 125432 ms gives 125 s, 2 min, remainder 432 and 5 s,
        // shown as "2:05.432".
        startTimeText.setText("0:00.000");
        seekBar.setMax(duration);
        int seconds = duration / 1000;
        int minutes = seconds / 60;
        duration %= 1000;
        seconds -= minutes * 60;
        String endStr = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, duration);
        endText.setText(endStr);
        // The listener is detached while the progress is set from code so the change is not
        // handled as a user seek, then reattached.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(position);
        seekBar.setOnSeekBarChangeListener(seekListener);

        seconds = position / 1000;
        minutes = seconds / 60;
        position %= 1000;
        seconds -= minutes * 60;
        String lpStartStr = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, position);

        progressText.setText(lpStartStr);
    }

    public final void loadPreferences()
    {
        // The defaults are used when a key is missing: mode 0 for both modes, original sound off
        // and continued reading on.
        SharedPreferences preference = activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        showTextMode = preference.getInt("PatternShowTextMode", 0);
        completeMode = preference.getInt("PatternCompleteMode", 0);
        originalSound = preference.getBoolean("PatternOriginalSound", false);
        readTextContinue = preference.getBoolean("PatternReadTextContinue", true);
    }

    /**
     * 停止录音，释放资源。
     */
    public final void stopRecording(){
        // Cancels the countdown, stops the recorder, ignoring an IllegalStateException from stop,
        // and halts any recording playback before restoring the record label and icon.
        recordingState = 0;
        if(countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (audioPlayer != null) {
            try {
                audioPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioPlayer = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        }
        recordText.setText("点击录音");
        recordIcon.setImageLevel(1);
    }

    /**
     * 开始播放音乐或视频。同时播放动画和视频
     * @param videoPath 声音或视频的地址，网址或本地。
     */
    public final void playVideo(String videoPath){
        //显示背景图片
        if (displayMode == 1) {
            animImage.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            animImage.setImageIds(singingPictures);
            animImage.running = true;
            animImage.randomOrder = true;
            animImage.startAutoSwitch();
        }
        else {
            animImage.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            animImage.stopAutoSwitch();
        }

        // The prepared listener (mode 7) is set before the path so it is in place when preparation
        // finishes.
        videoView.setMyPreparedListener(new SwitchPreparedListener(7, this));
        videoView.setVideoPath(videoPath);

        videoView.requestFocus();
        videoView.start();

        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);

        // The seek bar and labels start at position 0 with whatever duration videoView reports at
        // this point.
        updateProgress(videoView.duration, 0);
        if(progressUpdater == null) {
            progressUpdater = new DeferredAction(21, this);
            uiHandler.postDelayed(progressUpdater, 0);
        }

    }

    /**
     * 跳到第i句并从该句开始播放
     */
    public static void playItem(patternFollow fragment, int i) {
        // Guards: no player, an active recording, a video still preparing, an empty list or a
        // negative index all return without change.
        CustomVideoView videoView = fragment.videoView;
        if(videoView.player == null || fragment.recordingState != 0 || videoView.preparing || fragment.itemCount <= 0 || i < 0) return;
        // An index past the last line only refreshes the list, so stepping beyond the end stops
        // there.
        if(i >= fragment.itemCount)
        {
            fragment.listAdapter.notifyDataSetInvalidated();
            return;
        }
        PatternItemInfo components = (PatternItemInfo) fragment.items.get(i);
        if (components == null) return;
        fragment.isAudioPlaying = true;
        fragment.isAudioPaused = false;
        // In record mode the pending take is dropped, recording stops and the panel is refreshed
        // for the new line.
        if(fragment.recordMode){
            //放弃上次的录音
            fragment.currentAudioPath = "";
            fragment.stopRecording();
            fragment.showItemResult(components);
        }
        fragment.playButton.setImageResource(R.drawable.ic_pause);
        fragment.playButton.setTag(0);
        fragment.isPlayingTarget = true;
        // Start times are in seconds. Example: 2.5 seeks to 2500 ms.
        fragment.videoView.seekTo((int) (components.startTime * 1000));
        //取消前一项的选中状态
        int currentIndex = fragment.currentIndex;
        // The played flag is cleared on the previous line and set on the new one, so it marks the
        // current selection.
        if(currentIndex >= 0 && currentIndex < fragment.itemCount){
            PatternItemInfo currentTask = (PatternItemInfo) fragment.items.get(currentIndex);
            if(currentTask != null && currentTask.played) currentTask.played = false;
        }
        currentIndex = i;
        fragment.currentIndex = currentIndex;
        components.played = true;
        // Scrolls the line to the top and tells the adapter which row to highlight.
        fragment.listView.setSelectionFromTop(currentIndex, 0);
        fragment.listAdapter.selectedPosition = fragment.currentIndex;
        fragment.listAdapter.notifyDataSetInvalidated();
        //有跟读录音时静音视频并播放录音
        File sourceFile = null;
        // A saved recording replaces the video sound only when not in record mode and original
        // sound is off.
        if(!fragment.recordMode && !fragment.originalSound){
            sourceFile = new File(components.translation);
            if(!sourceFile.exists() || !sourceFile.isFile() || sourceFile.length() <= 0) sourceFile = null;
        }
        // With no usable recording, any recording playback stops and the video plays at full
        // volume.
        if(sourceFile == null) {
            if (fragment.mediaPlayer != null && fragment.mediaPlayer.isPlaying()) {
                fragment.mediaPlayer.stop();
            }
            fragment.videoView.player.setVolume(1.0f, 1.0f);
            return;
        }
        // The video is muted and the recording is prepared synchronously; if that fails, the video
        // volume is restored and the recording is not started.
        fragment.videoView.player.setVolume(0.0f, 0.0f);
        String url = sourceFile.getAbsolutePath();
        fragment.mediaPlayer.reset();
        try {
            fragment.mediaPlayer.setDataSource(url);
            fragment.mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            fragment.videoView.player.setVolume(1.0f, 1.0f);
            return;
        }
        fragment.mediaPlayer.start();
    }
}
