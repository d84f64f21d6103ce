/*
 * Defers one of many small actions as a Runnable, picked by an int kind and run against two
 * untyped objects, target and payload, that each branch casts to the types it needs. Most branches
 * replay a recorded audio file through the media player of a page reached through a click
 * listener: they set a play state, reset the player, load the path, and either start it or roll
 * the state back on IOException. Other branches hand SDK pay, auth or report results to handlers,
 * build a QR drawable, forward callbacks, or stop an activity through reflection. The object
 * stores no state of its own beyond its three final fields.
 */
package app.util;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import dorlafen.AudioItem;
import autocomplete.PopupHolder;
import autocomplete.PopupListener;
import bridge.BridgeContext;
import cache.CacheEntry;
import app.callback.CallbackHolder;
import app.click.TypeDispatcher;
import app.focus.ActivityErrorHandler;
import app.focus.AppHelper;
import app.focus.FocusHelper;
import download.AudioDownloadCallback;
import feature.FeatureConfig;
import logging.Logger;
import app.support.MultiTaskHelper;
import app.quaterio.IgnoreValueCallback;
import app.quaterio.NetworkAvailableCallback;
import qr.QrImages;
import recreate.LifecycleCallbacks;
import recreate.Recreator;
import store.RecordStore;

import androidx.core.provider.FontsContractCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.common.BitMatrix;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.aliapi.Alifind;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.ItemHolder;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.countdown.AudioClickListener;
import com.cysaren.xxword.columns.diandu.PlaybackClickListener;
import com.cysaren.xxword.columns.diandu2.ClickHandler2;
import com.cysaren.xxword.columns.exercise.ConfirmDialog;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.goBuy;
import com.cysaren.xxword.columns.pattern.PatternClickHandler;
import com.cysaren.xxword.columns.pattern.PatternFollowClickListener;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.SongMainClickListener;
import com.cysaren.xxword.columns.textbook.TextbookClickHandler;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.VideoControlClickListener;
import com.cysaren.xxword.columns.word.WordReadClickListener;
import com.cysaren.xxword.utilitis.PostLayoutTask;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

// Runs one of several deferred UI and SDK actions, selected by kind.
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run(); values 0 to 28 have their own cases and any other value takes
     * the default branch.
     */
    public final int kind;
    /**
     * Receiver or first operand of the action; its type depends on kind, and a mismatch throws
     * ClassCastException when run() casts it.
     */
    public final Object target;
    /**
     * Second operand, such as a file path, callback, message string or view, also cast according
     * to kind.
     */
    public final Object payload;

    /**
     * Argument order is target, payload, kind; the four-argument overload below takes payload
     * first.
     */
    public TaskRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Arrow-form cases never fall through, so the default branch, though written first, runs
        // only for a kind that matches no case.
        switch (kind) {

            default -> {
                // Here payload is a permission name and target a Context.
                String permission = (String) payload;
                Context context = (Context) target;
                // Continues only when no permission was given or it is already granted; a refused
                // permission ends run() with nothing done.
                if (TextUtils.isEmpty(permission) || ActivityErrorHandler.isGranted(context, permission)) {
                    // Checks the first cached record value up to four times; stops as soon as it is missing or refused.
                    for (int i = 0; i < 4; i++) {
                        String value = null;

                        // Holding the RecordStore class lock keeps the peek from overlapping other
                        // code that synchronizes on that lock.
                        synchronized (RecordStore.class) {
                            Logger.info("RecordPref", "stat peek");
                            CacheEntry cache;

                            // A null context or an empty cache leaves value null, which makes the
                            // check below return.
                            if (context != null
                                    && !(cache = RecordStore.getCache(context)).entries.isEmpty())
                                try {
                                    // Reads only the first entry in the map's iteration order; any
                                    // exception while reading is logged and counts as missing.
                                    value = cache.entries.entrySet().iterator().next().getValue();
                                } catch (Throwable e) {
                                    Logger.error(e);
                                    value = null;
                                }
                        }

                        // Resets context to target on every pass, so each check uses the same
                        // context.
                        context = (Context) target;

                        // The if branch is empty, so a present and granted value just starts the
                        // next pass; after four such passes the loop ends and run() returns.
                        if (!TextUtils.isEmpty(value) && ActivityErrorHandler.isGranted(context, value)) {
                        } else
                            return;
                    }
                }
            }
            case 0 -> {
                // Acts only when the fragment's bridge is not ready; a ready bridge leaves this
                // branch with nothing done.
                BaseFragment fragment = ((BaseFragment) target);
                BridgeContext bridge;
                if ((bridge = fragment.bridge).ready) {
                } else {
                    // Logs the not-created case, then, only when the feature flag is on, marks the
                    // fallback as shown and passes the loaded token to the listener held in
                    // payload.
                    FocusHelper.logWarn(bridge, "biz", "ErrActNotCreated", "");
                    if (FeatureConfig.getInstance().enabled) {
                        fragment.bridge.fallbackShown = true;
                        String token = RecordStore.loadToken();
                        ((RecordListener) payload).onResult(token);
                    }
                }
            }
            case 1 -> {
                // Target is the condition another thread may wait on, and payload is the work to
                // run.
                ConditionVariable condition = ((ConditionVariable) target);
                try {
                    ((Runnable) payload).run();
                } finally {
                    // Opening in finally releases a waiting thread even when the work throws; the
                    // exception still propagates out of run().
                    condition.open();
                }
            }
            case 2 -> {
                ItemHolder holder = ((ItemHolder) payload);
                {
                    // Payload is the row holder and target the adapter, whose owner must be an
                    // AppMarket fragment for the cast to succeed.
                    holder.titleView.setText("扫码下载（点击放大）");
                    // Side length in pixels is the title width minus 24 dp; e.g. a 600 px wide
                    // title at density 2 gives 600 − 48 = 552, so the code is 552 × 552.
                    int size = holder.titleView.getWidth() - AppHelper.dpToPx(MainApp.instance, 24.0f);
                    Fragment market = (AppMarket) ((MultiTypeAdapter) target).owner;
                    Bitmap logo = BitmapFactory.decodeResource(market.getResources(), R.drawable.logo_bar);
                    Bitmap qrBitmap = null;
                    try {
                        EnumMap hints = QrImages.hints;
                        // Encodes the fixed link into a size × size matrix using the shared hint
                        // map.
                        BitMatrix code = new AudioDownloadCallback(14).encode("https://app.qrlink.example/Ufiles/wxlink?appid=YOUR_APP_ID&source=YOUR_APP_ID",
                                size, size, hints);
                        int[] pixels = new int[size * size];
                        // Fills the pixel array row by row: i is the row (y) and j the column (x),
                        // so code.get(j, i) maps to index i*size + j, e.g. row 2, column 5 of a
                        // 552-wide code lands at 1109.
                        for (int i = 0; i < size; i++) {
                            for (int j = 0; j < size; j++) {
                                if (code.get(j, i))
                                    pixels[i * size + j] = 0xFF000000;
                                else
                                    pixels[i * size + j] = 0xFFFFFFFF;
                            }
                        }
                        // ARGB_8888 matches the opaque black and white ARGB ints written above.
                        Bitmap plain = Bitmap.createBitmap(size, size,
                                Bitmap.Config.ARGB_8888);
                        plain.setPixels(pixels, 0, size, 0, 0, size, size);
                        // Draws the decoded logo over the plain code to give the final bitmap.
                        qrBitmap = AppHelper.overlayLogo(plain, logo);
                    } catch (Exception e) {
                        // Any exception from encoding or drawing is printed, and qrBitmap stays
                        // null when the drawable below is built.
                        e.printStackTrace();
                    }
                    // The bounds must be set because setCompoundDrawables uses a drawable's
                    // existing bounds, and this one is sized to match the code.
                    Drawable drawable = new BitmapDrawable(market.getResources(), qrBitmap);
                    drawable.setBounds(0, 0, size, size);
                    holder.titleView.setCompoundDrawables(null, null, null, drawable);
                    // Tapping the title hands this runnable and the drawable to a ClickDispatcher
                    // of kind 0.
                    holder.titleView.setOnClickListener(new ClickDispatcher(this, drawable, 0));
                }
            }
            case 3 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                // Skips playback while the activity is finishing or the owner reports busy.
                if (!((AudioClickListener) dispatcher.listener).owner.activity.isFinishing()
                        && !((AudioClickListener) dispatcher.listener).owner.busy) {
                    ((AudioClickListener) dispatcher.listener).owner.recordState = 3;
                    ((AudioClickListener) dispatcher.listener).owner.recordText.setText("正在播放您的录音。");
                    // Stops any current playback before reset so the recording replaces it.
                    if (((AudioClickListener) dispatcher.listener).owner.player.isPlaying()) {
                        ((AudioClickListener) dispatcher.listener).owner.player.stop();
                    }
                    ((AudioClickListener) dispatcher.listener).owner.player.reset();
                    // An IOException from setDataSource or prepare is printed and ends the play.
                    try {
                        ((AudioClickListener) dispatcher.listener).owner.player.setDataSource(((String) payload));
                        ((AudioClickListener) dispatcher.listener).owner.player.prepare();
                    } catch (IOException e) {
                        // Failure puts recordState back to 0, so the owner does not stay in the
                        // playing state 3.
                        e.printStackTrace();
                        ((AudioClickListener) dispatcher.listener).owner.recordState = 0;
                        return;
                    }
                    // Right after prepare() the player is not playing, so this start normally
                    // runs; lastClickedId records which control started it.
                    if (!((AudioClickListener) dispatcher.listener).owner.player.isPlaying()) {
                        ((AudioClickListener) dispatcher.listener).owner.lastClickedId = R.id.tvPlayrecordText;
                        ((AudioClickListener) dispatcher.listener).owner.player.start();
                    }
                }
            }
            case 4 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                {
                    // Runs only while the controller's dialog exists and has a window, so a
                    // dismissed dialog is left alone.
                    Dialog dialog = ((PlaybackClickListener) dispatcher.listener).controller.dialog;
                    if (dialog != null && dialog.getWindow() != null) {
                        // The stop icon and status text are set first; the score spinner and
                        // waiting text show only when showScore is true.
                        try {
                            ((PlaybackClickListener) dispatcher.listener).controller.stopButton.setImageResource(R.drawable.ic_stop);
                            if (((PlaybackClickListener) dispatcher.listener).controller.showScore) {
                                ((PlaybackClickListener) dispatcher.listener).controller.scoreProgress.setVisibility(View.VISIBLE);
                                ((PlaybackClickListener) dispatcher.listener).controller.scoreText.setText("正在评分，请稍候");
                            }
                            ((PlaybackClickListener) dispatcher.listener).controller.recordText.setText("正在播放您的录音。");
                            ((PlaybackClickListener) dispatcher.listener).controller.wordIndex = 3;
                            ((PlaybackClickListener) dispatcher.listener).controller.tipPlayer.reset();
                            ((PlaybackClickListener) dispatcher.listener).controller.tipPlayer.setDataSource(((String) payload));
                            ((PlaybackClickListener) dispatcher.listener).controller.tipPlayer.prepare();
                            ((PlaybackClickListener) dispatcher.listener).controller.tipPlayer.start();
                        } catch (IOException e) {
                            // On failure the UI keeps the playing state (wordIndex 3 and the stop
                            // icon); unlike the page branches, nothing is rolled back.
                            e.printStackTrace();
                        }
                    }
                }
            }
            case 5 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                {
                    // Same flow as kind 4 for the second reading controller, with the score UI
                    // gated by the current item's selection flag.
                    Dialog dialog = ((ClickHandler2) dispatcher.listener).owner.dialog;

                    if (dialog != null && dialog.getWindow() != null) {
                        try {
                            ((ClickHandler2) dispatcher.listener).owner.stopButton.setImageResource(R.drawable.ic_stop);
                            if (((ClickHandler2) dispatcher.listener).owner.item.isSelected) {
                                ((ClickHandler2) dispatcher.listener).owner.scoreProgress.setVisibility(View.VISIBLE);
                                ((ClickHandler2) dispatcher.listener).owner.scoreText.setText("正在评分，请稍候");
                            }
                            ((ClickHandler2) dispatcher.listener).owner.recordText.setText("正在播放您的录音。");
                            ((ClickHandler2) dispatcher.listener).owner.state = 3;
                            ((ClickHandler2) dispatcher.listener).owner.recordPlayer.reset();
                            ((ClickHandler2) dispatcher.listener).owner.recordPlayer.setDataSource(((String) payload));
                            ((ClickHandler2) dispatcher.listener).owner.recordPlayer.prepare();
                            ((ClickHandler2) dispatcher.listener).owner.recordPlayer.start();
                        } catch (IOException e) {
                            // As in kind 4, a load failure is only printed and the state stays 3.
                            e.printStackTrace();
                        }
                    }
                }
            }
            case 6 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                // Skips when the page's activity is finishing or the page is marked destroyed.
                if (!((ConfirmDialog) dispatcher.listener).page.activity.isFinishing()
                        && !((ConfirmDialog) dispatcher.listener).page.destroyed) {
                    ((ConfirmDialog) dispatcher.listener).page.scoreLayout.setVisibility(View.VISIBLE);
                    ((ConfirmDialog) dispatcher.listener).page.scoreProgress.setVisibility(View.VISIBLE);
                    ((ConfirmDialog) dispatcher.listener).page.commentText.setVisibility(View.INVISIBLE);
                    ((ConfirmDialog) dispatcher.listener).page.scoreText.setText("正在评分，请稍候...");
                    ((ConfirmDialog) dispatcher.listener).page.playState = 3;
                    ((ConfirmDialog) dispatcher.listener).page.recordText.setText("正在播放您的录音。");
                    // Shows the score area with a spinner and waiting text and hides the comment
                    // text, then stops any playback before reset.
                    if (((ConfirmDialog) dispatcher.listener).page.mediaPlayer.isPlaying()) {
                        ((ConfirmDialog) dispatcher.listener).page.mediaPlayer.stop();
                    }
                    ((ConfirmDialog) dispatcher.listener).page.mediaPlayer.reset();
                    try {
                        ((ConfirmDialog) dispatcher.listener).page.mediaPlayer.setDataSource(((String) payload));
                        ((ConfirmDialog) dispatcher.listener).page.mediaPlayer.prepare();
                    } catch (IOException e) {
                        // Loading failed: playState returns to 0 and the score UI stays as set
                        // above.
                        e.printStackTrace();
                        ((ConfirmDialog) dispatcher.listener).page.playState = 0;
                        return;
                    }
                    // currentIndex records the record-text control as the source of this playback
                    // before starting.
                    if (!((ConfirmDialog) dispatcher.listener).page.mediaPlayer.isPlaying()) {
                        ((ConfirmDialog) dispatcher.listener).page.currentIndex = R.id.tvPlayrecordText;
                        ((ConfirmDialog) dispatcher.listener).page.mediaPlayer.start();
                    }
                }
            }
            case 7 -> {
                goBuy buy = ((goBuy) target);
                {
                    // payV2 waits for the pay flow and returns its result map, which is handed on
                    // as a message instead of being used here.
                    PayTask task = new PayTask(buy.activity);
                    Map<String, String> result = task.payV2((String) payload, true);
                    Message msg = new Message();
                    // what = 1 tags the message as a pay result for the handler held in
                    // buy.dialog.
                    msg.what = 1;
                    msg.obj = result;
                    buy.dialog.sendMessage(msg);
                }
            }
            case 8 -> {
                MultiTaskHelper helper = ((MultiTaskHelper) target);
                // Skipped once follow is finished. Score progress appears only for a sequence
                // above zero. A failed load returns; otherwise start() and the "tap to stop" label
                // follow.
                if (!((PatternFollowClickListener) helper.owner).follow.destroyed) {
                    ((PatternFollowClickListener) helper.owner).follow.recordingState = 3;
                    // The sequence of the secondary item decides whether the score spinner is
                    // shown: 0 or below hides nothing new.
                    int pos = ((PatternItemInfo) helper.secondary).sequence;
                    if (pos > 0) {
                        ((PatternFollowClickListener) helper.owner).follow.scoreProgress.setVisibility(View.VISIBLE);
                        ((PatternFollowClickListener) helper.owner).follow.scoreText.setText("");
                    }
                    ((PatternFollowClickListener) helper.owner).follow.mediaPlayer.reset();
                    try {
                        ((PatternFollowClickListener) helper.owner).follow.mediaPlayer.setDataSource(((String) payload));
                        ((PatternFollowClickListener) helper.owner).follow.mediaPlayer.prepare();
                    } catch (IOException e) {
                        // Failure resets recordingState to 0 and skips the start and label changes
                        // below.
                        e.printStackTrace();
                        ((PatternFollowClickListener) helper.owner).follow.recordingState = 0;
                        return;
                    }
                    ((PatternFollowClickListener) helper.owner).follow.mediaPlayer.start();
                    ((PatternFollowClickListener) helper.owner).follow.playRecordText.setText("点击停止");
                    ((PatternFollowClickListener) helper.owner).follow.playRecordIcon.setImageLevel(0);
                }

            }
            case 9 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                if (!((PatternClickHandler) dispatcher.listener).main.activity.isFinishing()
                        && !((PatternClickHandler) dispatcher.listener).main.destroyed) {
                    ((PatternClickHandler) dispatcher.listener).main.playCount = 3;
                    ((PatternClickHandler) dispatcher.listener).main.recordTextView.setText("正在播放您的录音。");
                    if (((PatternClickHandler) dispatcher.listener).main.player.isPlaying()) {
                        ((PatternClickHandler) dispatcher.listener).main.player.stop();
                    }
                    ((PatternClickHandler) dispatcher.listener).main.player.reset();
                    try {
                        ((PatternClickHandler) dispatcher.listener).main.player.setDataSource(((String) payload));
                        ((PatternClickHandler) dispatcher.listener).main.player.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ((PatternClickHandler) dispatcher.listener).main.playCount = 0;
                        return;
                    }
                    if (!((PatternClickHandler) dispatcher.listener).main.player.isPlaying()) {
                        ((PatternClickHandler) dispatcher.listener).main.playState = R.id.rlPlayRecord;
                        ((PatternClickHandler) dispatcher.listener).main.player.start();
                    }
                }
            }
            case 10 -> {
                MultiTaskHelper helper = ((MultiTaskHelper) target);
                // Same flow as kind 8 for the song page, gated on partNumber > 0 and on the owner
                // not being destroyed.
                if (!((SongMainClickListener) helper.owner).owner.destroyed) {
                    ((SongMainClickListener) helper.owner).owner.playState = 3;
                    int partNumber = ((RevealInfo) helper.secondary).partNumber;

                    if (partNumber > 0) {
                        ((SongMainClickListener) helper.owner).owner.progressBar.setVisibility(View.VISIBLE);
                        ((SongMainClickListener) helper.owner).owner.scoreText.setText("");
                    }
                    ((SongMainClickListener) helper.owner).owner.mediaPlayer.reset();
                    try {
                        ((SongMainClickListener) helper.owner).owner.mediaPlayer.setDataSource(((String) payload));
                        ((SongMainClickListener) helper.owner).owner.mediaPlayer.prepare();
                    } catch (IOException e) {
                        // Restores playState 0 so the page leaves its playing state.
                        e.printStackTrace();
                        ((SongMainClickListener) helper.owner).owner.playState = 0;
                        return;
                    }
                    ((SongMainClickListener) helper.owner).owner.mediaPlayer.start();
                    ((SongMainClickListener) helper.owner).owner.playRecordText.setText("点击停止");
                    ((SongMainClickListener) helper.owner).owner.playRecordImage.setImageLevel(0);
                }

            }
            case 11 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                {
                    // Skips a destroyed host; otherwise marks the main audio as not playing and
                    // sets extraValue to 3 for recording playback.
                    if (!((TextbookClickHandler) dispatcher.listener).host.destroyed) {
                        ((TextbookClickHandler) dispatcher.listener).host.audioPlaying = false;
                        ((TextbookClickHandler) dispatcher.listener).host.extraValue = 3;
                        if (((TextbookClickHandler) dispatcher.listener).host.hasScore) {
                            ((TextbookClickHandler) dispatcher.listener).host.playbackProgressBar.setVisibility(View.VISIBLE);
                            ((TextbookClickHandler) dispatcher.listener).host.scoreText.setText("");
                        }
                        // The same player serves the lesson audio, so that audio is paused and its
                        // play button reset before the player is reused.
                        if (((TextbookClickHandler) dispatcher.listener).host.mediaPlayer.isPlaying()) {
                            ((TextbookClickHandler) dispatcher.listener).host.mediaPlayer.pause();
                            ((TextbookClickHandler) dispatcher.listener).host.playButton.setImageResource(
                                    R.drawable.ic_bottom_play);
                        }
                        ((TextbookClickHandler) dispatcher.listener).host.mediaPlayer.reset();
                        try {
                            ((TextbookClickHandler) dispatcher.listener).host.lastAudioPath = ((String) payload);
                            ((TextbookClickHandler) dispatcher.listener).host.mediaPlayer.setDataSource(((String) payload));
                            ((TextbookClickHandler) dispatcher.listener).host.mediaPlayer.prepare();
                        } catch (IOException e) {
                            // On failure extraValue drops to 0 only when spareFlag is set, and
                            // startPlayback is skipped.
                            e.printStackTrace();
                            // Ends the playback as its end does; the file is loaded again next time.
                            ((TextbookClickHandler) dispatcher.listener).host.lastAudioPath = null;
                            ((TextbookClickHandler) dispatcher.listener).host.extraFlag = true;
                            if (((TextbookClickHandler) dispatcher.listener).host.spareFlag) {
                                ((TextbookClickHandler) dispatcher.listener).host.extraValue = 0;
                            }
                            return;
                        }
                        // A range of 0.0 to 0.0 is passed to setupPlayRange, and the duration it
                        // returns drives startPlayback.
                        long duration = ((TextbookClickHandler) dispatcher.listener).host.setupPlayRange(0.0D, 0.0D);
                        ((TextbookClickHandler) dispatcher.listener).host.startPlayback(duration);
                        ((TextbookClickHandler) dispatcher.listener).host.currentAudioIndicator = ((TextbookClickHandler) dispatcher.listener).host.playRecordIcon;
                        ((TextbookClickHandler) dispatcher.listener).host.currentAudioIndicator.setImageLevel(0);

                    }
                }
            }
            case 12 -> {
                MultiTaskHelper helper = ((MultiTaskHelper) target);
                {
                    ((VideoControlClickListener) helper.owner).main.playState = 3;
                    // Unlike the other page branches there is no destroyed check here; the spinner
                    // shows only for a position above 0.
                    int position = ((LocationItem) helper.secondary).position;
                    if (position > 0) {
                        ((VideoControlClickListener) helper.owner).main.scoreProgress.setVisibility(View.VISIBLE);
                        ((VideoControlClickListener) helper.owner).main.scoreText.setText("");
                    }
                    ((VideoControlClickListener) helper.owner).main.mediaPlayer.reset();
                    try {
                        ((VideoControlClickListener) helper.owner).main.mediaPlayer.setDataSource(((String) payload));
                        ((VideoControlClickListener) helper.owner).main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        // Restores playState 0 and leaves the label and icon unchanged.
                        e.printStackTrace();
                        ((VideoControlClickListener) helper.owner).main.playState = 0;
                        return;
                    }
                    ((VideoControlClickListener) helper.owner).main.mediaPlayer.start();
                    ((VideoControlClickListener) helper.owner).main.playRecordText.setText("点击停止");
                    ((VideoControlClickListener) helper.owner).main.playRecordIcon.setImageLevel(0);
                }
            }
            case 13 -> {
                TypeDispatcher dispatcher = ((TypeDispatcher) target);
                if (!((WordReadClickListener) dispatcher.listener).read.activity.isFinishing()
                        && !((WordReadClickListener) dispatcher.listener).read.destroyed) {
                    ((WordReadClickListener) dispatcher.listener).read.playStage = 3;
                    ((WordReadClickListener) dispatcher.listener).read.recordText.setText("正在播放您的录音。");
                    if (((WordReadClickListener) dispatcher.listener).read.mediaPlayer.isPlaying()) {
                        ((WordReadClickListener) dispatcher.listener).read.mediaPlayer.stop();
                    }
                    ((WordReadClickListener) dispatcher.listener).read.mediaPlayer.reset();
                    try {
                        ((WordReadClickListener) dispatcher.listener).read.mediaPlayer.setDataSource(((String) payload));
                        ((WordReadClickListener) dispatcher.listener).read.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ((WordReadClickListener) dispatcher.listener).read.playStage = 0;
                        return;
                    }
                    if (!((WordReadClickListener) dispatcher.listener).read.mediaPlayer.isPlaying()) {
                        ((WordReadClickListener) dispatcher.listener).read.counter = R.id.tvPlayrecordText;
                        ((WordReadClickListener) dispatcher.listener).read.mediaPlayer.start();
                    }
                }
            }
            case 14 -> {
                // Target is the downloaded file passed to the callback's install step.
                MultiCallback callback = ((MultiCallback) payload);
                callback.installApk(((File) target));
            }

            // Target is the bitmap and payload the holder that receives it.
            case 15 -> ((CallbackHolder) payload).setPreviewBitmap(((Bitmap) target));
            case 16 -> {
                MultiTaskHelper helper = ((MultiTaskHelper) target);
                {
                    // Reaches the host through the listener's host field and, as in kind 8, shows
                    // the spinner only for an endPosition above 0.
                    if (!((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).destroyed) {
                        ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).playState = 3;
                        int endPosition = ((AudioItem) helper.secondary).endPosition;
                        if (endPosition > 0) {
                            ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).scoreProgress.setVisibility(View.VISIBLE);
                            ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).scoreText.setText("");
                        }
                        ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).audioPlayer.reset();
                        try {
                            ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).audioPlayer.setDataSource(((String) payload));
                            ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).audioPlayer.prepare();
                        } catch (IOException e) {
                            // Restores playState 0 and skips the start and label changes.
                            e.printStackTrace();
                            ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).playState = 0;
                            return;
                        }
                        ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).audioPlayer.start();
                        ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).playRecordText.setText("点击停止");
                        ((rhymeMain) ((dorlafen.ControlClickListener) helper.owner).host).playRecordIcon.setImageLevel(0);
                    }
                }
            }
            // Stores the measured app bar height in the activity's loginState field, so it should
            // run after layout, when getHeight() is no longer 0.
            case 17 -> ((MainActivity) target).loginState = ((AppBarLayout) payload).getHeight();
            case 18 -> {
                PostLayoutTask task = ((PostLayoutTask) target);
                {
                    ((ImageView) task.target).setImageBitmap(((Bitmap) payload));
                    ((ImageView) task.target).setVisibility(View.VISIBLE);
                }
            }
            case 19 -> {
                // The listener is called before shown is updated, so onPopupChanged can still read
                // the previous value of shown.
                boolean popupShowing = ((AutoCompleteTextView) payload).isPopupShowing();
                ((PopupListener) ((PopupHolder) target).listener).onPopupChanged(popupShowing);
                ((PopupListener) ((PopupHolder) target).listener).shown = popupShowing;
            }
            // Records target as the activity on the lifecycle callbacks object.
            case 20 -> ((LifecycleCallbacks) payload).activity = target;
            // Payload is the Application and target the callbacks object to detach.
            case 21 -> ((Application) payload).unregisterActivityLifecycleCallbacks(
                    (LifecycleCallbacks) target);
            case 22 -> {
                // Stops the activity through reflection; the variant with a reason argument is preferred.
                try {
                    // Payload is the object that receives the call and target the first argument;
                    // the reason string is passed only when that method variant is present.
                    Method method = Recreator.stopActivityWithReason;
                    if (method != null) {
                        method.invoke(payload, target, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        Recreator.stopActivity.invoke(payload, target, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Method.invoke wraps exceptions thrown by the called method in
                    // InvocationTargetException, which reaches the Throwable branch; an exact
                    // RuntimeException whose message starts with "Unable to stop" is rethrown, and
                    // any other RuntimeException is dropped without a log.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    // Every remaking throwable is logged and swallowed, so run() returns normally.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity",
                            e);
                }
            }
            case 23 -> {
                MultiCallback callback = ((MultiCallback) payload);
                {
                    // The callback's target is the font request callback; a null one means nobody
                    // gets the typeface.
                    FontsContractCompat.FontRequestCallback fontCallback = ((FontsContractCompat.FontRequestCallback) callback.target);
                    if (fontCallback != null) {
                        fontCallback.onTypefaceRetrieved(((Typeface) target));
                    }
                }

            }
            // Passes target to the consumer held in payload.
            case 24 -> ((Consumer) payload).accept(target);
            case 25 -> {
                CallbackHolder holder = ((CallbackHolder) target);
                {
                    try {
                        // The result is kept in the static lastReportResult, where later readers
                        // find it whether the call succeeded or failed.
                        CallbackHolder.lastReportResult =
                                ((DataReportService) holder.target)
                                        .reportData(((DataReportRequest) payload));
                        Log.d("APSecuritySdk", "rpc success");
                    } catch (Throwable e) {
                        // On failure a result marked unsuccessful is built, and its resultCode
                        // carries the stack trace.
                        CallbackHolder.lastReportResult = new DataReportResult();
                        CallbackHolder.lastReportResult.success = false;
                        StringWriter w = new StringWriter();
                        e.printStackTrace(new PrintWriter(w));
                        CallbackHolder.lastReportResult.resultCode =
                                "static data rpc upload error, " + w.toString();
                        // A second writer renders the same stack trace again for the debug log.
                        w = new StringWriter();
                        e.printStackTrace(new PrintWriter(w));
                        Log.d("APSecuritySdk", "rpc failed:" + w.toString());
                    }
                }
            }
            case 26 -> {
                // Target is the script text and payload the WebView; each call gets its own
                // callback for the result.
                IgnoreValueCallback callback = new IgnoreValueCallback();
                ((WebView) payload).evaluateJavascript(((String) target), callback);
            }
            // Target holds the connectivity manager and payload is the network callback being
            // unregistered.
            case 27 -> ((NetworkAvailableCallback) target).connectivityManager.unregisterNetworkCallback(((NetworkAvailableCallback) payload));
            case 28 -> {
                Alifind alifind = ((Alifind) target);
                {
                    // authV2 returns its result map, which is passed on as a message like the pay
                    // result of kind 7.
                    AuthTask authTask = new AuthTask(alifind);
                    Map<String, String> result = authTask.authV2((String) payload, true);
                    Message msg = new Message();
                    // what = 2 tags the message as an auth result for the handler on alifind.
                    msg.what = 2;
                    msg.obj = result;
                    alifind.mHandler.sendMessage(msg);
                }

            }
        }
    }

    // Takes payload and target in reverse order; the flag only selects this overload.
    public TaskRunnable(Object payload, Object target, int kind, boolean reversed) {
        // The boolean parameter is not read; only payload and target swap places compared with the
        // three-argument constructor.
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
