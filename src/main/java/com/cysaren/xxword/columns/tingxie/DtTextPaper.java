/*
 * Plays the audio for a paper text dictation, where each list row is one segment of an audio file
 * in the current book's folder, given by file name and start and end seconds. When the view is
 * created it restores the interval, repeat, shuffle, loop and speed settings from preferences. It
 * then builds the list from the unit's cached rows, or requests the rows from the server behind a
 * loading popup. onServerResponse turns the reply into rows, starts downloads for files not yet on
 * disk, and builds the list. playItem highlights a row, loads its file only when it differs from
 * the loaded one, seeks to the segment start and starts a DispatchTimer sized to the segment
 * length scaled by speed. pause and onDestroyView stop that timer, clear handler callbacks and
 * halt the shared MediaPlayer.
 */
package com.cysaren.xxword.columns.tingxie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.userdata.BookInfo;
import app.click.ClickDispatcher;
import app.model.ScoreRecord;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class DtTextPaper extends BaseFragment {
    /**
     * Reset to 0 each time the view is created.
     */
    public int currentIndex;
    /**
     * Replaced on every setupList call; playItem reads rows from its items by list position.
     */
    public UnitListAdapter adapter;
    public MediaPlayer mediaPlayer;
    /**
     * Path of the file loaded in mediaPlayer, or null when nothing is loaded or the last load
     * failed; playItem compares against it to avoid reloading.
     */
    public String currentPath;
    /**
     * Only one timer is kept: playItem, pause and onDestroyView cancel the old one and null the
     * field.
     */
    public DispatchTimer timer;
    public Handler handler;

    //视图组件
    public ListView listView;
    public Button actionButton;
    public SeekBar intervalSeekBar, repeatSeekBar, speedSeekBar;
    public TextView intervalText, repeatText, speedText;
    public Switch orderSwitch, loopSwitch;

    /**
     * interval is in seconds, 0 to 8 on its seek bar; repeatCount is 1 to 5, shown as progress
     * repeatCount - 1; speed is in tenths of normal speed, so 10 means 1.0x.
     */
    public int interval, repeatCount, speed;
    /**
     * shuffle randomizes row order in setupList.
     */
    public boolean loop, shuffle;
    public String basePath;
    /**
     * File names already in basePath, plus names whose download has been started, so a file shared
     * by several rows is fetched only once.
     */
    public ArrayList<String> downloadedNames;
    /**
     * pendingCount counts downloads started by the last server reply and is the progress bar
     * maximum; the popup closes once loadedCount has reached it.
     */
    public int loadedCount, pendingCount;
    public ProgressBar progressBar;
    /**
     * Row being played; its passed flag is true while it is the active row.
     */
    public ScoreRecord currentItem;
    /**
     * Read once when the fragment is constructed; if it is null, onViewCreated returns before any
     * view or player is set up.
     */
    public final BookInfo.UnitInfo unit = MainApp.cachedSettings.lastUnit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        pageName = "DTTextPaper";
        return inflater.inflate(R.layout.fragment_dttextpaper, parent, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if(loadingPopup != null){
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if(mediaPlayer != null){
            // stop is called only while playing; release frees the player in either case.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if(unit == null) return;
        super.onViewCreated(view, savedInstanceState);
        activity.setTitleTexts("听写助手", "课文纸质听写");
        // Saves a study history line naming the unit.
        SharedPreferences.Editor editor = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        editor.putString("ItemStudied0", "您听写了 " + unit.unitname + "的课文。");
        editor.apply();
        // Row file names are appended straight to basePath in playItem and isInsideBase.
        basePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/mp3/");
        downloadedNames = AppHelper.listFileNames(basePath);

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        intervalText = rootView.findViewById(R.id.tvInterval);
        intervalSeekBar = rootView.findViewById(R.id.sbInterval);
        repeatText = rootView.findViewById(R.id.tvRepeat);
        repeatSeekBar = rootView.findViewById(R.id.sbRepeat);
        orderSwitch = rootView.findViewById(R.id.swOrder);
        loopSwitch = rootView.findViewById(R.id.swLoop);
        speedSeekBar = rootView.findViewById(R.id.sbSpeed);
        speedText = rootView.findViewById(R.id.tvSpeed);
        listView = rootView.findViewById(R.id.lvTextlist);
        actionButton = rootView.findViewById(R.id.btAction);

        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        // Defaults: no interval, 3 repeats, original order, no loop, normal speed.
        interval = prefs.getInt("DTTextInterval", 0);
        repeatCount = prefs.getInt("DTTextRepeat", 3);
        shuffle = prefs.getBoolean("DTTextDisturb", false);
        loop = prefs.getBoolean("DTTextLoop", false);
        speed = prefs.getInt("DTTextSpeed", 10);

        intervalSeekBar.setMax(8);
        intervalSeekBar.setProgress(interval);
        intervalText.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));
        repeatSeekBar.setMax(4);
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));
        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);
        // The speed bar's progress is speed - 3, so the default speed 10 shows as progress 7.
        speedSeekBar.setProgress(speed - 3);
        String str;
        // Label thresholds: below 6 very slow, 6 to 7 slower, 8 to 9 slightly slow, exactly 10
        // normal, 11 to 12 slightly fast, 13 to 15 faster, 16 and up very fast; for example speed
        // 12 gives "语速：1.2 稍快".
        str = String.format(Locale.CHINESE, "语速：%.1f", speed/10.0);
        if (speed < 6) {
            str += " 很慢";
        } else if (speed < 8) {
            str += " 较慢";
        } else if (speed < 10) {
            str += " 稍慢";
        } else if (speed == 10) {
            str +=" 正常";
        } else if (speed < 13) {
            str += " 稍快";
        } else if (speed < 16) {
            str += " 较快";
        } else {
            str += " 很快";
        }
        speedText.setText(str);
        // Rows already loaded for this unit are reused; otherwise the popup stays up while request
        // 114 runs, and onServerResponse builds the list.
        if(unit.m_dttextlist != null && unit.m_dttextlist.size() > 0){
            setupList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            @SuppressLint("InflateParams") View popupView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = popupView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(popupView);
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The request code here must match the reqcode check in onServerResponse.
            new NetworkTask(activity).getDictationText(String.valueOf(114));
        }
        currentIndex = 0;

        Locale.getDefault();
        tvTitle.setText("听写 " + unit.unitname);
        actionButton.setText("播放");
        speedSeekBar.setProgress(speed - 3);
        str = String.format(Locale.CHINESE, "语速：%.1f", speed/10.0);
        if (speed < 6) {
            str += " 很慢";
        } else if (speed < 8) {
            str += " 较慢";
        } else if (speed < 10) {
            str += " 稍慢";
        } else if (speed == 10) {
            str +=" 正常";
        } else if (speed < 13) {
            str += " 稍快";
        } else if (speed < 16) {
            str += " 较快";
        } else {
            str += " 很快";
        }
        speedText.setText(str);
        // A new player each time the view is created, released in onDestroyView; currentPath is
        // null so the first playItem always loads a file.
        mediaPlayer = new MediaPlayer();
        currentPath = null;
        mediaPlayer.setOnCompletionListener(new CompletionHandler(16, this));
        mediaPlayer.setOnErrorListener(new SwitchErrorListener(6, this));
        actionButton.setOnClickListener(new ClickDispatcher(9, this));

        // Each control gets its own index: 0 interval, 1 repeat and 2 speed for seek bars, 0 loop
        // and 1 order for switches.
        intervalSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 1));
        loopSwitch.setOnCheckedChangeListener(new TextPaperCheckListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new TextPaperCheckListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new TextPaperSeekListener(this, 2));
    }

    /**
     * Copies the unit's rows so shuffling leaves the unit's own order alone, but the row objects
     * are shared, so count and passed change on the unit's rows too.
     */
    public final void setupList(){
        if(unit.m_dttextlist.size() > 0){
            // Clears the old active row so no stale passed flag survives a rebuild.
            if(currentItem != null){
                currentItem.passed = false;
                currentItem = null;
            }
            ArrayList<ScoreRecord> listItems = new ArrayList<>(unit.m_dttextlist);
            if(shuffle){
                Collections.shuffle(listItems);
            }
            // count becomes the display position, which playItem and getItemView use to find the
            // row on screen; after shuffling, the row shown third gets count 2.
            for (int i = 0; i < listItems.size(); i++) {
                listItems.get(i).count = i;
                listItems.get(i).passed = false;
            }
            adapter = new UnitListAdapter(this,getActivity(), listItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new UnitItemClickListener(this, 23));
        } else {
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ListView only keeps child views for visible rows, so the child index is the position minus
     * the first visible position; with rows 5 to 9 visible, index 7 maps to child 2. Off-screen
     * rows give null, and callers then skip styling.
     */
    public final View getItemView(ListView listView, int index) {
        if (listView == null) {
            return null;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (index >= firstVisiblePosition && index <= lastVisiblePosition) {
            return listView.getChildAt(index - firstVisiblePosition);
        }
        return null;
    }

    //以下是数据加载回调处理程序
    @Override
    public final void onServerResponse(int reqcode, String message, JSONArray jsonArray, String response) {
        // Only the dictation text request is handled here. Counters reset before any download is
        // started.
        if(reqcode == 114){
            pendingCount = 0;
            loadedCount = 0;
            progressBar.setProgress(0);
            if(jsonArray != null){
                unit.m_dttextlist = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each reply row is an array whose fields 1 to 4 are grade, name, file name
                    // and download URL, and whose fields 5 and 6 are start and end seconds as
                    // strings; text that is not a number makes parseDouble throw.
                    JSONArray item = jsonArray.optJSONArray(i);
                    int count = item.optInt(0, 0);
                    String grade = item.optString(1, "");
                    String name = item.optString(2, "");
                    String date = item.optString(3, "");
                    String url = item.optString(4, "");
                    double sstart = Double.parseDouble(item.optString(5, "0"));
                    double send = Double.parseDouble(item.optString(6, "0"));
                    // ScoreRecord fields carry other data here: date holds the file name, score
                    // the start seconds and accuracy the end seconds.
                    ScoreRecord newItem = new ScoreRecord();
                    newItem.grade = grade;
                    newItem.name = name;
                    newItem.date = date;
                    newItem.score = sstart;
                    newItem.accuracy = send;
                    unit.m_dttextlist.add(newItem);
                    // A file is downloaded only when the URL is longer than 2 characters, the name
                    // is neither on disk nor already queued, and it resolves inside basePath.
                    // Adding the name right away stops later rows that share the file from
                    // starting a second download.
                    if(url.length() > 2 && !downloadedNames.contains(date) && isInsideBase(basePath, date)){
                        String[] params = {url, MiscHelper.appendTwo(new StringBuilder(), basePath, date)};
                        pendingCount++;
                        new AsyncWorker(0, new MultiCallback(11, this)).executeOnExecutor(NetworkTask.cachedExecutor, params);
                        downloadedNames.add(date);
                    }
                }
                setupList();
            }
            // With nothing pending, 0 >= 0 closes the popup at once; this also happens when the
            // reply array is null.
            progressBar.setMax(pendingCount);
            if(loadedCount >= pendingCount && loadingPopup != null){
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }

    /**
     * 播放指定课文
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public static void playItem(DtTextPaper helper, int index) {
        if (index < 0) {
            return;
        }
        // index must lie within the adapter's rows; anything else does nothing.
        if (helper.adapter != null && helper.adapter.items != null && index <= helper.adapter.items.size() - 1) {
            ScoreRecord item = (ScoreRecord) helper.adapter.items.get(index);
            if(item == null) return;
            if(helper.mediaPlayer == null) return;
            // The old timer and callbacks are dropped first so the previous segment's timer cannot
            // fire after switching.
            if (helper.timer != null) {
                helper.timer.cancel();
                helper.timer = null;
            }
            if(helper.handler != null){
                helper.handler.removeCallbacksAndMessages(null);
            }
            //停用上一个元素的样式
            if (helper.currentItem != null) {
                // Un-highlights the previous row if it is on screen.
                View previousView = helper.getItemView(helper.listView, helper.currentItem.count);
                if(previousView != null) {
                    previousView.setBackgroundResource(R.drawable.shape_textview);
                    previousView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
                helper.currentItem.passed = false;
            }
            //激活当前元素的样式
            helper.currentItem = item;
            View currentView = helper.getItemView(helper.listView, item.count);
            if(currentView != null){
                currentView.setBackgroundResource(R.drawable.shape_textview_p);
                currentView.findViewById(R.id.ivclickplay).setVisibility(View.VISIBLE);
            }
            helper.currentItem.passed = true;
            String neoPath = helper.basePath + item.date;
            //文件不存在或加载失败时不开始播放，但计时器仍会启动
            boolean ready = true;
            // Reload only when the item uses a different file. Items sharing one file just seek to
            // their own start. A failed load clears currentPath, so the same path is tried again
            // next time.
            if(!neoPath.equals(helper.currentPath)){
                // Only a file that resolves inside basePath and exists on disk is loaded;
                // otherwise nothing plays.
                if(isInsideBase(helper.basePath, item.date) && MiscHelper.fileExists(neoPath)){
                    helper.mediaPlayer.reset();
                    try{
                        // currentPath is set before prepare so the catch can clear it, letting the
                        // next call retry the same file.
                        helper.currentPath = neoPath;
                        helper.mediaPlayer.setDataSource(neoPath);
                        helper.mediaPlayer.prepare();
                    } catch (IOException e){
                        e.printStackTrace();
                        helper.currentPath = null;
                        ready = false;
                    }
                } else{
                    ready = false;
                }
            }
            if (ready) {
                // Playback speed can only be set on API 23 and above; it is changed only when it
                // differs by more than 0.01 from the current speed. On older devices audio plays
                // at normal speed, but the timer is still scaled.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    float oldSpeed = helper.mediaPlayer.getPlaybackParams().getSpeed();
                    float newSpeed = helper.speed/10.0f;
                    if(Math.abs(oldSpeed - newSpeed) > 0.01){
                        helper.mediaPlayer.setPlaybackParams(helper.mediaPlayer.getPlaybackParams().setSpeed(helper.speed/10.0f));
                    }
                }
                // Start seconds become milliseconds: 12.5 seeks to 12500.
                helper.mediaPlayer.seekTo((int) (item.score * 1000));
                helper.mediaPlayer.start();
            }
            // With an end time, the length is end minus start: 12.5 to 20.0 gives 7500 ms. An end
            // of 0 means playing to the end of the file, the file duration minus the start.
            long duration = item.accuracy > 0.001 ? (long) (int) ((item.accuracy - item.score) * 1000) : helper.mediaPlayer.getDuration() - (int) (item.score * 1000);
            // Scales to real time: 7500 ms at speed 15 becomes 7500 * 10 / 15 = 5000 ms.
            duration = duration * 10L / helper.speed;
            helper.timer = new DispatchTimer(helper,duration, 14);
            helper.timer.start();
            //检查当前元素是否可见
            if (helper.currentItem.count < helper.listView.getFirstVisiblePosition() || helper.currentItem.count > helper.listView.getLastVisiblePosition()) {
                helper.listView.requestFocusFromTouch();
                helper.listView.setSelection(helper.currentItem.count);
            }
            helper.actionButton.setText("暂停");
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, and the target must lie strictly below
     * the base folder. With base "/a/mp3/", name "../b.mp3" resolves to "/a/b.mp3" and is
     * rejected. The added separator also rejects a sibling folder such as "/a/mp3x". Null input or
     * an IOException gives false.
     */
    private static boolean isInsideBase(String base, String name) {
        if (base == null || name == null) return false;
        try {
            File baseDir = new File(base.isEmpty() ? "." : base).getCanonicalFile();
            File target = new File(base + name).getCanonicalFile();
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 暂停所有活动
     */
    public static void pause(final DtTextPaper helper){
        // Does nothing while the activity is finishing or the fragment view is destroyed.
        if(helper.activity.isFinishing() || helper.destroyed) return;
        // Nothing happens without a player. Otherwise the timer and callbacks stop, the row loses
        // its passed flag and play icon but keeps its highlight background, and the player pauses
        // only if it is playing.
        if (helper.mediaPlayer != null) {
            if (helper.timer != null) {
                helper.timer.cancel();
                helper.timer = null;
            }
            if(helper.handler != null){
                helper.handler.removeCallbacksAndMessages(null);
            }
            if(helper.currentItem != null){
                helper.currentItem.passed = false;
                View currentView = helper.getItemView(helper.listView, helper.currentItem.count);
                if (currentView != null) {
                    currentView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
            }
            if (helper.mediaPlayer.isPlaying()) {
                helper.mediaPlayer.pause();
            }
            helper.actionButton.setText("播放");
        }
    }
}
