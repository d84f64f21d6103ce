/*
 * Routes callbacks from many screens through one object that holds a kind code and a target. Most
 * interface methods cast target to the screen or helper they expect, then update that screen's
 * fields and views. Methods that switch on kind choose the screen type by number, and the default
 * branch takes every remaining kind. Other methods ignore kind and assume one target type, so
 * kind, target and the callback that fires must be paired correctly or the cast throws. Static
 * helpers test whether a file opens for appending and close streams quietly, and ensureExecutor
 * reuses target to hold a thread pool.
 */
package com.cysaren.xxword.columns.ganhuo;

import app.click.TypeDispatcher;
import app.deferred.DeferredAction;
import app.focus.AppHelper;
import app.model.ReaderCache;
import app.model.VocabularyItem;
import app.model.ReadingState;
import dorlafen.AudioItem;
import dorlafen.ControlClickListener;
import app.util.MiscHelper;
import app.support.MultiTaskHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cysaren.xxword.Advert;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.MediaEntryInfo;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.ItemViewHolder;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.pattern.PatternClickHandler;
import com.cysaren.xxword.columns.pattern.PatternFollowClickListener;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.selectBook;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.SongMainClickListener;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.TextbookClickHandler;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.VideoControlClickListener;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.columns.word.WordRead;
import com.cysaren.xxword.columns.word.WordReadClickListener;
import com.cysaren.xxword.utilitis.ClickListener;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.FileDownloader;
import com.cysaren.xxword.utilitis.HttpDownloadFetcher;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ProgressListener;
import com.cysaren.xxword.utilitis.ProgressUpdater;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.SingletonHolder;
import com.cysaren.xxword.utilitis.SizeListener;
import com.cysaren.xxword.utilitis.StringCallback;
import com.cysaren.xxword.utilitis.ConfirmCallback;
import com.cysaren.xxword.wxapi.WXPayEntryActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Shared callback for several screens; kind selects how target is interpreted.
public final class MultiCallback implements BitmapCallback, BitmapListener, SizeListener, StringCallback,
        RecordListener, ConfirmCallback, ProgressListener, HttpDownloadFetcher.Listener {
    /**
     * Fixed at construction. Methods that switch on it use it to choose which type target is cast
     * to, and any value without its own case falls into that method's default branch.
     */
    public final int kind;
    /**
     * Public and reassignable. Its runtime type must match what the invoked callback expects for
     * this kind, for example a FileDownloader for the download callbacks, or the cast throws
     * ClassCastException.
     */
    public Object target;

    /**
     * Leaves target null, so target must be assigned before any callback that casts it fires.
     * ensureExecutor treats a null target as no pool, and onConfirm does not read target at all.
     */
    public MultiCallback(int v) {
        kind = v;
    }

    // Checks that the file can be opened for appending, i.e. it is no longer locked.
    public static boolean isFileReady(File file) {
        // Append mode keeps the existing bytes and the flush writes nothing, so success only shows
        // that the open and close worked. Any IOException, including FileNotFoundException from
        // the open or an error from the automatic close, returns false after a warning log.
        try {
            try (FileOutputStream stream = new FileOutputStream(file, true)) {
                stream.flush();
            }
            return true;
        } catch (IOException e) {
            Log.w("HttpDownloadFetcher", "File may still be locked or incomplete: " + e.getMessage());
            return false;
        }
    }

    /**
     * Null is ignored and an IOException from close is dropped; unchecked exceptions thrown by
     * close still reach the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Ignores kind: target must be a ClickDispatcher whose target is a TextbookMain and whose
     * payload is the settings Button. A zero result leaves every setting as it was. Any other
     * value copies the changed settings into the activity and refreshes the sentence list when the
     * detail flag or the text mode changes.
     */
    public void applyPlaybackSettings(int result, int speed, int readTime, int textMode, int loopMode,
            boolean originalSound, boolean showDetail, boolean readTextContinue) {
        ClickDispatcher ctrl = (ClickDispatcher) target;
        TextbookMain activity = (TextbookMain) ctrl.target;
        // The gray settings icon is restored before result is checked, so this happens for zero
        // and non-zero results alike.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_settings_gray);
        ((Button) ctrl.payload).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        if (result != 0) {
            activity.audioEdit = originalSound;
            if (speed != activity.audioPlaybackSpeed) {
                // With no player this returns at once. Every setting below this point is skipped,
                // but originalSound has already been applied.
                if (activity.mediaPlayer == null) {
                    return;
                }
                // From API level 23 the requested speed is stored. Below it, the stored speed
                // becomes 10 whatever was requested, and a toast says the Android version is too
                // low to change speed.
                if (Build.VERSION.SDK_INT >= 23) {
                    activity.audioPlaybackSpeed = speed;
                } else {
                    activity.audioPlaybackSpeed = 10;
                    Toast.makeText(activity.activity, "您的安卓版本过低，无法设置语速。", Toast.LENGTH_SHORT).show();
                }
            }
            if (readTime != activity.readTime) {
                activity.readTime = readTime;
            }
            if (showDetail != activity.showTextDetail) {
                activity.showTextDetail = showDetail;
                // The Boolean cast requires pronunButton to carry a Boolean tag. When detail
                // display is switched on, a TRUE tag is turned off together with the pronunciation
                // layout, the icon and the label.
                if (showDetail && (Boolean) activity.pronunButton.getTag()) {
                    activity.pronunButton.setTag(Boolean.FALSE);
                    activity.pronunLayout.setVisibility(View.GONE);
                    Drawable recordDrawable = activity.getResources().getDrawable(R.drawable.ic_bottom_record);
                    activity.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, recordDrawable, null, null);
                    activity.pronunButton.setText("跟读");
                }

                // Each sentence's enabled flag takes the new detail value, then
                // notifyDataSetChanged makes the adapter rebind the rows.
                for (int i = 0; i < activity.unitSentences.size(); i++) {
                    ((VocabularyItem) activity.unitSentences.get(i)).enabled = activity.showTextDetail;
                }
                activity.sentenceAdapter.notifyDataSetChanged();
            }
            if (textMode != activity.showTextMode) {
                activity.showTextMode = textMode;
                // The new text mode is written into the score field of every sentence item; for
                // example, mode 2 leaves each item's score at 2 before the adapter is told to
                // redraw.
                for (int i = 0; i < activity.unitSentences.size(); i++) {
                    ((VocabularyItem) activity.unitSentences.get(i)).score = activity.showTextMode;
                }
                activity.sentenceAdapter.notifyDataSetChanged();
            }
            if (loopMode != activity.loopMode) {
                activity.loopMode = loopMode;
            }
            if (readTextContinue != activity.readTextContinue) {
                activity.readTextContinue = readTextContinue;
                // Enabling continuous reading also leaves follow mode, in the same way as the
                // detail switch above.
                if (readTextContinue && (Boolean) activity.pronunButton.getTag()) {
                    activity.pronunButton.setTag(Boolean.FALSE);
                    activity.pronunLayout.setVisibility(View.GONE);
                    Drawable recordDrawable2 = activity.getResources().getDrawable(R.drawable.ic_bottom_record);
                    activity.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null, recordDrawable2, null, null);
                    activity.pronunButton.setText("跟读");
                }
            }
        }
    }

    // Creates the worker pool unless a live one is already stored in target.
    public void ensureExecutor() {
        // The cast throws ClassCastException if target holds anything other than an
        // ExecutorService or null.
        ExecutorService executor = (ExecutorService) target;
        // A live pool is kept, and a null or shut-down one is replaced, so two calls in a row
        // create at most one pool.
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        // Eight worker threads. A previous shut-down pool, if any, is simply dropped from target.
        target = Executors.newFixedThreadPool(8);
    }

    /**
     * Both branches do the same work. target is cast to ClickListener and its target is read
     * first, so a wrong target type throws before MainApp.exitApp runs.
     */
    @Override
    public void onCancel() {
        switch (kind) {
            case 20: {
                Object payload = ((ClickListener) target).target;
                MainApp.exitApp();
                return;
            }
            default: {
                Object payload = ((ClickListener) target).target;
                MainApp.exitApp();
                return;
            }
        }
    }

    /**
     * Acts only on requestCode 9 and reads permissions as grant results, where a first entry of 0
     * (PackageManager.PERMISSION_GRANTED) lets recording start. Kind picks the screen: 15
     * videoMain, 19 WordRead, 7 songMain, 4 patternMain, 3 patternFollow, 9 TextbookMain, and any
     * other kind rhymeMain. A denial or an empty array shows the no-permission toast; other
     * request codes do nothing.
     */
    @Override
    public void onPermissionResult(int[] permissions, int requestCode) {
        switch (kind) {
            case 15:
                if (requestCode == 9) {
                    int state = permissions.length;
                    VideoControlClickListener ctrl = (VideoControlClickListener) target;
                    videoMain v = ctrl.main;
                    if (state > 0 && permissions[0] == 0) {
                        int listCount = v.lineCount;
                        // An empty line list falls through silently, with no toast and no
                        // recording, unlike an out-of-range selection below.
                        if (listCount > 0) {
                            int curItem = v.currentLine;
                            // Bounds are checked before get, so an unselected index such as -1
                            // reaches the toast instead of throwing.
                            if (curItem >= 0 && curItem < listCount) {
                                LocationItem item = (LocationItem) v.lineList.get(curItem);
                                if (item != null) {
                                    // Playback is halted first. The state and play button switch
                                    // to the paused look, the player is stopped if playing, and
                                    // the earlier timer is cancelled so only the one started below
                                    // stays active.
                                    v.playState = 1;
                                    v.videoView.pause();
                                    v.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    v.playButton.setTag(1);
                                    if (v.mediaPlayer != null && v.mediaPlayer.isPlaying())
                                        v.mediaPlayer.stop();
                                    if (v.recordTimer != null) {
                                        v.recordTimer.cancel();
                                        v.recordTimer = null;
                                    }
                                    if (v.recorder != null) {
                                        try {
                                            // A recorder left from an earlier take is stopped. An
                                            // IllegalStateException from stop is printed and
                                            // ignored so setup goes on, and the field is cleared
                                            // either way.
                                            v.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        v.recorder = null;
                                    }
                                    // The record label switches to the stop prompt and the
                                    // playback label to the recording notice; shields, progress
                                    // text and the time display are cleared, with scoreDelayMs as
                                    // the new time range.
                                    v.recordText.setText("点击停止");
                                    v.recordIcon.setImageLevel(0);
                                    v.playRecordText.setText("正在录音");
                                    v.playRecordIcon.setImageLevel(0);
                                    v.resetShields();
                                    v.progressView.setText("");
                                    v.updateTimeDisplay(v.scoreDelayMs, 0);
                                    // The file name joins the user id and the item's duration with
                                    // an underscore; for example, user id 42 and duration 3100
                                    // give 42_3100, which MiscHelper.appendTwo combines with
                                    // audioTempDir.
                                    String fileName = MainApp.settings.userId + "_" + item.duration;
                                    String absolutePath = MiscHelper.appendTwo(new StringBuilder(), v.audioTempDir, fileName);
                                    // SingletonHolder.instance is one shared recorder, so these
                                    // screens all record through the same object; stopping the
                                    // field's recorder above ends any take still running on it.
                                    v.recorder = SingletonHolder.instance;
                                    // A fresh random 8-character string replaces the previous
                                    // pending name before prepare is called.
                                    v.pendingPath = AppHelper.randomString(8);
                                    // prepare gets the path and a MultiTaskHelper carrying the
                                    // listener, path, item, name and code 5. start follows
                                    // prepare, and the countdown over scoreDelayMs then goes into
                                    // recordTimer, the field the next request cancels.
                                    v.recorder.prepare(absolutePath, new MultiTaskHelper(ctrl, absolutePath, item, fileName, 5));
                                    v.recorder.start();
                                    (v.recordTimer = new MultiModeCountDownTimer(v, v.scoreDelayMs)).start();
                                } else {
                                    // A null item and an out-of-range index show the same hint
                                    // asking the user to pick a sentence.
                                    Toast.makeText(v.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(v.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Reached on a denial or an empty result array; nothing is stopped or
                        // reset in that case.
                        Toast.makeText(v.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 19:
                if (requestCode == 9) {
                    int state = permissions.length;
                    // No list check on this screen: currentWord supplies the file name, so it must
                    // be set before this runs.
                    WordReadClickListener click = (WordReadClickListener) target;
                    WordRead wordRead = click.read;
                    if (state > 0 && permissions[0] == 0) {
                        wordRead.audio0Image.setImageLevel(0);
                        wordRead.recordImage.setImageResource(R.drawable.ic_record_u);
                        String recordFileName = MainApp.settings.userId + "_" + wordRead.currentWord.pageIndex;
                        // Plain concatenation; for example, files path /data/f, book id 5, user id
                        // 42 and page index 12 give /data/f/book5/audio/42_12.
                        String recordFilePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + recordFileName;
                        // The helper comes from SingletonHolder only when the screen has none yet;
                        // an existing one is reused without being stopped.
                        if (wordRead.audioHelper == null)
                            wordRead.audioHelper = SingletonHolder.instance;
                        wordRead.audioHelper.prepare(recordFilePath, new TypeDispatcher(click, recordFilePath, recordFileName, 24));
                        (wordRead.autoEndTimer = new MultiModeCountDownTimer(wordRead, wordRead.textLength * 1000)).start();
                        // Unlike the list screens, the auto-end timer of textLength * 1000 ms
                        // (6000 for textLength 6) is started before the recorder. The completion
                        // callback is a TypeDispatcher with code 24.
                        wordRead.audioHelper.start();
                    } else {
                        // A denial resets playStage to 0 before the toast.
                        wordRead.playStage = 0;
                        Toast.makeText(wordRead.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 7:
                if (requestCode == 9) {
                    int state = permissions.length;
                    // Same flow as the video case on songMain: the list must be non-empty,
                    // playingIndex in range and the entry non-null.
                    SongMainClickListener activity = (SongMainClickListener) target;
                    songMain act = activity.owner;
                    if (state > 0 && permissions[0] == 0) {
                        int listCount = act.songCount;
                        if (listCount > 0) {
                            int curItem = act.playingIndex;
                            if (curItem >= 0 && curItem < listCount) {
                                RevealInfo entry = (RevealInfo) act.songItems.get(curItem);
                                if (entry != null) {
                                    act.playState = 1;
                                    act.videoView.pause();
                                    act.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    act.playButton.setTag(1);
                                    if (act.mediaPlayer != null && act.mediaPlayer.isPlaying())
                                        act.mediaPlayer.stop();
                                    if (act.autoStopTimer != null) {
                                        act.autoStopTimer.cancel();
                                        act.autoStopTimer = null;
                                    }
                                    if (act.pronunRecorder != null) {
                                        try {
                                            act.pronunRecorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        act.pronunRecorder = null;
                                    }
                                    act.recordText.setText("点击停止");
                                    act.recordImage.setImageLevel(0);
                                    act.playRecordText.setText("正在录音");
                                    act.playRecordImage.setImageLevel(0);
                                    act.resetShields();
                                    act.progressText.setText("");
                                    act.setTimeRange(act.sentenceDuration, 0);
                                    // Here the name uses the entry's videoType, for example 42_3,
                                    // the timer runs for sentenceDuration, and MultiTaskHelper
                                    // gets code 4.
                                    String name = MainApp.settings.userId + "_" + entry.videoType;
                                    String filePath = MiscHelper.appendTwo(new StringBuilder(), act.audioTempDir, name);
                                    act.pronunRecorder = SingletonHolder.instance;
                                    act.pendingPath = AppHelper.randomString(8);
                                    act.pronunRecorder.prepare(filePath, new MultiTaskHelper(activity, filePath, entry, name, 4));
                                    act.pronunRecorder.start();
                                    (act.autoStopTimer = new MultiModeCountDownTimer(
                                            act, act.sentenceDuration)).start();
                                } else {
                                    Toast.makeText(act.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(act.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(act.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 4:
                if (requestCode == 9) {
                    int state = permissions.length;
                    PatternClickHandler act = (PatternClickHandler) target;
                    patternMain patternPage = act.main;
                    if (state > 0 && permissions[0] == 0) {
                        patternPage.playRecordIcon.setImageLevel(0);
                        patternPage.recordIcon.setImageResource(R.drawable.ic_record_u);
                        // The name uses the current pattern's unitCount and the path comes from
                        // patternDir. The timer lasts recordSeconds * 1000 ms (5000 for 5
                        // seconds), starts before the helper, and TypeDispatcher gets code 16.
                        String recordFileName = MainApp.settings.userId + "_" + patternPage.currentPattern.unitCount;
                        String recordFilePath = MiscHelper.appendTwo(new StringBuilder(), patternPage.patternDir, recordFileName);
                        if (patternPage.audioHelper == null)
                            patternPage.audioHelper = SingletonHolder.instance;
                        patternPage.audioHelper.prepare(recordFilePath, new TypeDispatcher(act, recordFilePath, recordFileName, 16));
                        (patternPage.countDownTimer = new MultiModeCountDownTimer(patternPage, patternPage.recordSeconds * 1000)).start();
                        patternPage.audioHelper.start();
                    } else {
                        // A denial resets playCount to 0 before the toast.
                        patternPage.playCount = 0;
                        Toast.makeText(patternPage.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:
                if (requestCode == 9) {
                    int state = permissions.length;
                    PatternFollowClickListener listener = (PatternFollowClickListener) target;
                    patternFollow d = listener.follow;
                    if (state > 0 && permissions[0] == 0) {
                        // Same checks as the other list screens. On this screen audioPlayer is the
                        // field holding the recorder, and currentAudioPath takes the random
                        // pending name.
                        int listCount = d.itemCount;
                        if (listCount > 0) {
                            int curItem = d.currentIndex;
                            if (curItem >= 0 && curItem < listCount) {
                                PatternItemInfo item = (PatternItemInfo) d.items.get(curItem);
                                if (item != null) {
                                    d.recordingState = 1;
                                    d.videoView.pause();
                                    d.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    d.playButton.setTag(1);
                                    if (d.mediaPlayer != null && d.mediaPlayer.isPlaying())
                                        d.mediaPlayer.stop();
                                    if (d.countDownTimer != null) {
                                        d.countDownTimer.cancel();
                                        d.countDownTimer = null;
                                    }
                                    if (d.audioPlayer != null) {
                                        try {
                                            d.audioPlayer.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        d.audioPlayer = null;
                                    }
                                    d.recordText.setText("点击停止");
                                    d.recordIcon.setImageLevel(0);
                                    d.playRecordText.setText("正在录音");
                                    d.playRecordIcon.setImageLevel(0);
                                    d.resetShields();
                                    d.progressText.setText("");
                                    d.updateProgress(d.showDelay, 0);
                                    // The name uses the item's repeatCount, the timer runs for
                                    // showDelay, and MultiTaskHelper gets code 3.
                                    String name = MainApp.settings.userId + "_" + item.repeatCount;
                                    String filePath = MiscHelper.appendTwo(new StringBuilder(), d.audioDir, name);
                                    d.audioPlayer = SingletonHolder.instance;
                                    d.currentAudioPath = AppHelper.randomString(8);
                                    d.audioPlayer.prepare(filePath, new MultiTaskHelper(listener, filePath, item, name, 3));
                                    d.audioPlayer.start();
                                    (d.countDownTimer = new MultiModeCountDownTimer(
                                            d, d.showDelay)).start();
                                } else {
                                    Toast.makeText(d.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(d.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(d.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 9:
                if (requestCode == 9) {
                    int state = permissions.length;
                    TextbookClickHandler handler = (TextbookClickHandler) target;
                    TextbookMain host = handler.host;
                    if (state > 0 && permissions[0] == 0) {
                        // A negative recordSentenceId means no sentence is chosen. A recordSeconds
                        // below 1 ends the call silently, with no toast and no recording.
                        if (host.recordSentenceId < 0)
                            Toast.makeText(host.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                        else if (host.recordSeconds >= 1) {
                            // extraValue is set to 1 before the recorder is prepared with
                            // TypeDispatcher code 20, and playback is stopped only after prepare.
                            host.extraValue = 1;
                            String recordFileName = MainApp.settings.userId + "_" + host.recordSentenceId;
                            String recordFilePath = MiscHelper.appendTwo(
                                    new StringBuilder(), host.audioBaseDir, recordFileName);
                            if (host.loadingTask == null)
                                host.loadingTask = SingletonHolder.instance;
                            host.loadingTask.prepare(recordFilePath, new TypeDispatcher(handler, recordFilePath,
                                    recordFileName, 20));
                            host.stopPlayback();
                            host.recordIcon.setImageLevel(0);
                            host.playRecordIcon.setImageLevel(0);
                            host.positionText.setText("0:00.000");
                            host.progressText.setText("0:00.000");
                            host.seekBar.setProgress(0);
                            int seconds = host.recordSeconds;
                            // seconds - (seconds / 60 * 60) is the remainder after whole minutes,
                            // so 75 seconds show as 1:15.000, and the seek bar's max becomes 75000
                            // to match millisecond progress.
                            String text = String.format(Locale.CHINESE, "%d:%02d.%03d", (seconds / 60), seconds - (seconds / 60 * 60), 0);
                            host.totalTimeText.setText(text);
                            host.seekBar.setMax(host.recordSeconds * 1000);
                            host.seekBar.setProgress(0);
                            host.playButton.setImageResource(R.drawable.ic_pause);
                            // Both the playback timer and any earlier recheck timer are cancelled,
                            // so only the new recordSeconds countdown runs. Recording starts after
                            // that timer.
                            if (host.playbackTimer != null) {
                                host.playbackTimer.cancel();
                                host.playbackTimer = null;
                            }
                            if (host.recheckCountDownTimer != null) {
                                host.recheckCountDownTimer.cancel();
                                host.recheckCountDownTimer = null;
                            }
                            (host.recheckCountDownTimer = new MultiModeCountDownTimer(host, host.recordSeconds * 1000)).start();
                            host.loadingTask.start();
                        }
                    } else {
                        Toast.makeText(host.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Every kind without its own case lands here, so target must be a
                // ControlClickListener for the rhyme screen. The name uses item.startPosition, the
                // timer runs for scoreDelay, and MultiTaskHelper gets code 10.
                if (requestCode == 9) {
                    int state = permissions.length;
                    ControlClickListener act = (ControlClickListener) target;
                    rhymeMain host = act.host;
                    if (state > 0 && permissions[0] == 0) {
                        int listCount = host.itemCount;
                        if (listCount > 0) {
                            int curItem = host.selectedIndex;
                            if (curItem >= 0 && curItem < listCount) {
                                AudioItem item = (AudioItem) host.rhymeItems.get(curItem);
                                if (item != null) {
                                    host.playState = 1;
                                    host.videoView.pause();
                                    host.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    host.playButton.setTag(1);
                                    if (host.audioPlayer != null && host.audioPlayer.isPlaying())
                                        host.audioPlayer.stop();
                                    if (host.playTimer != null) {
                                        host.playTimer.cancel();
                                        host.playTimer = null;
                                    }
                                    if (host.recorder != null) {
                                        try {
                                            host.recorder.stop();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                        host.recorder = null;
                                    }
                                    host.recordText.setText("点击停止");
                                    host.recordIcon.setImageLevel(0);
                                    host.playRecordText.setText("正在录音");
                                    host.playRecordIcon.setImageLevel(0);
                                    host.resetShields();
                                    host.progressText.setText("");
                                    host.updateProgressText(host.scoreDelay, 0);
                                    String recordFileName = MainApp.settings.userId + "_" + item.startPosition;
                                    String recordFilePath = MiscHelper.appendTwo(new StringBuilder(), host.audioTempDir, recordFileName);
                                    host.recorder = SingletonHolder.instance;
                                    host.currentFileName = AppHelper.randomString(8);
                                    host.recorder.prepare(recordFilePath, new MultiTaskHelper(act, recordFilePath, item, recordFileName, 10));
                                    host.recorder.start();
                                    (host.playTimer = new MultiModeCountDownTimer(host, host.scoreDelay)).start();
                                } else {
                                    Toast.makeText(host.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(host.activity, "请点击选择跟读的句子。", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(host.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Ignores kind and acts only when dialogId is 8 and which is 1. target must be a Pair of
     * MediaEntryInfo and selectBook. The entry's width is saved as the current book, all
     * activities are finished, and Advert is launched from the selectBook with hasadv set to 0.
     */
    @Override
    public void onSizeChanged(int which, int dialogId) {
        if (dialogId == 8 && which == 1) {
            MainApp app = MainApp.instance;
            androidx.core.util.Pair<?, ?> holder = (androidx.core.util.Pair<?, ?>) target;
            ReaderCache.saveCurBook(app, ((MediaEntryInfo) holder.first).width);
            MainApp.finishAllActivities();
            Intent intent = new Intent(MainApp.instance, Advert.class);
            intent.putExtra("hasadv", 0);
            ((selectBook) holder.second).startActivity(intent);
        }
    }

    /**
     * Every kind exits the app, and target is not read, so a null target works here.
     */
    @Override
    public void onConfirm() {
        switch (kind) {
            case 20:
                MainApp.exitApp();
                return;
            default:
                MainApp.exitApp();
                return;
        }
    }

    @Override
    public void onBitmapReady(Bitmap b) {
        // Kinds 0, 1 and 17 put the bitmap into a view, kind 1 only while its view still waits
        // for this download. The default ignores the bitmap and only schedules Advert's jump.
        switch (kind) {
            // target is a DeferredAction whose own target is the classMain screen holding
            // slideImageView.
            case 0:
                ((classMain) ((DeferredAction) target).target).slideImageView.setImageBitmap(b);
                break;
            case 1:
                // Identity check against this callback: a recycled holder whose cover tag now
                // points to another callback keeps its image, so a late download cannot overwrite
                // a newer one.
                if (((ItemViewHolder) target).coverImage.getTag() == this) {
                    ((ItemViewHolder) target).coverImage.setImageBitmap(b);
                }
                break;
            case 17:
                ((WordMain) target).wordImage.setImageBitmap(b);
                break;
            // target must be an Advert for every kind without its own case.
            default: {
                ((Advert) target).scheduleJump();
                break;
            }
        }
    }

    /**
     * Ignores kind: target must be a WordRead, and nothing happens once its activity is finishing
     * or destroyed. Code 0 treats score as a decimal string and compares ten times it with the
     * stored best in currentWord.lineIndex. On improvement it stores that value and stars, submits
     * when the unit id is not negative, and refreshes scores. Any other code hides the shields but
     * still shows the score text and comment.
     */
    @Override
    public void showScore(int code, String score, int stars, String comment, String extra) {
        WordRead i = (WordRead) target;
        if (!i.activity.isFinishing() && !i.destroyed) {
            if (code == 0) {
                // Double.parseDouble throws NumberFormatException for a score that is not a
                // number; for example, "8.5" gives 85.0, which beats a stored 72 and is saved as
                // 85.
                double newScore = Double.parseDouble(score) * 10.0;
                ReadingState word = i.currentWord;
                if (newScore > word.lineIndex) {
                    word.lineIndex = (int) (Double.parseDouble(score) * 10.0);
                    i.currentWord.charIndex = stars;
                    if (i.unitInfo._id >= 0) {
                        String q_count = String.valueOf(i.unitInfo.m_questionCount);
                        String index = String.valueOf(i.currentWord.pageIndex);
                        // relatedCount is the entry count plus 2, so 3 entries send 5; every value
                        // goes to submitWord as a string.
                        String relatedCount = String.valueOf(i.currentWord.entries.size() + 2);
                        String lineIndex = String.valueOf(i.currentWord.lineIndex);
                        String wordCount = String.valueOf(i.currentWord.wordCount);
                        String readCount = String.valueOf(i.currentWord.endPos);
                        String wordGroupCount = String.valueOf(i.currentWord.unitIndex);
                        new NetworkTask(i.activity).submitWord(String.valueOf(111), q_count,
                                index, relatedCount, lineIndex, wordCount, readCount, wordGroupCount);
                    }

                    i.updateScores();
                }

                DecimalFormat df = new DecimalFormat("0.0");
                // The stored best is divided back by 10 and formatted to one decimal, so 85 shows
                // as 8.5. This runs even when the new score did not beat the best.
                String perStr = df.format(i.currentWord.lineIndex / 10.0F);
                String bestScore = MiscHelper.concatPair("本人最高得分：", perStr);
                i.hisScoreText.setText(bestScore);
                i.hisScoreLayout.setVisibility(View.VISIBLE);
                // Stars fill the five shields in order. With 3 stars, shields 1 to 3 get
                // ic_shield_full_d and 4 and 5 get ic_shield_full_u; 0 or fewer leaves all five
                // unfilled, and more than 5 fills all.
                if (stars >= 1)
                    i.shield1Image.setImageResource(R.drawable.ic_shield_full_d);
                else
                    i.shield1Image.setImageResource(R.drawable.ic_shield_full_u);
                if (stars >= 2)
                    i.shield2Image.setImageResource(R.drawable.ic_shield_full_d);
                else
                    i.shield2Image.setImageResource(R.drawable.ic_shield_full_u);
                if (stars >= 3)
                    i.shield3Image.setImageResource(R.drawable.ic_shield_full_d);
                else
                    i.shield3Image.setImageResource(R.drawable.ic_shield_full_u);
                if (stars >= 4)
                    i.shield4Image.setImageResource(R.drawable.ic_shield_full_d);
                else
                    i.shield4Image.setImageResource(R.drawable.ic_shield_full_u);
                if (stars >= 5)
                    i.shield5Image.setImageResource(R.drawable.ic_shield_full_d);
                else
                    i.shield5Image.setImageResource(R.drawable.ic_shield_full_u);
                i.shieldLayout.setVisibility(View.VISIBLE);
            } else {
                // A non-zero code hides the shield row but leaves the best-score line as it was.
                i.shieldLayout.setVisibility(View.INVISIBLE);
            }

            i.scoreLayout.setVisibility(View.VISIBLE);
            String scoreText = "得分：".concat(score);
            i.scoreText.setText(scoreText);
            i.commentText.setText(comment);
            // flagPending is set after every shown result. When pendingFlag is also set, the
            // record button returns to its idle hint naming textLength seconds, and audio0Image is
            // lit through LightImageView.
            i.flagPending = true;
            if (i.pendingFlag) {
                String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", i.textLength);
                i.recordText.setText(hint);
                i.recordImage.setImageResource(R.drawable.ic_record);
                i.LightImageView(i.audio0Image);
            }
        }
    }

    /**
     * Follows the pattern of applyPlaybackSettings for four screens chosen by kind: 2
     * patternFollow, 6 songMain, 14 videoMain and any other kind rhymeMain. Each is reached
     * through a ClickDispatcher whose payload is the settings Button. The icon is reset in every
     * branch. A non-zero innerCode copies the two flags and currentItem into the screen and, when
     * textMode differs, writes it into every item and refreshes the adapter.
     */
    public void applyGroupSettings(int innerCode, int textMode, boolean isPronuChecked, boolean isProgressChecked, int currentItem) {
        switch (kind) {
            case 2: {
                ClickDispatcher ctrl = (ClickDispatcher) target;
                patternFollow popup = (patternFollow) ctrl.target;
                Drawable originalDrawable = popup.getResources().getDrawable(R.drawable.ic_settings_gray);
                ((Button) ctrl.payload).setCompoundDrawablesWithIntrinsicBounds(null, originalDrawable, null, null);
                if (innerCode != 0) {
                    popup.originalSound = isPronuChecked;
                    popup.completeMode = currentItem;
                    popup.isAudioPlaying = isProgressChecked;
                    if (textMode != popup.showTextMode) {
                        popup.showTextMode = textMode;
                        // The loop runs to itemCount rather than the list size, so itemCount must
                        // not exceed items.size() or get throws IndexOutOfBoundsException.
                        for (int i2 = 0; i2 < popup.itemCount; i2++) {
                            ((PatternItemInfo) popup.items.get(i2)).type = popup.showTextMode;
                        }
                        popup.listAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 6: {
                ClickDispatcher ctrl2 = (ClickDispatcher) target;
                songMain act2 = (songMain) ctrl2.target;
                Drawable originalDrawable2 = act2.getResources().getDrawable(R.drawable.ic_settings_gray);
                ((Button) ctrl2.payload).setCompoundDrawablesWithIntrinsicBounds(null, originalDrawable2, null, null);
                if (innerCode != 0) {
                    act2.useOriginalSound = isPronuChecked;
                    act2.onCompleteMode = currentItem;
                    act2.readTextContinue = isProgressChecked;
                    if (textMode != act2.videoShowTextMode) {
                        act2.videoShowTextMode = textMode;
                        // songCount bounds this loop in the same way, and must not exceed
                        // songItems.size().
                        for (int i3 = 0; i3 < act2.songCount; i3++) {
                            ((RevealInfo) act2.songItems.get(i3)).mediaType = act2.videoShowTextMode;
                        }
                        act2.songAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 14: {
                ClickDispatcher ctrl3 = (ClickDispatcher) target;
                videoMain act3 = (videoMain) ctrl3.target;
                Drawable originalDrawable3 = act3.getResources().getDrawable(R.drawable.ic_settings_gray);
                ((Button) ctrl3.payload).setCompoundDrawablesWithIntrinsicBounds(null, originalDrawable3, null, null);
                if (innerCode != 0) {
                    act3.originalSound = isPronuChecked;
                    act3.completeMode = currentItem;
                    act3.readTextContinue = isProgressChecked;
                    if (textMode != act3.textMode) {
                        act3.textMode = textMode;
                        for (int i4 = 0; i4 < act3.lineCount; i4++) {
                            ((LocationItem) act3.lineList.get(i4)).level = act3.textMode;
                        }
                        act3.lineAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            default: {
                ClickDispatcher ctrl0 = (ClickDispatcher) target;
                rhymeMain act0 = (rhymeMain) ctrl0.target;
                Drawable icon0 = act0.getResources().getDrawable(R.drawable.ic_settings_gray);
                ((Button) ctrl0.payload).setCompoundDrawablesWithIntrinsicBounds(null, icon0, null, null);
                if (innerCode != 0) {
                    act0.originalSoundOn = isPronuChecked;
                    act0.onCompleteMode = currentItem;
                    act0.readTextContinue = isProgressChecked;
                    if (textMode != act0.textMode) {
                        act0.textMode = textMode;
                        for (int i = 0; i < act0.itemCount; i++) {
                            ((AudioItem) act0.rhymeItems.get(i)).length = act0.textMode;
                        }
                        act0.rhymeAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }

    /**
     * Ignores kind: target must be a WXPayEntryActivity, whose return is scheduled 1000 ms later.
     */
    @Override
    public void onComplete() {
        ((WXPayEntryActivity) target).scheduleReturn(1000);
    }

    /**
     * Each kind counts one finished download on its screen, sets the progress bar to the new
     * count, and dismisses the loading popup once the count reaches that screen's total. The kinds
     * are 10 DtTextOnline, 11 DtTextPaper, 12 DtWordOnline, 13 DtWordPaper, and any other kind
     * WordList.
     */
    @Override
    public void onResult(String fileAbsolutePath) {
        switch (kind) {
            case 10: {
                DtTextOnline text = (DtTextOnline) target;
                // Pre-increment, so the bar includes this file. With pendingCount 4, the fourth
                // call sets progress 4 and dismisses the popup; any later call only moves the bar,
                // because the popup is already null.
                int done = ++text.finishedCount;
                text.progressBar.setProgress(done);
                if (text.finishedCount >= text.pendingCount) {
                    if (text.loadingPopup != null) {
                        text.loadingPopup.dismiss();
                        text.loadingPopup = null;
                    }
                }
                break;
            }
            case 11: {
                DtTextPaper paper = (DtTextPaper) target;
                int done = ++paper.loadedCount;
                paper.progressBar.setProgress(done);
                if (paper.loadedCount >= paper.pendingCount) {
                    if (paper.loadingPopup != null) {
                        paper.loadingPopup.dismiss();
                        paper.loadingPopup = null;
                    }
                }
                break;
            }
            case 12: {
                DtWordOnline dtWordOnline = (DtWordOnline) target;
                // On this screen currentIndex serves as the finished-download counter and is
                // compared against pendingDownloads.
                int done = ++dtWordOnline.currentIndex;
                dtWordOnline.progressBar.setProgress(done);
                if (dtWordOnline.currentIndex >= dtWordOnline.pendingDownloads) {
                    if (dtWordOnline.loadingPopup != null) {
                        dtWordOnline.loadingPopup.dismiss();
                        dtWordOnline.loadingPopup = null;
                    }
                }
                break;
            }
            case 13: {
                DtWordPaper dtWordPaper = (DtWordPaper) target;
                int done = ++dtWordPaper.loadedCount;
                dtWordPaper.loadingBar.setProgress(done);
                if (dtWordPaper.loadedCount >= dtWordPaper.loadTotal) {
                    if (dtWordPaper.loadingPopup != null) {
                        dtWordPaper.loadingPopup.dismiss();
                        dtWordPaper.loadingPopup = null;
                    }
                }
                break;
            }
            default: {
                WordList activity = (WordList) target;
                int done = ++activity.completedTasks;
                activity.progressBar.setProgress(done);
                // The word list is refreshed only together with the dismissal, so it is redrawn
                // once, when the popup was still showing.
                if (activity.completedTasks >= activity.totalTasks) {
                    if (activity.loadingPopup != null) {
                        activity.loadingPopup.dismiss();
                        activity.loadingPopup = null;
                        activity.wordAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Ignores kind: target must be a WXPayEntryActivity whatever the instance was built for.
     */
    @Override
    public void onProgress(int innerCode) {
        WXPayEntryActivity activity = (WXPayEntryActivity) target;
        // Result 1 saves the flag as 1 and opens the app market. Any other result only
        // schedules the return after 1000 ms.
        switch (innerCode) {
            case 1:
                AppHelper.saveAdvertFlag(activity, 1);
                AppHelper.openAppMarket(activity);
                break;
            default: {
                activity.scheduleReturn(1000);
                break;
            }
        }
    }

    // Kind 24: the HttpDownloadFetcher of a FileDownloader hands its file to installApk, and a
    // failed download is reported as a missing file.
    @Override
    public void onFileReady(File file) {
        installApk(file);
    }

    /**
     * Forwards only the percent to the FileDownloader's own listener, dropping the byte counts;
     * nothing happens when that listener is null.
     */
    @Override
    public void onProgress(int percent, long current, long max) {
        ProgressListener listener = ((FileDownloader) target).listener;
        if (listener != null) {
            listener.onProgress(percent);
        }
    }

    /**
     * The error code itself is discarded. installApk(null) clears the downloading flag and, if a
     * listener is set, posts ProgressUpdater code 3.
     */
    @Override
    public void onError(int code) {
        installApk(null);
    }

    // Opens the downloaded APK with the system installer and reports progress to the download listener.
    public void installApk(File file) {
        FileDownloader task = (FileDownloader) target;
        // Cleared first, so every outcome (installer launched, launch failed or file missing)
        // leaves the downloader marked as not downloading.
        task.downloading = false;
        if (file != null && file.exists()) {
            if (task.listener != null) {
                // Two updates are posted to the main thread, code 0 then code 1, and only when a
                // listener exists.
                FileDownloader.runOnMainThread(new ProgressUpdater(this, 0));
                FileDownloader.runOnMainThread(new ProgressUpdater(this, 1));
            }
            Context context = task.context;
            // The authority is the package name plus .fileprovider and has to match the
            // FileProvider declared for this app. getUriForFile throws IllegalArgumentException
            // when the file lies outside the provider's configured paths.
            String authority = context.getPackageName() + ".fileprovider";
            try {
                Uri uri = FileProvider.getUriForFile(context, authority, file);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the package installer open the content URI this intent
                // carries.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                Log.e("installApk", "安装失败", e);
                FileDownloader.runOnMainThread(new ProgressUpdater(this, e));
                return;
            }
        }
        // Reached for a null or missing file; code 3 is posted only when a listener exists.
        if (task.listener != null) {
            FileDownloader.runOnMainThread(new ProgressUpdater(this, 3));
        }
    }

    /**
     * Sets both fields at once, so callbacks that cast target can fire as soon as the object is
     * handed out.
     */
    public MultiCallback(int v, Object o) {
        kind = v;
        target = o;
    }
}
