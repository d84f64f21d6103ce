package com.cysaren.xxword.columns.tingxie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchErrorListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.UnitListAdapter;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.click.ClickDispatcher;
import app.model.LessonRecord;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

// 单词在线听写: 播报单词的读音，学生用字母键拼写单词
public class DtWordOnline extends BaseFragment {
    /* 服务类 */
    public MediaPlayer mediaPlayer; // 播报
    /**
     * Cancelled and set to null before each replacement, so only one word timer runs at a time.
     */
    public DispatchTimer playTimer; //时间
    public Handler handler;

    /* 音频文件 */
    public String audioPath; // 单元音频文件路径
    public ArrayList loadedUrls; // 已下载过的音频
    public int pendingDownloads, currentIndex; // 下载总数/下载数量

    /* 配置记录 */
    public int intervalSeconds, repeatCount, speed; // 读音间隔，重复次数，语速
    public boolean shuffle, loop; // 随机播报/循环播报
    public boolean finished; // 显示原文

    /* 数据 */
    public int playMode; // 当前单词的播报次数
    public LessonRecord currentWord; // 当前单词
    public String hintText; // 每个字母一个 "_ "
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit; // 当前单元

    /* UI视图 */
    public UnitListAdapter wordAdapter;
    public ListView wordListView;
    public Button actionButton;
    public SeekBar intervalSeekBar, repeatSeekBar, speedSeekBar; // 间隔/重复/语速
    public TextView intervalText, repeatText, speedText; // 间隔/重复/语速
    public Switch orderSwitch, loopSwitch; // 播放顺序/循环播放
    public TextView wordHintText; // 拼写
    public LinearLayout letterContainer; // 字母键

    /* 加载框 */
    public ProgressBar progressBar;

    @Override public final View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "DTWordOnline";
        return inflater.inflate(R.layout.fragment_dtwordonline, container, false);
    }

    @Override // Fragment销毁时
    public final void onDestroyView() {
        super.onDestroyView();
        if (null != loadingPopup) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override // Fragment已创建时
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (unitInfo == null) return;
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("听写助手", "单词在线听写");
        SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        editor.putString("ItemStudied0", "您听写了 " + unitInfo.unitname + "的单词。");
        editor.apply();

        audioPath = MiscHelper.appendIntAndString(new StringBuilder()
                        .append(MainApp.filesPath).append("/book"),
                        MainApp.cachedSettings.bookId, "/mp3/");
        loadedUrls = AppHelper.listFileNames(audioPath);

        /* UI组件获取 */
        TextView titletext = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = rootView.findViewById(R.id.sbInterval);
        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeekBar = rootView.findViewById(R.id.sbSpeed);
        speedText = rootView.findViewById(R.id.tvSpeed);
        wordListView = rootView.findViewById(R.id.lvWordlist);
        actionButton = rootView.findViewById(R.id.btAction);
        Button btSpy = rootView.findViewById(R.id.btSpy);
        wordHintText = rootView.findViewById(R.id.tvWorden);
        letterContainer = rootView.findViewById(R.id.llLetters);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        deleteButton.setText("删除");
        okButton.setText("确定");
        btSpy.setText("看原文");

        /* 缓存记录 */
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        intervalSeconds = prefs.getInt("DTWordOnlineInterval", 8);
        repeatCount = prefs.getInt("DTWordOnlineRepeat", 3);
        shuffle = prefs.getBoolean("DTWordOnlineDisturb", false);
        loop = prefs.getBoolean("DTWordOnlineLoop", false);
        speed = prefs.getInt("DTWordOnlineSpeed", 10);

        /* 间隔组件 */
        intervalSeekBar.setMax(8); // 9档位计数
        intervalSeekBar.setProgress(intervalSeconds);
        intervalText.setText(String.format(Locale.getDefault(),
                "读音间隔：%d秒", intervalSeconds));

        /* 重复组件 */
        repeatSeekBar.setMax(4); // 5档位计数
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(),
                "重复次数：%d次", repeatCount));

        /* 播放顺序 */
        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);

        /* 语速显示 */
        speedSeekBar.setProgress(speed - 3);
        String speedstr = String.format(Locale.CHINESE, "语速：%.1f", ((double) speed) / 10);
        if (speed < 6) speedstr += " 很慢";
        else if (speed < 8) speedstr += " 较慢";
        else if (speed < 10) speedstr += " 稍慢";
        else if (speed == 10) speedstr += " 正常";
        else if (speed < 13) speedstr += " 稍快";
        else if (speed < 16) speedstr += " 较快";
        else speedstr += " 很快";
        speedText.setText(speedstr);

        if (null == unitInfo.m_dtwordlist || unitInfo.m_dtwordlist.size() <= 0) {
            /* 加载列表 */
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            @SuppressLint("InflateParams") View loadingView = View.inflate(getActivity(),
                    R.layout.popwindow_loading, null);
            progressBar = loadingView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(loadingView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            //请求单词列表，回复在 onServerResponse 的 33 中
            NetworkTask task = new NetworkTask(activity);
            task.queryDictationWord(String.valueOf(33), String.valueOf(unitInfo._id));
        } else loadWordList(); //展示单词列表

        playMode = 0;
        titletext.setText("听写 " + unitInfo.unitname);
        actionButton.setText("开始");

        /* 设置播放 */
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new CompletionHandler(17, this));
        mediaPlayer.setOnErrorListener(new SwitchErrorListener(7, this));
        actionButton.setOnClickListener(new ClickDispatcher(10, this));
        btSpy.setOnClickListener(new com.cysaren.xxword.columns.ClickDispatcher(this, btSpy, 11));
        intervalSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 1));
        loopSwitch.setOnCheckedChangeListener(new WordOnlineCheckListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new WordOnlineCheckListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 2));

        ButtonTouchListener touch = new ButtonTouchListener(this, 0);
        clearButton.setOnTouchListener(touch);
        deleteButton.setOnTouchListener(touch);
        okButton.setOnTouchListener(touch);
    }

    // 播放指定位置的单词；newWord 为真时重建拼写和字母键
    public static void playWordAt(DtWordOnline online, int level, boolean newWord) {
        if (level < 0) return;
        if (online.wordAdapter == null || online.wordAdapter.items == null ||
                level > online.wordAdapter.items.size() - 1) return;
        LessonRecord word = (LessonRecord) online.wordAdapter.items.get(level);
        if (word == null || online.mediaPlayer == null) return;
        //等待，移除
        if (null != online.playTimer) {
            online.playTimer.cancel();
            online.playTimer = null;
        }
        if (null != online.handler) {
            online.handler.removeCallbacksAndMessages(null);
        }

        if (online.currentWord != null) {
            //将之前的解锁
            View lastview = online.getViewForPosition(online.wordListView, online.currentWord.level);
            if (null != lastview) {
                lastview.setBackgroundResource(R.drawable.shape_textview);
                lastview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            online.currentWord.locked = false;
        }
        //变更锁
        online.currentWord = word;

        if (newWord) {
            // 清空字母键，按单词生成空位和字母
            online.letterContainer.removeAllViews();
            String spelling = word.author == null ? "" : word.author;
            StringBuilder blanks = new StringBuilder();
            ArrayList<String> letters = new ArrayList<>();
            for (int j = 0; j < spelling.length(); j++) {
                blanks.append("_ ");
                String onec = spelling.substring(j, j + 1);
                if (!letters.contains(onec)) letters.add(onec);
            }
            online.hintText = blanks.toString();
            if (letters.size() > 0) {
                // 如果字母不多，用随机字母补足 extraCount 个
                int extraCount = MainApp.cachedSettings.chunkSize;
                int targetCount = letters.size() + extraCount;
                if (targetCount < 26 - extraCount) {
                    while (letters.size() < targetCount) {
                        String randomLetter = String.valueOf((char) ((int) (Math.random() * 26) + 97));
                        if (!letters.contains(randomLetter)) letters.add(randomLetter);
                    }
                } else {
                    for (int i = 0; i < 26; i++) {
                        String letter = String.valueOf((char) (i + 97));
                        if (!letters.contains(letter)) letters.add(letter);
                    }
                }
                Collections.shuffle(letters);

                int letterSize = online.getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                int margin = online.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                int perRowCount = (MainApp.counter - online.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / (letterSize + margin * 2);
                if (perRowCount < 1) perRowCount = 1;
                int rowCount = (int) Math.ceil((double) letters.size() / perRowCount);
                int colCount = (int) Math.ceil((double) letters.size() / rowCount);

                ButtonTouchListener onTouchListener = new ButtonTouchListener(online, 1);
                LinearLayout parentContainer = null;
                for (int i = 0; i < letters.size(); i++) {
                    if (i % colCount == 0) {
                        parentContainer = new LinearLayout(online.activity);
                        LinearLayout.LayoutParams cp = MiscHelper.createLinearParams(parentContainer, 0, Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cp.gravity = Gravity.CENTER;
                        parentContainer.setLayoutParams(cp);
                        online.letterContainer.addView(parentContainer);
                    }
                    TextView tv = new TextView(online.activity);
                    tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(letterSize, letterSize);
                    pp.gravity = Gravity.CENTER;
                    pp.setMargins(margin, margin, margin, margin);
                    tv.setLayoutParams(pp);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    tv.setText(letters.get(i));
                    tv.setTextColor(online.getResources().getColor(R.color.colorLightBlack));
                    tv.setBackgroundResource(R.drawable.gradual_blue);
                    tv.setOnTouchListener(onTouchListener);
                    parentContainer.addView(tv);
                }
            }
            online.wordHintText.setText(online.hintText);
        }

        View curview = online.getViewForPosition(online.wordListView, word.level);
        if (null != curview) {
            curview.setBackgroundResource(R.drawable.shape_textview_p);
            curview.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
        }
        online.currentWord.locked = true;
        //播放器设置：偶数次播放第一个音频，奇数次播放第二个
        String path;
        if (online.playMode % 2 == 0 || TextUtils.isEmpty(word.path)) {
            path = online.audioPath + word.label;
        } else {
            path = online.audioPath + word.path;
        }
        //试图播放
        boolean prepared = true;
        if (isInFolder(online.audioPath, path) && MiscHelper.fileExists(path)) {
            online.mediaPlayer.reset();
            try {
                online.mediaPlayer.setDataSource(path);
                online.mediaPlayer.prepare();
                if (Build.VERSION.SDK_INT >= 23) if (Math.abs(online.mediaPlayer.getPlaybackParams()
                        .getSpeed() - online.speed / 10F) > 0.01) online.mediaPlayer
                        .setPlaybackParams(online.mediaPlayer.getPlaybackParams()
                        .setSpeed(online.speed / 10F));
                online.mediaPlayer.start();
            } catch (IOException e) { e.printStackTrace(); prepared = false; }
        }

        //设置滚动
        int worddurat = prepared ? online.mediaPlayer.getDuration() * 10 / online.speed : 0;
        online.playTimer = new DispatchTimer(online, worddurat, 15);
        online.playTimer.start();
        if (online.currentWord.level < online.wordListView.getFirstVisiblePosition() ||
                online.currentWord.level > online.wordListView.getLastVisiblePosition()) {
            online.wordListView.requestFocusFromTouch();
            online.wordListView.setSelection(online.currentWord.level);
        }
        //设置按钮
        online.actionButton.setText("暂停");
    }

    // 暂停播放音频
    public static void pausePlayback(DtWordOnline online) {
        if (online.activity.isFinishing() || online.destroyed) return;
        if (online.mediaPlayer != null) {
            if (online.playTimer != null) {
                online.playTimer.cancel();
                online.playTimer = null;
            }
            if (online.handler != null) online.handler.removeCallbacksAndMessages(null);
            if (online.currentWord != null) {
                online.currentWord.locked = false;
                View curview = online.getViewForPosition(online.wordListView, online.currentWord.level);
                if (curview != null) curview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            if (online.mediaPlayer.isPlaying()) online.mediaPlayer.pause();
            online.actionButton.setText("开始");
        }
    }

    // 展示单词列表
    public final void loadWordList() {
        if (unitInfo.m_dtwordlist.size() > 0) {
            ArrayList<LessonRecord> filteredlist = new ArrayList<>();
            for (LessonRecord word : unitInfo.m_dtwordlist) {
                // 过滤单词：与纸质听写相同的 m_wordtype 位
                int wdc = word.wordCount;
                if ((wdc == 0 && (unitInfo.m_wordtype & 0x1) > 0) ||
                        (wdc == 1 && (unitInfo.m_wordtype & 0x2) > 0) ||
                        (wdc == 3 && (unitInfo.m_wordtype & 0x4) > 0) ||
                        (wdc == 5 && (unitInfo.m_wordtype & 0x8) > 0)) {
                    filteredlist.add(word);
                }
            }
            if (filteredlist.size() > 0) {
                //清理锁
                if (currentWord != null) { currentWord.locked = false;
                    currentWord = null; }
                //随机打乱数组
                if (shuffle) Collections.shuffle(filteredlist);
                //写入起始位置
                for (int kk = 0; kk < filteredlist.size(); kk++) {
                    filteredlist.get(kk).level = kk;
                    filteredlist.get(kk).locked = false;
                }
                //更新适配器
                wordAdapter = new UnitListAdapter(this, getActivity(), filteredlist);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(new UnitItemClickListener(this, 24));
            } else {
                Toast.makeText(getActivity(), "没有符合的单词。", Toast.LENGTH_LONG).show();
            }
        } else { Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show(); }
    }

    // 通过listView和View的position，获取position位置上view对象
    public final View getViewForPosition(ListView listView, int position) {
        if (listView == null) return null;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return null;
        }
        return listView.getChildAt(position - firstVisiblePosition);
    }

    // 判断文件路径是否位于指定目录之内
    private static boolean isInFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override // 收到数据时
    public final void onServerResponse(int ptc, String dtbase, JSONArray dtelem, String dterror) {
        if (ptc != 33) return;

        pendingDownloads = 0; currentIndex = 0;
        progressBar.setProgress(0);

        if (dtelem != null) {
            // 解析单元听写单词列表，字段与纸质听写相同
            unitInfo.m_dtwordlist = new ArrayList<>();
            for (int gmi = 0; gmi < dtelem.length(); gmi++) {
                JSONArray dti = dtelem.optJSONArray(gmi);
                LessonRecord word = new LessonRecord();
                word.author = dti.optString(0, "");
                word.bookName = dti.optString(1, "");
                word.title = dti.optString(2, "");
                word.label = dti.optString(3, "");
                word.lessonName = dti.optString(4, "");
                word.path = dti.optString(5, "");
                word.audioUrl = dti.optString(6, "");
                word.wordCount = dti.optInt(7, 0);
                unitInfo.m_dtwordlist.add(word);

                // 下载缺失的第一个音频
                if (word.lessonName.length() > 2 && !loadedUrls.contains(word.label)
                        && isInFolder(audioPath, audioPath + word.label)) {
                    String[] require = new String[]{word.lessonName, MiscHelper.
                            appendTwo(new StringBuilder(), audioPath, word.label)};
                    pendingDownloads++;
                    new AsyncWorker(0, new MultiCallback(12, this))
                            .executeOnExecutor(NetworkTask.cachedExecutor, require);
                    loadedUrls.add(word.label);
                }

                // 下载缺失的第二个音频
                if (word.audioUrl.length() > 2 && !loadedUrls.contains(word.path)
                        && isInFolder(audioPath, audioPath + word.path)) {
                    String[] require = new String[]{word.audioUrl, MiscHelper.
                            appendTwo(new StringBuilder(), audioPath, word.path)};
                    pendingDownloads++;
                    new AsyncWorker(0, new MultiCallback(12, this))
                            .executeOnExecutor(NetworkTask.cachedExecutor, require);
                    loadedUrls.add(word.path);
                }
            }
            loadWordList(); //加载
        }

        // 进度条
        progressBar.setMax(pendingDownloads);
        if (currentIndex >= pendingDownloads && loadingPopup != null) {
            loadingPopup.dismiss(); loadingPopup = null;
        }
    }
}
