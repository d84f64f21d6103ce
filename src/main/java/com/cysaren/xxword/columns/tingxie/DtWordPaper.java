/*
 * Runs a paper dictation screen that plays a unit's words aloud one at a time. onViewCreated
 * restores the playback settings from SharedPreferences into the seek bars and switches. It then
 * shows the cached word list, or shows a loading popup and requests the list from the server.
 * onServerResponse turns the returned rows into LessonRecords, queues downloads for audio files
 * not yet in the book's mp3 folder, and calls showWordList, which filters, optionally shuffles and
 * numbers the rows. playWord highlights a row, plays its audio at the chosen speed and starts a
 * DispatchTimer scaled to the clip length; pausePlayback and onDestroyView stop that timer and the
 * player.
 */
package com.cysaren.xxword.columns.tingxie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

// 单词纸质听写
public class DtWordPaper extends BaseFragment {
    /* 服务类 */
    public MediaPlayer mediaPlayer; // 播报
    /**
     * Created by playWord for each word and cancelled and nulled before the next word, on pause
     * and on destroy, so at most one is running.
     */
    public DispatchTimer progressTimer; //时间
    /**
     * Pending callbacks are removed wherever playback restarts or stops; every use checks for null
     * first.
     */
    public Handler handler;

    /* 音频文件 */
    public String audioPath; // 单元音频文件路径
    /**
     * Starts as the file names already present in audioPath; onServerResponse adds each name as
     * soon as its download is queued, so a name repeated in one response is fetched once.
     */
    public ArrayList loadedUrls; // 已下载过的音频
    /**
     * loadTotal counts the downloads queued by the latest server response; both are reset there
     * and compared to decide when the loading popup can close.
     */
    public int loadTotal, loadedCount; // 下载总数/下载数量

    /* 配置记录 */
    public int interval, repeatCount, speed; // 读音间隔，重复次数，语速
    /**
     * shuffle takes effect only when showWordList rebuilds the list.
     */
    public boolean shuffle, loop; // 随机播报/循环播报

    /* 数据 */
    public int partIndex; // 单元部位指针
    /**
     * The record being played; its locked flag is true only while it is current and is cleared on
     * switch, pause or list rebuild.
     */
    public LessonRecord currentWord; // 当前单词
    /**
     * Read once when the fragment object is built; onViewCreated stops early when it is null.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit; // 当前单元

    /* UI视图 */
    public UnitListAdapter wordAdapter;
    public ListView wordListView;
    public Button actionButton;
    public SeekBar intervalSeekBar, repeatSeekBar, speedSeekBar; // 间隔/重复/语速
    public TextView intervalText, repeatText, speedText; // 间隔/重复/语速
    public Switch orderSwitch, loopSwitch; // 播放顺序/循环播放

    /* 加载框 */
    public ProgressBar loadingBar;

    @Override public final View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "DTWordPaper";
        return inflater.inflate(R.layout.fragment_dtwordpaper, container, false);
    }

    /**
     * Closes the popup, cancels the timer and callbacks, then stops and releases the player;
     * nulling each field makes later playWord and pausePlayback calls return early instead of
     * using a released player.
     */
    @Override // Fragment销毁时
    public final void onDestroyView() {
        super.onDestroyView();
        if (null != loadingPopup) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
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
        // Returns before super.onViewCreated, so none of the views or listeners below are set up
        // when there is no unit.
        if (unitInfo == null) return;
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("听写助手", "单词纸质听写");
        SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        editor.putString("ItemStudied0", "您听写了 " + unitInfo.unitname + "的单词。");
        editor.apply();

        // The path is built from filesPath, "/book", bookId and "/mp3/", ending in a separator so
        // bare file names can be appended directly.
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

        /* 缓存记录 */
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        // Defaults when nothing is saved yet: interval 0, repeat 3, shuffle off, loop off, speed
        // 10.
        int repcv = prefs.getInt("DTWordInterval", 0);
        interval = repcv;

        repcv = prefs.getInt("DTWordRepeat", 3);
        repeatCount = repcv;

        boolean shdv = prefs.getBoolean("DTWordDisturb", false);
        shuffle = shdv;

        boolean lpdv = prefs.getBoolean("DTWordLoop", false);
        loop = lpdv;

        repcv = prefs.getInt("DTWordSpeed", 10);
        speed = repcv;

        /* 间隔组件 */
        intervalSeekBar.setMax(8); // 9档位计数
        intervalSeekBar.setProgress(interval);
        intervalText.setText(String.format(Locale.getDefault(),
                "读音间隔：%d秒", interval));

        /* 重复组件 */
        repeatSeekBar.setMax(4); // 5档位计数
        // Stored counts 1 to 5 map to positions 0 to 4; the default 3 puts the bar at 2.
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(),
                "重复次数：%d次", repeatCount));

        /* 播放顺序 */
        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);

        /* 语速显示 */
        speedSeekBar.setProgress(speed - 3);
        // Shows speed divided by 10 with one decimal plus a band word, e.g. speed 12 gives "语速：1.2
        // 稍快" and speed 5 gives "语速：0.5 很慢".
        String speedstr = String.format(Locale.CHINESE, "语速：%.1f",((double) speed) / 10);
        if (speed < 6) speedstr += " 很慢";
        else if (speed < 8) speedstr += " 较慢";
        else if (speed < 10) speedstr += " 稍慢";
        else if (speed == 10) speedstr += " 正常";
        else if (speed < 13) speedstr += " 稍快";
        else if (speed < 16) speedstr += " 较快";
        else speedstr += " 很快";
        speedText.setText(speedstr);

        // A null or empty cached list triggers a network request whose answer arrives in
        // onServerResponse; otherwise the cached list is shown at once.
        if (null == unitInfo.m_dtwordlist || unitInfo.m_dtwordlist.size() <= 0) {
            /* 加载列表 */
            loadingPopup = new PopupWindow(); // 弹窗组件
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            // 设置PopWindow的View
            @SuppressLint("InflateParams") View loadingView = View.inflate(getActivity(),
                    R.layout.popwindow_loading, null);
            loadingBar = loadingView.findViewById(R.id.pbLoading);
            loadingBar.setProgress(0);
            loadingPopup.setContentView(loadingView);
            // 显示PopupWindow
            View popuptv = requireActivity().getWindow().getDecorView();
            loadingPopup.showAtLocation(popuptv, Gravity.CENTER, 0, 0);
            //请求单词列表
            NetworkTask task = new NetworkTask(activity);
            // Request code 33 is the same value onServerResponse accepts.
            task.queryDictationWord(String.valueOf(33), String.valueOf(MainApp.cachedSettings.lastUnit._id));
        } else showWordList(); //展示单词列表

        // Starting at 0 makes the first playback use each word's label file.
        partIndex = 0; //起始部位

        titletext.setText("听写 " + unitInfo.unitname);
        actionButton.setText("播放");

        /* 语速显示 */
        speedSeekBar.setProgress(speed - 3);
        speedstr = String.format(Locale.CHINESE, "语速：%.1f",((double) speed) / 10);
        if (speed < 6) speedstr += " 很慢";
        else if (speed < 8) speedstr += " 较慢";
        else if (speed < 10) speedstr += " 稍慢";
        else if (speed == 10) speedstr += " 正常";
        else if (speed < 13) speedstr += " 稍快";
        else if (speed < 16) speedstr += " 较快";
        else speedstr += " 很快";
        speedText.setText(speedstr);

        /* 设置播放 */
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new CompletionHandler(18, this));
        mediaPlayer.setOnErrorListener(new SwitchErrorListener(8, this));
        actionButton.setOnClickListener(new ClickDispatcher(11, this));
        //intervalSeekBar监听
        intervalSeekBar.setOnSeekBarChangeListener(new WordPaperSeekListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new WordPaperSeekListener(this, 1));
        loopSwitch.setOnCheckedChangeListener(new WordPaperCheckListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new WordPaperCheckListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new WordPaperSeekListener(this, 2));
    }

    // 播放指定位置的单词
    public static void playWord(DtWordPaper obtp, int level) {
        // Returns without any change when the index is out of range, there is no adapter yet, or
        // the player has been released.
        if (level < 0) return;
        if (obtp.wordAdapter == null || obtp.wordAdapter.items == null ||
                level > obtp.wordAdapter.items.size() - 1) return;
        LessonRecord word = (LessonRecord) obtp.wordAdapter.items.get(level);
        if (word == null || obtp.mediaPlayer == null) return;
        //等待，移除
        if (null != obtp.progressTimer) {
            obtp.progressTimer.cancel();
            obtp.progressTimer = null;
        }
        if (null != obtp.handler) {
            obtp.handler.removeCallbacksAndMessages(null);
        }

        // The old row's highlight is restored only if it is on screen, but its locked flag is
        // cleared either way.
        if (obtp.currentWord != null) {
            //将之前的解锁
            View lastview = obtp.getItemView(obtp.wordListView, obtp.currentWord.level);
            if (null != lastview) {
                lastview.setBackgroundResource(R.drawable.shape_textview);
                lastview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            obtp.currentWord.locked = false;
        }
        //变更锁
        obtp.currentWord = word;
        View curview = obtp.getItemView(obtp.wordListView, word.level);
        if (null != curview) {
            curview.setBackgroundResource(R.drawable.shape_textview_p);
            curview.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
        }
        obtp.currentWord.locked = true;
        //播放器设置
        String path;
        if (obtp.partIndex % 2 == 0) {
            path = obtp.audioPath + word.label;
        } else {
            if (!TextUtils.isEmpty(word.path)) {
                path = obtp.audioPath + word.path;
            } else {
                path = obtp.audioPath + word.label;
            }
        }
        //试图播放
        if (isInFolder(obtp.audioPath, path) && MiscHelper.fileExists(path)) {
            obtp.mediaPlayer.reset();
            try {
                obtp.mediaPlayer.setDataSource(path);
                obtp.mediaPlayer.prepare();
                // Speed is applied only on API 23 and later, and only when it differs by more than
                // 0.01 from the current rate; speed 12 sets 1.2f.
                if (Build.VERSION.SDK_INT >= 23) if (Math.abs(obtp.mediaPlayer.getPlaybackParams()
                        .getSpeed() - obtp.speed / 10F ) > 0.01) obtp.mediaPlayer
                        .setPlaybackParams(obtp.mediaPlayer.getPlaybackParams()
                        .setSpeed(obtp.speed / 10F ));
                obtp.mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                obtp.mediaPlayer.reset();
                pausePlayback(obtp);
                return;
            }
        }

        //设置滚动
        int worddurat = obtp.mediaPlayer.getDuration() * 10 / obtp.speed;
        obtp.progressTimer = new DispatchTimer(obtp, worddurat, 16);
        obtp.progressTimer.start();
        // Scrolls only when the row is off screen; level equals the adapter position because
        // showWordList numbers rows that way.
        if (obtp.currentWord.level < obtp.wordListView.getFirstVisiblePosition() ||
                obtp.currentWord.level > obtp.wordListView.getLastVisiblePosition()) {
            obtp.wordListView.requestFocusFromTouch();
            obtp.wordListView.setSelection(obtp.currentWord.level);
        }
        //设置按钮
        obtp.actionButton.setText("暂停");
    }

    // 暂停播放音频
    public static void pausePlayback(DtWordPaper obtp) {
        // Does nothing while the activity is finishing or the fragment view is destroyed.
        if (obtp.activity.isFinishing() || obtp.destroyed) return;
        // Each step is skipped when the player is gone, which onDestroyView causes by nulling it.
        if (obtp.mediaPlayer != null) {
            // 暂停定时器
            if (obtp.progressTimer != null) {
                obtp.progressTimer.cancel();
                obtp.progressTimer = null;
            }
            if (obtp.handler != null) obtp.handler.removeCallbacksAndMessages(null);
            // 更新当前单词状态
            if (obtp.currentWord != null) {
                obtp.currentWord.locked = false;
                View curview = obtp.getItemView(obtp.wordListView, obtp.currentWord.level);
                if (curview != null) curview.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
            }
            // pause is called only while playing, so a stopped or reset player is left in its
            // current state.
            if (obtp.mediaPlayer.isPlaying()) obtp.mediaPlayer.pause();
            obtp.actionButton.setText("播放");
        }
    }

    // 展示单词列表
    public final void showWordList() {
        // Needs m_dtwordlist to be non-null; both callers call it only after the list has been
        // assigned.
        if (unitInfo.m_dtwordlist.size() > 0){
            ArrayList<LessonRecord> filteredlist = new ArrayList<>();
            for (LessonRecord word : unitInfo.m_dtwordlist) {
                // 过滤单词
                int wdc = word.wordCount;
                // Word counts 0, 1, 3 and 5 map to mask bits 0x1, 0x2, 0x4 and 0x8; any other
                // count is dropped. With m_wordtype 0x5, only counts 0 and 3 are kept.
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
                wordAdapter = new UnitListAdapter(this, getActivity(),
                        filteredlist);
                wordListView.setAdapter(wordAdapter);
                wordListView.setOnItemClickListener(new UnitItemClickListener(this, 25));
            } else {
                Toast.makeText(getActivity(),"没有符合的单词。", Toast.LENGTH_LONG).show();
            }
        } else { Toast.makeText(getActivity(), "单元没有单词信息。", Toast.LENGTH_LONG).show(); }
    }

    // 通过listView和View的position，获取position位置上view对象
    public final View getItemView(ListView listView, int position) {
        // Off-screen positions give null because the ListView keeps child views only for visible
        // rows; with first visible 10, position 12 is child 2.
        if (listView == null) return null ;

        // 获取当前第一个可见项的位置
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // 如果目标位置不在可见范围内，返回null
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return null;
        }
        // 计算真实的children数组的位置
        View view = listView.getChildAt(position - firstVisiblePosition);
        // 返回该位置的view对象
        return  view;
    }

    // 判断文件路径是否位于指定目录之内
    private static boolean isInFolder(String folder, String filePath) {
        // Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling
        // such as "mp3x" from matching "mp3", and the folder itself does not count as inside. Any
        // I/O failure is treated as outside.
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override // 收到数据时
    public final void onServerResponse(int ptc, String dtbase, JSONArray dtelem, String dterror) {
        // Responses for other request codes are ignored.
        if (ptc != 33) return;

        // Counters restart for this response and are compared against loadTotal after the loop.
        loadTotal = 0; loadedCount = 0;
        loadingBar.setProgress(0);

        // With a null array the list is untouched; loadTotal stays 0, so the popup is dismissed
        // below.
        if (dtelem != null) {
            // 解析单元听写单词列表
            unitInfo.m_dtwordlist = new ArrayList<>();
            for (int gmi = 0; gmi < dtelem.length(); gmi++) {
                // Row columns in order: author, book name, title, label, lesson name, path, audio
                // URL and word count; missing cells become "" or 0.
                JSONArray dti = dtelem.optJSONArray(gmi);
                String        author = dti.optString(0, "");
                String       bookName = dti.optString(1, "");
                String          title = dti.optString(2, "");
                String          label = dti.optString(3, "");
                String     lessonName = dti.optString(4, "");
                String           path = dti.optString(5, "");
                String       audioUrl = dti.optString(6, "");
                int          wordCount = dti.optInt(7, 0);

                LessonRecord word = new LessonRecord();
                word.author = author;
                word.bookName = bookName;
                word.title = title;
                word.label = label;
                word.lessonName = lessonName;
                word.path = path;
                word.audioUrl = audioUrl;
                word.wordCount = wordCount;
                unitInfo.m_dtwordlist.add(word);

                // 下载缺失的第一个音频
                if (lessonName.length() > 2 && !loadedUrls.contains(label)
                        && isInFolder(audioPath, audioPath + label)) {
                    // Each request pairs the source URL with the destination file path.
                    String[] require = new String[]{lessonName, MiscHelper.
                            appendTwo(new StringBuilder(), audioPath, label)};
                    loadTotal++;
                    AsyncWorker aw = new AsyncWorker(0,
                            new MultiCallback(13, this));
                    aw.executeOnExecutor(NetworkTask.cachedExecutor, require);
                    loadedUrls.add(label);
                }

                // 下载缺失的第二个音频
                if (audioUrl.length() > 2 && !loadedUrls.contains(path)
                        && isInFolder(audioPath, audioPath + path)) {
                    String[] require = new String[]{audioUrl, MiscHelper.
                            appendTwo(new StringBuilder(), audioPath, path)};
                    loadTotal++;
                    AsyncWorker aw = new AsyncWorker(0,
                            new MultiCallback(13, this));
                    aw.executeOnExecutor(NetworkTask.cachedExecutor, require);
                    loadedUrls.add(path);
                }
            }
            showWordList(); //加载
        }

        // 进度条
        loadingBar.setMax(loadTotal);
        if (loadedCount >= loadTotal && loadingPopup != null) {
            loadingPopup.dismiss(); loadingPopup = null;
        }
    }


}
