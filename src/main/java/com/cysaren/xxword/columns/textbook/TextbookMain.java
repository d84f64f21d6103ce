/*
 * Shows a textbook unit's sentences one section at a time, plays each sentence as a time range of
 * a local audio file, and shows a follow-read panel with record length and score. onViewCreated
 * binds the views, loads preferences, and either groups the cached sentence list by section or
 * requests it from the server. onServerResponse then parses the rows, queues audio downloads
 * through downloadAudio and fills the first section. Playback runs playSentence, resolveAudioPath,
 * setupPlayRange, then startPlayback, which arms a DispatchTimer sized to the range and speed;
 * stopPlayback undoes this. The shared MediaPlayer, lastAudioPath, currentSentenceIndex,
 * unitSentences and the timers are released in onDestroyView.
 */
package com.cysaren.xxword.columns.textbook;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.focus.AppHelper;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.util.MiscHelper;
import app.model.VocabularyItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fields are public because the helper listeners and tasks built with this fragment
 * (TextbookClickHandler, TextbookDelayedTask, DispatchTimer and others) receive the instance, and
 * the static methods below work on it through a parameter.
 */
public class TextbookMain extends BaseFragment {
    /**
     * Speed in tenths, read from the "TextSpeed" preference with default 10: startPlayback divides
     * it by 10.0f, so 10 plays at 1.0x and 15 at 1.5x, and it also scales the timer delay.
     */
    public int audioPlaybackSpeed;
    /**
     * When it equals 2, a TextbookDelayedTask is posted 500 ms after the sentence list becomes
     * available, both in onViewCreated and after the server reply.
     */
    public int loopMode;
    public boolean readTextContinue;
    public boolean audioEdit;
    /**
     * Taken once from the cached settings when the fragment is built. Its m_textlist is filled in
     * place by onServerResponse, so a later onViewCreated that finds it non-empty skips the
     * network request.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * Compared with pendingLoads at the end of onServerResponse to decide whether the follow-up
     * task can be posted at once.
     */
    public int loadedCount;
    /**
     * Incremented by downloadAudio for each download actually started, and used as the loading
     * bar's maximum.
     */
    public int pendingLoads;
    /**
     * Built with a trailing "/" so file names from the server can be appended directly.
     */
    public String audioBaseDir;
    /**
     * Starts as the names of files already in audioBaseDir. Names queued for download are added
     * too, so several rows that share a file start it only once.
     */
    public ArrayList<String> loadedAudioKeys;
    /**
     * Holds only the section on screen. The adapter holds this same list, so it is cleared and
     * refilled in place and followed by a notify call instead of being replaced.
     */
    public ArrayList<VocabularyItem> unitSentences;
    public ProgressBar loadProgress;
    public Button prevButton;
    public Button nextButton;
    public TextView sectionText;
    public Button pronunButton;
    public TextView pronunText;
    public ImageView recordIcon;
    public TextView scoreText;
    public ImageView shieldIcon1;
    public ImageView shieldIcon2;
    public ImageView shieldIcon3;
    public ImageView shieldIcon4;
    public ImageView shieldIcon5;
    public MediaPlayer mediaPlayer;
    public ImageView currentAudioIndicator;
    public ProgressBar playbackProgressBar;
    public ImageButton playButton;
    public TextView progressText;
    public TextView totalTimeText;
    public SeekBar seekBar;
    public TextView positionText;
    /**
     * Length of the current play range in milliseconds. It is also the seek bar's maximum, so
     * progress is measured from the range start.
     */
    public int durationMs;
    /**
     * Start of the current play range in milliseconds within the audio file.
     */
    public int currentPositionMs;
    /**
     * Position in unitSentences of the sentence last started, or -1 when none. It is reset
     * whenever the section changes, because old positions would point into the wrong section.
     */
    public int currentSentenceIndex;
    public DispatchTimer playbackTimer;
    public MultiModeCountDownTimer recheckCountDownTimer;
    /**
     * The weight (server id) of the sentence shown in the follow-read panel, used to build the
     * "<userId>_<id>.wav" recording name; -1 when none.
     */
    public int recordSentenceId;
    /**
     * Seconds allowed for recording, computed in preparePronun and kept between 2 and 60.
     */
    public int recordSeconds;
    public TextbookClickHandler actionHandler8;
    public TextbookClickHandler actionHandler7;
    public TextbookClickHandler actionHandler10;
    public boolean audioPlaying;
    /**
     * Released and cleared in onDestroyView.
     */
    public AudioRecorder loadingTask;
    public TextbookAdapter sentenceAdapter;
    public ListView sentenceList;
    public int extraValue;
    public boolean extraFlag;
    public boolean spareFlag;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.pageName = "TextbookMain";
        // pageName is set before inflating, so the base class has it by the time onViewCreated
        // runs.
        return inflater.inflate(R.layout.fragment_textbookmain, container, false);
    }

    /**
     * Tears down in a fixed order: the loading popup, the player (stopped only if playing, then
     * released), the playing flag, and then both timers. Each field is nulled afterwards, so
     * nothing later touches a released object.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.loadingPopup != null) {
            this.loadingPopup.dismiss();
            this.loadingPopup = null;
        }
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        // Items live on in unitInfo.m_textlist after the view is gone. Without clearing the
        // playing flag here, the sentence would still look flagged on the next visit.
        if (this.currentSentenceIndex >= 0 && this.currentSentenceIndex < this.unitSentences.size()) {
            VocabularyItem item = this.unitSentences.get(this.currentSentenceIndex);
            if (item != null && item.flagged) {
                item.flagged = false;
            }
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer = null;
        }
        if (this.loadingTask != null) {
            this.loadingTask.release();
            this.loadingTask = null;
        }
        if (this.recheckCountDownTimer != null) {
            this.recheckCountDownTimer.cancel();
            this.recheckCountDownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the views, sets up state and listeners, and then fills unitSentences either from
        // the cache or through a server request answered in onServerResponse.
        super.onViewCreated(view, savedInstanceState);

        //设置标题
        this.activity.setTitleTexts("课文详解", this.unitInfo.unitname);

        // 获取课文详解布局UI的各组件
        this.sentenceList = rootView.findViewById(R.id.lvSentancelist);
        this.prevButton = rootView.findViewById(R.id.btPreSection);
        this.nextButton = rootView.findViewById(R.id.btNextSection);
        this.sectionText = rootView.findViewById(R.id.tvSectionTitle);
        this.shieldLayout = rootView.findViewById(R.id.llShield);
        this.pronunLayout = rootView.findViewById(R.id.llPronun);
        this.pronunButton = rootView.findViewById(R.id.btPronun);
        this.pronunText = rootView.findViewById(R.id.tvPronunText);
        this.recordIcon = rootView.findViewById(R.id.ivRecord);
        this.playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        this.scoreText = rootView.findViewById(R.id.tvScore);
        this.shieldIcon1 = rootView.findViewById(R.id.ivShield1);
        this.shieldIcon2 = rootView.findViewById(R.id.ivShield2);
        this.shieldIcon3 = rootView.findViewById(R.id.ivShield3);
        this.shieldIcon4 = rootView.findViewById(R.id.ivShield4);
        this.shieldIcon5 = rootView.findViewById(R.id.ivShield5);
        this.playbackProgressBar = rootView.findViewById(R.id.pbGetscore);
        this.playButton = rootView.findViewById(R.id.ibtPalyAudio);
        this.progressText = rootView.findViewById(R.id.tvProgress);
        this.totalTimeText = rootView.findViewById(R.id.tvEnd);
        this.seekBar = rootView.findViewById(R.id.sbAudio);
        this.positionText = rootView.findViewById(R.id.tvStart);
        TextView titleText = rootView.findViewById(R.id.tvTitle);
        ImageButton previousButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextSentenceButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playRecordLayout = rootView.findViewById(R.id.llPlayrecord);

        //播放进度和当前记录
        this.durationMs = 0;
        this.currentPositionMs = 0;
        // -1 means no sentence has played yet. stopPlayback and onDestroyView check the range
        // before using it.
        this.currentSentenceIndex = -1;
        this.recordSentenceId = -1;
        this.currentAudioIndicator = null;

        //回调
        this.actionHandler8 = new TextbookClickHandler(this, 8);
        this.actionHandler7 = new TextbookClickHandler(this, 7);
        this.actionHandler10 = new TextbookClickHandler(this, 10);

        // One player serves the whole fragment. lastAudioPath starts null, so the first
        // playSentence always sets a data source and prepares it.
        this.mediaPlayer = new MediaPlayer();
        this.lastAudioPath = null;
        // resolveAudioPath casts this tag to Boolean, so it must be set before any playback can
        // start; a null tag would fail on unboxing.
        this.pronunButton.setTag(Boolean.FALSE);
        this.pronunLayout.setVisibility(View.GONE);
        this.playbackProgressBar.setVisibility(View.INVISIBLE);
        titleText.setText(this.unitInfo.unittitle);

        //找到音频文件
        this.audioBaseDir = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/";
        this.loadedAudioKeys = AppHelper.listFileNames(this.audioBaseDir);

        Button settingsButton = rootView.findViewById(R.id.btSettings);
        settingsButton.setOnClickListener(new ClickDispatcher(this, settingsButton, 9));

        //加载设置
        this.loadPreferences();

        // 朗读按钮
        this.pronunButton.setOnClickListener(new TextbookClickHandler(this, 5));

        // 录音按钮
        recordLayout.setOnClickListener(new TextbookClickHandler(this, 6));

        // 回放按钮
        playRecordLayout.setOnClickListener(new TextbookClickHandler(this, 3));

        // 点句子列表
        this.sentenceList.setOnItemClickListener(new UnitItemClickListener(this, 19));
        // 点播放按钮
        this.playButton.setOnClickListener(new TextbookClickHandler(this, 9));
        // 拖动进度条
        this.seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(4, this));
        this.prevButton.setOnClickListener(new TextbookClickHandler(this, 4));
        this.nextButton.setOnClickListener(new TextbookClickHandler(this, 2));

        this.seekBar.setOnTouchListener(new GameTouchListener(6, this));
        // 上一条 下一条
        previousButton.setOnClickListener(new TextbookClickHandler(this,0));
        nextSentenceButton.setOnClickListener(new TextbookClickHandler(this,1));

        // 当前小节的句子
        this.unitSentences = new ArrayList<>();
        // An empty or missing cached list starts a server request, with a blocking progress popup,
        // and leaves unitSentences empty until the reply arrives.
        if (this.unitInfo.m_textlist == null || this.unitInfo.m_textlist.size() == 0) {
            // 显示加载进度
            this.loadingPopup = new PopupWindow();
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both dimensions. The popup takes no
            // focus or touches, so the screen stays usable behind it.
            this.loadingPopup.setHeight(-2);
            this.loadingPopup.setWidth(-2);
            this.loadingPopup.setFocusable(false);
            this.loadingPopup.setOutsideTouchable(false);
            this.loadingPopup.setTouchable(false);
            View inflate = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            this.loadProgress = inflate.findViewById(R.id.pbLoading);
            this.loadProgress.setProgress(0);
            this.loadingPopup.setContentView(inflate);
            // 17 is Gravity.CENTER, which centres the popup on the decor view.
            this.loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), 17, 0, 0);

            // 从服务器加载句子列表
            this.unitInfo.m_textlist = new ArrayList<>();
            NetworkTask nt = new NetworkTask(this.activity);
            // The funcid 118 must match the branch in onServerResponse that parses this reply.
            HashMap<String, String> params = MiscHelper.singletonMap("funcid", String.valueOf(118));
            params.put("marketid", AppHelper.getChannelName());
            params.put("bookid", String.valueOf(MainApp.cachedSettings.bookId));
            params.put("unitid", String.valueOf(MainApp.cachedSettings.lastUnit._id));
            nt.buildRequest(params);
            nt.taskType = 1;
            nt.url = "https://api.textbook.example/v3/bookdata/sentancelist2";
            nt.executeOnExecutor(NetworkTask.cachedExecutor);
            // Section navigation stays hidden until onServerResponse knows whether sections exist.
            this.sectionText.setVisibility(View.GONE);
            this.prevButton.setVisibility(View.INVISIBLE);
            this.nextButton.setVisibility(View.INVISIBLE);
        } else {
            // Here item.count acts as the section number and item.pronunciation as its title.
            // Every item whose count equals the first item's is taken; for counts 1,1,2,2 the
            // first two are shown.
            String sectionTitle = "";
            int sectionNo = -1;
            for (int i = 0; i < this.unitInfo.m_textlist.size(); i++) {
                VocabularyItem item = this.unitInfo.m_textlist.get(i);
                if (sectionNo == -1) {
                    sectionNo = item.count;
                    sectionTitle = item.pronunciation;
                }
                if (sectionNo == item.count) {
                    this.unitSentences.add(item);
                }
            }
            // A positive section number enables paging; 0 or below, or -1 for an empty list, hides
            // the section bar. A blank title for section 3 becomes "Section 3".
            if (sectionNo > 0) {
                if (sectionTitle.trim().length() <= 0) {
                    sectionTitle = "Section " + sectionNo;
                }
                this.sectionText.setVisibility(View.VISIBLE);
                // The first section is showing, so only the forward button is offered.
                this.prevButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.sectionText.setText(sectionTitle);
            } else {
                this.sectionText.setVisibility(View.GONE);
                this.prevButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.INVISIBLE);
            }
        }

        // The adapter gets the same list object, so later in-place changes to unitSentences show
        // up after notifyDataSetChanged.
        this.sentenceAdapter = new TextbookAdapter(this, this.activity, this.unitSentences);
        this.sentenceList.setAdapter(this.sentenceAdapter);
        if (this.loopMode == 2) {
            new Handler(Looper.getMainLooper()).postDelayed(new TextbookDelayedTask(this, 0), 500L);
        }
        // Stores a "studied" note for this unit under "ItemStudied0" in the same preference file
        // that loadPreferences reads.
        SharedPreferences.Editor edit = MiscHelper.getPrefsEditor(this.activity, "SZWSFiles", 0);
        edit.putString("ItemStudied0", "您学习了 " + this.unitInfo.unittitle + " 的课文。");
        edit.apply();
    }

    // 切换到下一小节的句子
    public static void refreshSentencePage(TextbookMain main) {
        if (main.unitSentences == null || main.unitSentences.size() == 0){
            return;
        }

        // Playback is stopped first so the running timer and the playing flag do not outlive the
        // list being replaced.
        main.stopPlayback();

        // Relies on item.index being the item's position in unitInfo.m_textlist, as set in
        // onServerResponse. Example: a first section starting at 0 with 4 sentences makes the next
        // section start at 4.
        int startIndex = main.unitSentences.get(0).index + main.unitSentences.size();
        // When no sentences follow, it returns before clearing, so the current section stays on
        // screen.
        if (startIndex < main.unitInfo.m_textlist.size()) {
            main.unitSentences.clear();
            main.unitSentences.trimToSize();
        } else {
            return;
        }

        String sectionTitle = "";
        int sectionNo = -1;
        // Unlike the grouping in onViewCreated, this loop stops at the first item with a different
        // count. Each taken item also gets the current display settings, the same way
        // onServerResponse sets them when parsing.
        for (int i = startIndex; i < main.unitInfo.m_textlist.size(); i++) {
            VocabularyItem item = main.unitInfo.m_textlist.get(i);
            item.enabled = main.showTextDetail;
            item.score = main.showTextMode;
            if (sectionNo == -1) {
                sectionNo = item.count;
                sectionTitle = item.pronunciation;
            }
            if (sectionNo != item.count) {
                break;
            }
            main.unitSentences.add(item);
        }
        main.sectionText.setText(sectionTitle);
        main.prevButton.setVisibility(View.VISIBLE);
        // The next button hides once the section reaches the end of the list. For 10 items, start
        // 4 and 3 sentences, 7 < 10 keeps it visible; with 6 sentences, 10 >= 10 hides it.
        if (startIndex + main.unitSentences.size() >= main.unitInfo.m_textlist.size()) {
            main.nextButton.setVisibility(View.INVISIBLE);
        } else {
            main.nextButton.setVisibility(View.VISIBLE);
        }
        // Old positions and the indicator refer to the previous section, so selection state goes
        // back to "none".
        main.currentSentenceIndex = -1;
        main.recordSentenceId = -1;
        main.currentAudioIndicator = null;
        main.sentenceAdapter.notifyDataSetChanged();
    }

    // 显示句子的跟读面板：录音时长、得分和回放状态
    public static void preparePronun(TextbookMain main, VocabularyItem item) {
        main.pronunText.setText(item.category);
        main.recordSentenceId = item.weight;
        main.hasScore = item.tag > 0;
        main.recordIcon.setImageLevel(1);
        // Here volume is the clip end and ratio the clip start, in seconds; near-zero values mean
        // "not set", and the player's current duration fills in. For ratio 1.2 and volume 4.0,
        // round(2.8 + 0.5) = 3, plus readTime 1 gives 4 seconds.
        double end = item.volume;
        if (end < 0.001 && item.ratio < 0.001) {
            main.recordSeconds = (int) Math.round(main.mediaPlayer.getDuration() / 1000.0 + 0.5);
        } else if (end < 0.001) {
            main.recordSeconds = (int) Math.round(main.mediaPlayer.getDuration() / 1000.0 - item.ratio + 0.5);
        } else {
            main.recordSeconds = (int) Math.round(end - item.ratio + 0.5);
        }
        // The result is clamped to 2..60 seconds, so a zero-length clip still allows 2 seconds.
        int seconds = main.recordSeconds + main.readTime;
        main.recordSeconds = seconds;
        if (seconds < 2) {
            main.recordSeconds = 2;
        } else if (seconds > 60) {
            main.recordSeconds = 60;
        }
        main.playbackProgressBar.setVisibility(View.INVISIBLE);
        // Three cases: a sentence with no score, a scored sentence with a level of 0 or more, and
        // a level of -1 (the value set when parsing) that shows empty shields and no text.
        if (!main.hasScore) {
            main.resetShields();
            main.scoreText.setText("本句不打分。");
        } else if (item.level >= 0) {
            String scoreLine = MiscHelper.concatToBuilder("得分：".concat(item.meaning), " ")
                    .append(item.phonetic).toString();
            main.scoreText.setText(scoreLine);
            main.shieldLayout.setVisibility(View.VISIBLE);
            // Each shield up to the level gets the _d image and the rest get _u; level 3 fills
            // icons 1 to 3 and leaves 4 and 5 as _u.
            if (item.level >= 1) {
                main.shieldIcon1.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                main.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.level >= 2) {
                main.shieldIcon2.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                main.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.level >= 3) {
                main.shieldIcon3.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                main.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.level >= 4) {
                main.shieldIcon4.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                main.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
            }
            if (item.level >= 5) {
                main.shieldIcon5.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                main.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
            }
        } else {
            main.resetShields();
            main.scoreText.setText("");
        }
        // Uses the same "<dir><userId>_<id>.wav" pattern as resolveAudioPath. Only a non-empty
        // regular file counts as a recording that can be played back.
        String recordPath = MiscHelper.appendIntAndString(new StringBuilder().append(main.audioBaseDir)
                .append(MainApp.settings.userId).append("_"), main.recordSentenceId, ".wav");
        File file = new File(recordPath);
        if (file.exists() && file.isFile() && file.length() > 0L) {
            main.playRecordIcon.setImageLevel(1);
            return;
        }
        main.playRecordIcon.setImageLevel(0);
    }

    // 播放列表中指定位置的句子
    public static void playSentence(TextbookMain main, int index) {
        if (index < 0) {
            return;
        }
        // An index past the end, as when stepping beyond the last sentence, only refreshes the
        // list and plays nothing.
        if (index >= main.unitSentences.size()) {
            main.sentenceAdapter.notifyDataSetInvalidated();
            return;
        }
        main.sentenceAdapter.selectedPosition = index;
        VocabularyItem item = main.unitSentences.get(index);
        if (item != null) {
            String audioPath = main.resolveAudioPath(item);
            if (MiscHelper.fileExists(audioPath)) {
                main.currentAudioIndicator = null;
                // Many sentences share one file and play as ranges, so the player is reset and
                // prepared again only when the path changes; otherwise it just seeks.
                if (!audioPath.equals(main.lastAudioPath)) {
                    main.mediaPlayer.reset();
                    try {
                        main.lastAudioPath = audioPath;
                        main.mediaPlayer.setDataSource(audioPath);
                        main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.lastAudioPath = null;
                        return;
                    }
                }
                main.currentSentenceIndex = index;
                item.flagged = true;
                main.audioPlaying = true;
                // The seek target is the range start that resolveAudioPath stored in weightFactor,
                // in seconds, so 2.5 seeks to 2500 ms.
                main.mediaPlayer.seekTo((int) (item.weightFactor * 1000.0));
                main.startPlayback(main.setupPlayRange(item.weightFactor, item.rating));
            }
        }
    }

    // 设置播放区间并刷新进度条，返回区间时长（毫秒）
    public final int setupPlayRange(double start, double end) {
        int startMs = this.currentPositionMs = (int) (start * 1000.0);
        if (end > 0.001) {
            // For start 1.5 and end 4.25 this gives a startMs of 1500 and a durationMs of 2750,
            // shown as "0:02.750".
            this.durationMs = (int) ((end - start) * 1000.0);
        } else {
            this.durationMs = this.mediaPlayer.getDuration() - startMs;
        }
        this.positionText.setText("0:00.000");
        this.progressText.setText("0:00.000");
        int total = this.durationMs;
        int minutes = total / 1000 / 60;
        int seconds = total / 1000 - minutes * 60;
        int millis = total % 1000;
        String text = String.format(Locale.CHINESE, "%d:%02d.%03d", Integer.valueOf(minutes), Integer.valueOf(seconds),
                Integer.valueOf(millis));
        this.totalTimeText.setText(text);
        this.seekBar.setMax(this.durationMs);
        this.seekBar.setProgress(0);
        return this.durationMs;
    }

    /**
     * Cancels the timer and pauses rather than stops, so the player stays prepared and
     * playSentence can seek in the same file without preparing it again.
     */
    public final void stopPlayback() {
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer = null;
        }
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
        this.playButton.setImageResource(R.drawable.ic_bottom_play);
        // The indicator's tag holds a file path. The icon shows level 1 only when that file exists
        // and is non-empty, and a tag shorter than 3 characters ends the method early.
        if (this.currentAudioIndicator != null) {
            String tag = (String) this.currentAudioIndicator.getTag();
            if (tag == null || tag.length() < 3) {
                return;
            }
            File file = new File(tag);
            if (file.exists() && file.isFile() && file.length() > 0L) {
                this.currentAudioIndicator.setImageLevel(1);
            }
        }
        // Clears the playing flag of the last started sentence and redraws the list so its
        // highlight goes away.
        if (this.currentSentenceIndex >= 0 && this.currentSentenceIndex < this.unitSentences.size()) {
            VocabularyItem item = this.unitSentences.get(this.currentSentenceIndex);
            if (item != null && item.flagged) {
                item.flagged = false;
                this.sentenceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a background download of url into filePath and counts it in pendingLoads. A path that
     * does not resolve inside audioBaseDir is skipped and not counted.
     */
    public final void downloadAudio(String url, String filePath) {
        if (!isInAudioDir(filePath)) {
            return;
        }
        // Counted before the worker starts so onServerResponse can use pendingLoads as the progress
        // maximum once all rows are read.
        this.pendingLoads++;
        new AsyncWorker(0, new TextbookMainCallback(this)).executeOnExecutor(NetworkTask.cachedExecutor, url, filePath);
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The trailing separator keeps
     * a sibling such as ".../audio2/x" from matching ".../audio/", and an IOException counts as
     * outside.
     */
    private boolean isInAudioDir(String filePath) {
        try {
            String base = new File(this.audioBaseDir).getCanonicalPath() + File.separator;
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the prepared player for duration milliseconds of audio and arms a timer for the
     * wall-clock time that takes; a duration of 0 or less starts nothing.
     */
    public final void startPlayback(long duration) {
        if (duration <= 0) {
            return;
        }
        // PlaybackParams need API 23. The speed is set only when it differs from the wanted value
        // by more than 0.01, for example 1.2f for a stored 12.
        if (Build.VERSION.SDK_INT >= 23 && Math.abs(this.mediaPlayer.getPlaybackParams().getSpeed() - (this.audioPlaybackSpeed / 10.0f)) > 0.01d) {
            this.mediaPlayer.setPlaybackParams(this.mediaPlayer.getPlaybackParams().setSpeed(this.audioPlaybackSpeed / 10.0f));
        }
        this.mediaPlayer.start();
        this.playButton.setImageResource(R.drawable.ic_pause);
        // Both timers are cancelled before a new one is armed, so only one playback timer is ever
        // pending.
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer = null;
        }
        if (this.recheckCountDownTimer != null) {
            this.recheckCountDownTimer.cancel();
            this.recheckCountDownTimer = null;
        }
        // Faster speed shortens the real play time. 3000 ms at speed 15 gives 3000 * 10 / 15 =
        // 2000 ms.
        long delay = (duration * 10) / this.audioPlaybackSpeed;
        this.playbackTimer = new DispatchTimer(this, delay, 12);
        this.playbackTimer.start();
    }

    /**
     * Puts all five shields back to the _u image and shows the row. preparePronun uses it when
     * there is no score to show.
     */
    public final void resetShields() {
        this.shieldIcon1.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon2.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon3.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon4.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldIcon5.setImageResource(R.drawable.ic_shield_full_u);
        this.shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the replies to this fragment's requests: 118 brings the unit's sentence rows, and
     * 119 brings word data for a dialog. Other ids and a null 119 payload are ignored.
     */
    @Override
    public final void onServerResponse(int functionId, String statusCode, JSONArray dataArray, String errorMsg) {
        if (functionId == 118) {
            // The counters start at zero here because each downloadAudio call below adds to
            // pendingLoads.
            this.pendingLoads = 0;
            this.loadedCount = 0;
            this.loadProgress.setProgress(0);
            String sectionTitle = "";
            int currentCount = -1;
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray arrayItem = dataArray.optJSONArray(i);
                    // A row whose first column is missing or 0 or less aborts the load with a
                    // message and returns to home. Rows parsed before it stay in
                    // unitInfo.m_textlist.
                    if (arrayItem.optInt(0, -1) <= 0) {
                        Toast.makeText(this.activity, "无法读取单元信息，请检查您是否已购买本书。", Toast.LENGTH_SHORT).show();
                        if (this.loadingPopup != null) {
                            this.loadingPopup.dismiss();
                            this.loadingPopup = null;
                        }
                        this.activity.navController.navigate(R.id.id_home);
                        return;
                    }
                    // Columns are read by fixed position, with defaults for missing ones. Column
                    // 38 is not read.
                    int itemId = arrayItem.optInt(0, 0);
                    int countValue = arrayItem.optInt(1, 0);
                    String pronunciation = arrayItem.optString(2, "");
                    String partOfSpeech = arrayItem.optString(3, "");
                    String partOfSpeechUrl = arrayItem.optString(4, "");
                    String category = arrayItem.optString(5, "");
                    String language = arrayItem.optString(6, "");
                    double ratio = arrayItem.optDouble(7, 0.0d);
                    double volume = arrayItem.optDouble(8, 0.0d);
                    String hint = arrayItem.optString(9, "");
                    String lastSeen = arrayItem.optString(10, "");
                    String unitName = arrayItem.optString(11, "");
                    int tag = arrayItem.optInt(12, 0);
                    String note = arrayItem.optString(13, "");
                    String memo = arrayItem.optString(14, "");
                    String imageUrl = arrayItem.optString(15, "");
                    int rank = arrayItem.optInt(16, 0);
                    int position = arrayItem.optInt(17, 0);
                    int repeatCount = arrayItem.optInt(18, 0);
                    String audioPath = arrayItem.optString(19, "");
                    String audioUrl = arrayItem.optString(20, "");
                    String cachePath = arrayItem.optString(21, "");
                    String cacheKey = arrayItem.optString(22, "");
                    String cacheKeyUrl = arrayItem.optString(23, "");
                    String version = arrayItem.optString(24, "");
                    String status = arrayItem.optString(25, "");
                    String code = arrayItem.optString(26, "");
                    String hash = arrayItem.optString(27, "");
                    String label = arrayItem.optString(28, "");
                    String labelUrl = arrayItem.optString(29, "");
                    String extra = arrayItem.optString(30, "");
                    String sortOrder = arrayItem.optString(31, "");
                    String audioSource = arrayItem.optString(32, "");
                    String alias = arrayItem.optString(33, "");
                    String categoryName = arrayItem.optString(34, "");
                    String categoryNameUrl = arrayItem.optString(35, "");
                    String displayName = arrayItem.optString(36, "");
                    String source = arrayItem.optString(37, "");
                    String bookId = arrayItem.optString(39, "");
                    String remark = arrayItem.optString(40, "");
                    String token = arrayItem.optString(41, "");
                    String format = arrayItem.optString(42, "");
                    String subtitle = arrayItem.optString(43, "");
                    String kana = arrayItem.optString(44, "");
                    VocabularyItem item = new VocabularyItem();
                    item.flagged = false;
                    // level -1 means "no score yet" for preparePronun. weightFactor and rating are
                    // the play range that resolveAudioPath fills in later.
                    item.level = -1;
                    item.meaning = "";
                    item.phonetic = "";
                    item.weightFactor = 0.0d;
                    item.rating = 0.0d;
                    item.weight = itemId;
                    item.count = countValue;
                    item.pronunciation = pronunciation;
                    item.partOfSpeech = partOfSpeech;
                    item.category = category;
                    item.source = source;
                    item.language = language;
                    item.ratio = ratio;
                    item.volume = volume;
                    item.hint = hint;
                    item.lastSeen = lastSeen;
                    item.unitName = unitName;
                    item.tag = tag;
                    item.note = note;
                    item.memo = memo;
                    item.imageUrl = imageUrl;
                    item.audioPath = audioPath;
                    item.audioUrl = audioUrl;
                    item.cachePath = cachePath;
                    item.cacheKey = cacheKey;
                    item.version = version;
                    item.rank = rank;
                    item.bookId = bookId;
                    item.remark = remark;
                    item.status = status;
                    item.code = code;
                    item.hash = hash;
                    item.label = label;
                    item.extra = extra;
                    item.position = position;
                    item.token = token;
                    item.format = format;
                    item.sortOrder = sortOrder;
                    item.audioSource = audioSource;
                    item.alias = alias;
                    item.categoryName = categoryName;
                    item.displayName = displayName;
                    item.repeatCount = repeatCount;
                    item.subtitle = subtitle;
                    item.kana = kana;
                    item.enabled = this.showTextDetail;
                    item.score = this.showTextMode;
                    // Four column pairs name an audio file and its URL: 3/4, 22/23, 28/29 and
                    // 34/35. A URL longer than 2 characters whose name is not yet known queues a
                    // download, and the name is then recorded even if downloadAudio rejected the
                    // path.
                    if (partOfSpeechUrl.length() > 2 && !this.loadedAudioKeys.contains(partOfSpeech)) {
                        downloadAudio(partOfSpeechUrl, this.audioBaseDir + partOfSpeech);
                        this.loadedAudioKeys.add(partOfSpeech);
                    }
                    if (cacheKeyUrl.length() > 2 && !this.loadedAudioKeys.contains(cacheKey)) {
                        downloadAudio(cacheKeyUrl, this.audioBaseDir + cacheKey);
                        this.loadedAudioKeys.add(cacheKey);
                    }
                    if (labelUrl.length() > 2 && !this.loadedAudioKeys.contains(label)) {
                        downloadAudio(labelUrl, this.audioBaseDir + label);
                        this.loadedAudioKeys.add(label);
                    }
                    if (categoryNameUrl.length() > 2 && !this.loadedAudioKeys.contains(categoryName)) {
                        downloadAudio(categoryNameUrl, this.audioBaseDir + categoryName);
                        this.loadedAudioKeys.add(categoryName);
                    }
                    // index is the item's position in m_textlist, which refreshSentencePage adds
                    // to the section size to find where the next section starts.
                    item.index = this.unitInfo.m_textlist.size();
                    this.unitInfo.m_textlist.add(item);
                    // Groups rows the same way as onViewCreated: every row with the first row's
                    // count goes into the visible section.
                    if (currentCount == -1) {
                        currentCount = countValue;
                        sectionTitle = pronunciation;
                    }
                    if (currentCount == countValue) {
                        this.unitSentences.add(item);
                    }
                }
            }
            if (currentCount > 0) {
                if (sectionTitle.trim().length() <= 0) {
                    sectionTitle = "Section " + currentCount;
                }
                this.sectionText.setVisibility(View.VISIBLE);
                this.prevButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.sectionText.setText(sectionTitle);
            } else {
                this.sectionText.setVisibility(View.GONE);
                this.prevButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.INVISIBLE);
            }
            // The bar's maximum is the number of downloads actually started. With no downloads it
            // is 0, and the check below passes at once.
            this.loadProgress.setMax(this.pendingLoads);
            this.sentenceAdapter.notifyDataSetChanged();
            if (this.loopMode == 2) {
                new Handler(Looper.getMainLooper()).postDelayed(new TextbookDelayedTask(this, 1), 500L);
            }
            // When every started download is already counted as loaded, including the case of
            // none, TextbookDelayedTask 2 is posted after 200 ms.
            if (this.loadedCount >= this.pendingLoads) {
                this.sentenceList.postDelayed(new TextbookDelayedTask(this, 2), 200L);
            }
        } else if (functionId == 119 && dataArray != null) {
            // Only the first element of the reply is used. The dialog is sized to 95% of
            // MainApp.counter by 90% of MainApp.reserved and shown only if its window exists.
            JSONArray wordArray = dataArray.optJSONArray(0);
            if (wordArray != null) {
                WordDialog dialog = new WordDialog(this.activity, wordArray);
                if (dialog.dialog != null && dialog.dialog.getWindow() != null) {
                    dialog.dialog.getWindow().setContentView(dialog.layoutView);
                    dialog.dialog.getWindow().setLayout((int) (MainApp.counter * 0.95d), (int) (MainApp.reserved * 0.9d));
                    dialog.dialog.setCancelable(true);
                    dialog.dialog.show();
                }
            }
        }
    }

    // 优先使用自己的录音，否则使用原音频并设置播放区间
    public final String resolveAudioPath(VocabularyItem item) {
        String str;
        // The recording is preferred only while the pronun button's tag is FALSE and the
        // "OriginalSound" preference is off. Otherwise the book's clip plays from ratio to volume
        // seconds.
        if (!((Boolean) this.pronunButton.getTag()) && !this.audioEdit) {
            str = MiscHelper.appendIntAndString(new StringBuilder().append(this.audioBaseDir).append(MainApp.settings.userId).append("_"), item.weight, ".wav");
            File file = new File(str);
            if (file.exists() && file.isFile() && file.length() > 0) {
                item.weightFactor = 0.0d;
                item.rating = 0.0d;
                return str;
            }
        }
        item.weightFactor = item.ratio;
        item.rating = item.volume;
        return this.audioBaseDir + item.partOfSpeech;
    }

    /**
     * Reads playback and display settings from the "SZWSFiles" preferences, with defaults for a
     * first run: speed 10 (1.0x), read time 1, text mode 0, loop mode 0, original sound off,
     * details shown and continuous reading on.
     */
    public final void loadPreferences() {
        SharedPreferences preferences = this.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0);
        this.audioPlaybackSpeed = preferences.getInt("TextSpeed", 10);
        this.readTime = preferences.getInt("ReadTime", 1);
        this.showTextMode = preferences.getInt("ShowTextMode", 0);
        this.loopMode = preferences.getInt("LoopMode", 0);
        this.audioEdit = preferences.getBoolean("OriginalSound", false);
        this.showTextDetail = preferences.getBoolean("ShowTextDetail", true);
        this.readTextContinue = preferences.getBoolean("ReadTextContinue", true);
    }
    /**
     * Together with showTextMode, copied onto each item's enabled and score fields when it is
     * parsed or paged in.
     */
    public boolean showTextDetail;
    public int showTextMode;
    /**
     * Seconds added to every computed recording length in preparePronun before it is clamped.
     */
    public int readTime;
    public ImageView playRecordIcon;
    public boolean hasScore;
    /**
     * Path currently loaded in mediaPlayer, or null to force the next playSentence to load it
     * again.
     */
    public String lastAudioPath;
    public LinearLayout pronunLayout;
    public LinearLayout shieldLayout;
}
