/*
 * Runs an online text dictation screen: it loads the current unit's passages, plays each passage's
 * slice of a locally stored MP3 and builds a grid of letter tiles for spelling the passage text.
 * onViewCreated restores the interval, repeat, order, loop and speed settings from the SZWSFiles
 * preferences, then either shows the cached passage list or asks the server for it under function
 * 114. onServerResponse turns the reply into ScoreRecord entries, queues downloads for missing
 * audio files and then calls showWordList. playItem is the central step: it highlights a row,
 * seeks the shared MediaPlayer to the record's start second and starts a DispatchTimer sized to
 * the segment at the chosen speed. pausePlayback and onDestroyView undo that state by cancelling
 * the timer and handler callbacks and pausing or releasing the player.
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import app.model.ScoreRecord;
import app.click.ClickDispatcher;
import app.util.MiscHelper;
import app.focus.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class DtTextOnline extends BaseFragment {
    /**
     * Read once, when the fragment is constructed; if it is null, onViewCreated returns before any
     * view is wired, so no other method here is reached through the UI.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;


    public TextView intervalText, repeatText, speedText, wordText;
    public SeekBar intervalSeekBar;
    public SeekBar repeatSeekBar;
    public Switch orderSwitch;
    public Switch loopSwitch;
    public SeekBar speedSeekBar;
    public ListView listView;
    public Button actionButton;
    public LinearLayout letterContainer;
    /**
     * One underscore per character of the current record's grade text, shown in wordText as the
     * blank to be filled.
     */
    public String maskedText;
    public Handler handler;
    public ArrayList loadedNames;
    public String basePath;
    public ProgressBar progressBar;
    /**
     * pendingCount counts the downloads queued by onServerResponse and becomes the progress bar
     * maximum; the loading popup is dismissed there once finishedCount reaches it.
     */
    public int finishedCount, pendingCount;
    /**
     * Seconds between readings, kept in 2..12 by the seek bar mapping below.
     */
    public int interval;
    public int repeatCount;
    /**
     * Playback speed in tenths: 10 plays at 1.0x, 15 at 1.5x; playItem divides it by 10 for the
     * player and scales timer lengths by 10/speed.
     */
    public int speed;
    public boolean shuffle;
    public boolean loop;
    /**
     * The record being played; its passed flag is true only while it is the active, highlighted
     * row.
     */
    public ScoreRecord currentItem;
    /**
     * Path of the file currently prepared in mediaPlayer, so replaying a segment of the same file
     * skips reset and prepare; null means nothing usable is loaded.
     */
    public String currentPath;
    public DispatchTimer timer;
    public UnitListAdapter adapter;
    public MediaPlayer mediaPlayer;
    public int cursor;
    public boolean revealed = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.pageName = "DTTextOnline";
        return inflater.inflate(R.layout.fragment_dttextonline, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Tears down in this order so that no popup, timer tick or queued handler message runs
        // against a view that no longer exists.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            // stop() is only called while playing; the player is then released and nulled so later
            // calls see no player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Returning before super.onViewCreated leaves every view field null; the rest of the class
        // relies on this early exit never being passed with a null unit.
        if (unitInfo == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts("听写助手", "课文在线听写");
        SharedPreferences.Editor appData = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        // Records a human-readable note of what was studied under the ItemStudied0 key.
        appData.putString("ItemStudied0", "您听写了 " + unitInfo.unitname + "的课文。");
        appData.apply();

        // basePath is assigned inline from the files path, the book id and the mp3 suffix; the
        // names already in that folder seed loadedNames, so onServerResponse only downloads files
        // that are missing.
        loadedNames = AppHelper.listFileNames(basePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"), MainApp.cachedSettings.bookId, "/mp3/"));

        TextView unitTitle = rootView.findViewById(R.id.tvTitle);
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
        Button btSpy = rootView.findViewById(R.id.btSpy);
        wordText = rootView.findViewById(R.id.tvWorden);
        letterContainer = rootView.findViewById(R.id.llLetters);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        okButton.setText("确定");
        deleteButton.setText("删除");
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        // Defaults apply on first use: 8 s interval, 3 repeats, ordered, no loop, speed 10 (1.0x).
        interval = prefs.getInt("DTTextOnlineInterval", 8);
        repeatCount = prefs.getInt("DTTextOnlineRepeat", 3);
        shuffle = prefs.getBoolean("DTTextOnlineDisturb", false);
        loop = prefs.getBoolean("DTTextOnlineLoop", false);
        speed = prefs.getInt("DTTextOnlineSpeed", 10);

        intervalSeekBar.setMax(10);
        // The bar holds interval minus 2, so progress 0..10 maps to 2..12 seconds; the default 8
        // shows as progress 6.
        intervalSeekBar.setProgress(interval - 2);
        intervalText.setText(String.format(Locale.getDefault(), "读音间隔：%d秒", interval));

        repeatSeekBar.setMax(4);
        // Progress 0..4 maps to 1..5 repeats.
        repeatSeekBar.setProgress(repeatCount - 1);
        repeatText.setText(String.format(Locale.getDefault(), "重复次数：%d次", repeatCount));

        orderSwitch.setChecked(shuffle);
        loopSwitch.setChecked(loop);

        // Speed progress is offset by 3. The label shows speed/10 with one decimal and a word
        // chosen by band: below 6, 6–7, 8–9, exactly 10, 11–12, 13–15, 16 and above; the default
        // 10 gives "语速：1.0 正常".
        speedSeekBar.setProgress(speed - 3);
        String str = String.format(Locale.CHINESE, "语速：%.1f", (double) (speed) / 10);
        if(speed < 6) {
            str += " 很慢";
        } else if (speed < 8) {
            str +=" 较慢";
        } else if (speed < 10) {
            str +=" 稍慢";
        } else if (speed == 10) {
            str +=" 正常";
        } else if (speed < 13) {
            str +=" 稍快";
        } else if (speed < 16) {
            str +=" 较快";
        } else {
            str +=" 很快";
        }
        speedText.setText(str);

        ArrayList<ScoreRecord> wordList = unitInfo.m_dttextlist;
        // A list left in unitInfo from an earlier visit is reused; only an empty or null list
        // triggers the network fetch.
        if (wordList != null && wordList.size()>0) {
            showWordList();
        } else {
            loadingPopup = new PopupWindow();
            loadingPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setFocusable(true);
            View loadView = View.inflate(getActivity(), R.layout.popwindow_loading, null);
            progressBar = loadView.findViewById(R.id.pbLoading);
            progressBar.setProgress(0);
            loadingPopup.setContentView(loadView);
            // The popup is centred over the decor view and stays up until onServerResponse finds
            // no outstanding downloads.
            loadingPopup.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The request id 114 is the same value onServerResponse matches to recognise this
            // reply.
            new NetworkTask(activity).getDictationText(String.valueOf(114));
        }

        cursor = 0;
        unitTitle.setText("听写 " + unitInfo.unitname);
        actionButton.setText("播放");
        // Re-applies the same speed progress and label computed above, after the list and title
        // are set up.
        speedSeekBar.setProgress(speed - 3);
        String str1 = String.format(Locale.CHINESE, "语速：%.1f", (double) (speed) / 10);
        if(speed < 6) {
            str1 += " 很慢";
        } else if (speed < 8) {
            str1 +=" 较慢";
        } else if (speed < 10) {
            str1 +=" 稍慢";
        } else if (speed == 10) {
            str1 +=" 正常";
        } else if (speed < 13) {
            str1 +=" 稍快";
        } else if (speed < 16) {
            str1 +=" 较快";
        } else {
            str1 +=" 很快";
        }
        speedText.setText(str1);

        // The player is created without a data source; playItem prepares a file on first use, with
        // currentPath null forcing that.
        mediaPlayer = new MediaPlayer();
        currentPath = null;
        mediaPlayer.setOnCompletionListener(new CompletionHandler(15, this));
        mediaPlayer.setOnErrorListener(new SwitchErrorListener(5, this));
        actionButton.setOnClickListener(new ClickDispatcher(8, this));
        intervalSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 0));
        repeatSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 1));
        loopSwitch.setOnCheckedChangeListener(new TextOnlineCheckListener(this, 0));
        orderSwitch.setOnCheckedChangeListener(new TextOnlineCheckListener(this, 1));
        speedSeekBar.setOnSeekBarChangeListener(new TextOnlineSeekListener(this, 2));
        btSpy.setOnClickListener(new com.cysaren.xxword.columns.ClickDispatcher(this, btSpy, 10));

        // One listener instance serves the clear, delete and OK buttons, told apart by the view it
        // receives.
        DictationTouchListener touch = new DictationTouchListener(this, 0);
        clearButton.setOnTouchListener(touch);
        deleteButton.setOnTouchListener(touch);
        okButton.setOnTouchListener(touch);
    }

    /**
     * Builds the list from a shuffled or ordered copy; the copy is shallow, so the count and
     * passed writes below change the shared ScoreRecord objects in unitInfo.
     */
    public final void showWordList() {
        BookInfo.UnitInfo unitInfo = this.unitInfo;
        if (unitInfo.m_dttextlist.size() > 0) {
            // Any old selection is cleared before renumbering, because its count would no longer
            // match its row.
            if (currentItem != null) {
                currentItem.passed = false;
                currentItem = null;
            }
            ArrayList<ScoreRecord> wordList = new ArrayList<>(unitInfo.m_dttextlist);
            if (shuffle) {
                // 生词顺序打乱。
                Collections.shuffle(wordList);
            }

            // 标记顺序号和状态。
            for (int i = 0; i < wordList.size(); i++) {
                // count becomes the record's row position, which playItem and getItemView use to
                // find its cell; with shuffling, the same record can get a different count each
                // time.
                wordList.get(i).count = i;
                wordList.get(i).passed = false;
            }

            adapter = new UnitListAdapter(this, getActivity(), wordList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new UnitItemClickListener(this, 22));
        } else {
            Toast.makeText(getActivity(), "没有课文信息。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the adapter row at index; when clearLetters is true it also rebuilds the blank and the
     * letter tiles for that row. Out-of-range indexes, a missing adapter or a released player make
     * it return without changes.
     */
    public static void playItem(DtTextOnline dttextOnline, int index, boolean clearLetters) {
        if (index >= 0 && dttextOnline.adapter != null && dttextOnline.adapter.items != null && index <= dttextOnline.adapter.items.size()-1) {
            ScoreRecord item = (ScoreRecord) dttextOnline.adapter.items.get(index);
            if (item == null || dttextOnline.mediaPlayer == null) {
                return;
            }
            // Dropping the old timer and queued messages first keeps a previous item's timeout
            // from firing during the new one.
            if (dttextOnline.timer != null) {
                dttextOnline.timer.cancel();
                dttextOnline.timer = null;
            }
            if (dttextOnline.handler != null) {
                dttextOnline.handler.removeCallbacksAndMessages(null);
            }

            if (dttextOnline.currentItem != null) {
                // The previous row loses its pressed background and play icon, but only if it is
                // on screen; off-screen rows are recycled views and are not touched.
                View cellView = dttextOnline.getItemView(dttextOnline.listView, dttextOnline.currentItem.count);
                if (cellView != null) {
                    cellView.setBackgroundResource(R.drawable.shape_textview);
                    View playView = cellView.findViewById(R.id.ivclickplay);
                    playView.setVisibility(View.GONE);
                }
                dttextOnline.currentItem.passed = false;
            }
            dttextOnline.currentItem = item;

            if (clearLetters) {
                // 清空所有字母列表。
                dttextOnline.letterContainer.removeAllViews();

                // 根据拼写生成其所含的不同字母，再补充其他字母。
                dttextOnline.maskedText = "";
                int itemLen = dttextOnline.currentItem.grade.length();
                if (itemLen > 0) {
                    StringBuilder out = new StringBuilder();
                    ArrayList<String> letters = new ArrayList<>();
                    // Each character of grade, including spaces and punctuation, becomes one
                    // underscore and, once, one tile; for "cat" the blank is "___" and the tiles
                    // start as c, a, t.
                    for (int j = 0; j < itemLen; j++) {
                        out.append("_");
                        String onec = dttextOnline.currentItem.grade.substring(j, j + 1);
                        if (!letters.contains(onec)) {
                            letters.add(onec);
                        }
                    }
                    dttextOnline.maskedText = out.toString();

                    // 如果字母不多，用随机字母补足 extraCount 个。
                    int extraCount = MainApp.cachedSettings.chunkSize;
                    int targetCount = letters.size() + extraCount;
                    // The random fill only runs when letters.size() + extraCount stays below 26,
                    // which leaves at least extraCount unused lowercase letters, so the loop can
                    // always finish. If chunkSize were 5, "cat" gives a target of 8, and 5
                    // distinct random letters from a to z are added.
                    if (targetCount < 26 - extraCount) {
                        String randomLetter;
                        int randomIndex;
                        while (letters.size() < targetCount) {
                            // Math.random() * 26 lies in 0..25.999, so adding 97 yields a code
                            // from 'a' to 'z'.
                            randomIndex = (int) (Math.random() * 26) + 97;
                            randomLetter = String.valueOf((char) randomIndex);
                            if (!letters.contains(randomLetter)) {
                                letters.add(randomLetter);
                            }
                        }
                    } else {
                        // 否则直接用 abcdefghij... 补全。
                        for (int i = 0; i < 26; i++) {
                            String letter = String.valueOf((char) (i + 97));
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }
                    }

                    Collections.shuffle(letters);

                    int letterSize = dttextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                    int margin = dttextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                    // MainApp.counter is the screen width in pixels, minus the 12dp side
                    // padding on each side, divided by one letter plus its margins. For example,
                    // 1080 px at 3x gives (1080 - 72) / 138 = 7 per row.
                    int perRowCount = (MainApp.counter - dttextOnline.getResources().getDimensionPixelSize(R.dimen.App_size_dp12)*2)/(letterSize + margin*2);
                    // Rows are balanced instead of filled greedily: 8 tiles with 7 per row gives 2
                    // rows, then colCount 4, so two rows of 4 instead of 7 and 1.
                    int rowCount = (int) Math.ceil((double) letters.size() / perRowCount);
                    int colCount = (int) Math.ceil((double) letters.size() / rowCount);

                    DictationTouchListener onTouchListener = new DictationTouchListener(dttextOnline, 1);
                    LinearLayout parentContainer = null;
                    for (int i = 0; i < letters.size(); i++) {
                        // A new row starts every colCount tiles; since i starts at 0,
                        // parentContainer is set before its first use.
                        if (i % colCount == 0) {
                            parentContainer = new LinearLayout(dttextOnline.activity);
                            LinearLayout.LayoutParams cp = MiscHelper.createLinearParams(parentContainer, 0, Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            cp.gravity = Gravity.CENTER;
                            parentContainer.setLayoutParams(cp);
                            dttextOnline.letterContainer.addView(parentContainer);
                        }
                        TextView tv = new TextView(dttextOnline.activity);
                        tv.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(letterSize, letterSize);
                        pp.gravity = Gravity.CENTER;
                        pp.setMargins(margin, margin, margin, margin);
                        tv.setLayoutParams(pp);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        tv.setText(letters.get(i));
                        tv.setTextColor(dttextOnline.getResources().getColor(R.color.colorLightBlack));
                        tv.setBackgroundResource(R.drawable.gradual_blue);
                        tv.setOnTouchListener(onTouchListener);
                        parentContainer.addView(tv);
                    }
                }

                dttextOnline.wordText.setText(dttextOnline.maskedText);
            }

            // The new row's cell is highlighted and shows the play icon only while it is visible;
            // the selection below scrolls it into view for later redraws.
            View cellView = dttextOnline.getItemView(dttextOnline.listView, dttextOnline.currentItem.count);
            if (cellView != null) {
                cellView.setBackgroundResource(R.drawable.shape_textview_p);
                View playView = cellView.findViewById(R.id.ivclickplay);
                playView.setVisibility(View.VISIBLE);
            }
            dttextOnline.currentItem.passed = true;
            // date holds the audio file name relative to basePath.
            String path = dttextOnline.basePath + item.date;
            // 文件不存在或无法加载时不播放，只启动计时。
            boolean ready = true;
            // If the same file is already prepared, ready stays true and only a seek follows, so
            // segments of one file play without reloading.
            if (!path.equals(dttextOnline.currentPath)) {
                // The file must resolve inside basePath and exist; otherwise the item is
                // highlighted and timed but not played.
                if (dttextOnline.isInsideBase(item.date) && MiscHelper.fileExists(path)) {
                    dttextOnline.mediaPlayer.reset();
                    try {
                        dttextOnline.currentPath = path;
                        dttextOnline.mediaPlayer.setDataSource(path);
                        dttextOnline.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Clearing currentPath makes the next call retry loading this file instead
                        // of treating it as prepared.
                        dttextOnline.currentPath = null;
                        ready = false;
                    }
                } else {
                    ready = false;
                }
            }

            if (ready) {
                // Playback speed can only be set through PlaybackParams from API 23; the 0.01
                // tolerance avoids resetting it when it already matches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Math.abs(dttextOnline.mediaPlayer.getPlaybackParams().getSpeed() - (float) (dttextOnline.speed) / 10) > 0.01) {
                        dttextOnline.mediaPlayer.setPlaybackParams(dttextOnline.mediaPlayer.getPlaybackParams().setSpeed((float) (dttextOnline.speed) / 10));
                    }
                }
                // score is the segment start in seconds, so 3.5 seeks to 3500 ms.
                dttextOnline.mediaPlayer.seekTo((int) (item.score * 1000));
                dttextOnline.mediaPlayer.start();
            }

            long duration;
            // accuracy is the segment end in seconds when set; a value near zero means the segment
            // runs to the end of the file, which is only known if the file loaded. Example: start
            // 3.0 and end 7.5 give 4500 ms.
            if (item.accuracy > 0.001) {
                duration = (int) ((item.accuracy - item.score) * 1000);
            } else if (ready) {
                duration = dttextOnline.mediaPlayer.getDuration() - (int) (item.score * 1000);
            } else {
                duration = 0;
            }
            // The timer length is scaled by 10/speed to match the faster or slower playback: 4500
            // ms at speed 15 becomes 3000 ms, and at speed 5 becomes 9000 ms.
            dttextOnline.timer = new DispatchTimer(dttextOnline, duration * 10 / dttextOnline.speed, 13);
            dttextOnline.timer.start();

            // 确保当前播放项目可见
            if (dttextOnline.currentItem.count < dttextOnline.listView.getFirstVisiblePosition() || dttextOnline.currentItem.count > dttextOnline.listView.getLastVisiblePosition()) {
                dttextOnline.listView.requestFocusFromTouch();
                dttextOnline.listView.setSelection(dttextOnline.currentItem.count);
            }
            dttextOnline.actionButton.setText("暂停");
        }
    }

    /**
     * Returns true only when name, after resolving "." and ".." and links, names a path strictly
     * below basePath; "../x.mp3" resolves outside and gives false. Any I/O error while resolving
     * also gives false.
     */
    private boolean isInsideBase(String name) {
        if (basePath == null || name == null) {
            return false;
        }
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(basePath, name).getCanonicalPath();
            // Appending the separator stops a sibling folder whose name starts with the same text,
            // such as mp3x, from counting as inside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Maps an adapter position to its on-screen child: with rows 5..12 visible, position 7 is
     * child 2. Rows outside that range have no view of their own and give null.
     */
    public final View getItemView(@Nullable ListView listView, int position) {
        if (listView == null) {
            return null;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            return listView.getChildAt(position - first);
        } else {
            return null;
        }
    }

    /**
     * Does nothing if the activity is finishing, the fragment view is destroyed or there is no player.
     * currentItem is kept, and its cell keeps its highlight; only the play icon is hidden.
     */
    public static void pausePlayback(DtTextOnline dttextOnline) {
        // Calls that arrive after the screen is closing or torn down are ignored so they don't
        // touch released views or the player.
        if (!dttextOnline.activity.isFinishing() && !dttextOnline.destroyed && dttextOnline.mediaPlayer != null) {
            if (dttextOnline.timer != null) {
                dttextOnline.timer.cancel();
                dttextOnline.timer = null;
            }
            if (dttextOnline.handler != null) {
                dttextOnline.handler.removeCallbacksAndMessages(null);
            }
            // Clearing passed while leaving currentItem set lets a later playItem call find and
            // reset this row.
            if (dttextOnline.currentItem != null) {
                dttextOnline.currentItem.passed = false;
                View cellView = dttextOnline.getItemView(dttextOnline.listView, dttextOnline.currentItem.count);
                if (cellView != null) {
                    cellView.findViewById(R.id.ivclickplay).setVisibility(View.GONE);
                }
            }
            if (dttextOnline.mediaPlayer.isPlaying()) {
                dttextOnline.mediaPlayer.pause();
            }
            dttextOnline.actionButton.setText("播放");
        }
    }

    @Override
    public final void onServerResponse(int netFunction, String response, JSONArray array, String errorDescription) {
        if (netFunction == 114) {
            // Both counters restart for this batch, so the popup check below only counts downloads
            // queued by this reply.
            pendingCount = 0;
            finishedCount = 0;
            progressBar.setProgress(0);

            if (array != null) {
                ArrayList<ScoreRecord> wordList = new ArrayList<>();
                BookInfo.UnitInfo unitInfo = this.unitInfo;
                unitInfo.m_dttextlist = wordList;
                for (int i = 0; i < array.length(); i++) {
                    // Each row is an array: text id, passage text, name, audio file name, download
                    // source, start seconds and end seconds, read with empty or zero defaults.
                    JSONArray item = array.optJSONArray(i);
                    int textId = item.optInt(0, 0);
                    String grade = item.optString(1, "");
                    String name = item.optString(2, "");
                    String date = item.optString(3, "");
                    String mp3 = item.optString(4, "");
                    String score = item.optString(5, "0");
                    String accuracy = item.optString(6, "0");

                    ScoreRecord record = new ScoreRecord();
                    // Line breaks become spaces and runs of spaces are squeezed: "a\r\n\nb"
                    // becomes "a  b" after the newline replacements, then "a b".
                    record.grade = grade.trim().replace("\r\n", " ").replace("\n", " ").replace("   ", " ").replace("   ", " ").replace("  ", " ");
                    record.name = name;
                    record.date = date;
                    record.score = Double.parseDouble(score);
                    record.accuracy = Double.parseDouble(accuracy);
                    unitInfo.m_dttextlist.add(record);

                    //如果mp3在服务器上有，且在本地不存在，就下载回来。
                    if (mp3.length() > 2 && !loadedNames.contains(date) && isInsideBase(date)) {
                        String[] downStrings = new String[2];
                        downStrings[0] = mp3;
                        // The target is basePath plus the file name, the same path playItem later
                        // checks and plays.
                        downStrings[1] = MiscHelper.appendTwo(new StringBuilder(), this.basePath, date);
                        pendingCount++;
                        new AsyncWorker(0, new MultiCallback(10, this)).executeOnExecutor(NetworkTask.cachedExecutor, downStrings);
                        loadedNames.add(date);
                    }
                }

                showWordList();
            }

            // With no downloads queued, 0 >= 0 holds and the popup closes at once; otherwise it
            // stays until finishedCount catches up.
            progressBar.setMax(pendingCount);
            if (finishedCount >= pendingCount && loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }
        }
    }
}
