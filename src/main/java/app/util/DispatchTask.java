/*
 * Runs one of several unrelated jobs, chosen by the kind code given at construction, so a single
 * Runnable type can be handed to threads, handlers and animation queues. The target, payload and
 * context fields are untyped. Each case casts them to the types it expects, so a caller must fill
 * them to match the kind or run fails with a cast or null error. The cases start an activity, play
 * a local audio file, download files, run a Callable and post its result, reset a game item, step
 * a header fling animation, forward a payment call, or show a warning dialog.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.app.PayTaskAccess;
import com.google.android.material.appbar.AppBarLayout;
import com.cysaren.xxword.columns.countdown.AbdcMain;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.utilitis.ServerUrl;

import behavior.HeaderScrollBehavior;
import bridge.BridgeContext;
import app.callback.CallbackHolder;
import config.ConfigState;
import dialog.DialogKeyListener;
import app.game.ui.ClueItem;
import logging.Logger;
import model.DownloadSource;
import pelvatro.ClickListener;
import app.focus.ActivityErrorHandler;
import app.focus.FocusHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run; values 0 to 9 have their own case, and any other value shows the
     * warning dialog.
     */
    public final int kind;
    public Object target;
    public Object payload;
    public Object context;

    /**
     * Leaves target, payload and context null, so they must be assigned before run for any kind
     * that reads them.
     */
    public DispatchTask(int kind) {
        this.kind = kind;
    }

    public DispatchTask(Object target, Object payload, Object context, int kind) {

        this.kind = kind;

        this.target = target;
        this.payload = payload;
        this.context = context;

    }

    @Override
    public final void run() {
        switch (kind) {

            // Kind 0: target is a LaunchContext, payload is the Intent, and context is the object
            // whose monitor is notified on failure.
            case 0:

                try {
                    LaunchContext launchContext = (LaunchContext) target;
                    Activity activity = launchContext.activity;

                    // Prefers the activity; when it is null a warning is logged and the host's
                    // base Context is used instead, and the launch is skipped if that is also
                    // null.
                    if (activity != null) {
                        activity.startActivity((Intent) payload);
                    } else {
                        FocusHelper.logWarn(launchContext.host,
                                            "biz", "ErrActNull2", "");

                        Context baseContext = ((LaunchContext) target).host.context;
                        if (baseContext != null)
                            baseContext.startActivity((Intent) payload);
                    }

                } catch (Throwable startException) {
                    FocusHelper.logException(((LaunchContext) target).host,
                                    "biz", "ErrActEx2", startException);
                    ActivityErrorHandler.handleError(((LaunchContext) target).host,
                            ((LaunchContext) target).activity, "startActivityEx");

                    // notify must be called while holding the context monitor, otherwise it throws
                    // IllegalMonitorStateException; status is written first so a woken waiter sees
                    // scheme_failed. Only the failure path notifies here.
                    synchronized (context) {
                        try {
                            ((LaunchContext) target).status = "scheme_failed";

                            context.notify();
                        } catch (Throwable exception) {
                            FocusHelper.logException(((LaunchContext) target).host,
                                                     "biz", "BSAResultEx", exception);
                        }
                    }
                }

                break;
            // Kinds 1, 2 and 6 run one sequence on different players: payload is the audio File
            // and context is a CallbackHolder used as a fallback.
            case 1:
                AbdcMain abdcMain = (AbdcMain) target;
                try (FileInputStream fis = new FileInputStream((File) payload)) {
                    // A playing player is stopped and then reset, since setDataSource is only
                    // accepted from the idle state that reset returns to.
                    if (abdcMain.player.isPlaying()) {
                        abdcMain.player.stop();
                    }
                    abdcMain.player.reset();
                    abdcMain.player.setDataSource(fis.getFD());
                    // prepare is synchronous, so start can follow at once; the stream is closed
                    // only after start returns.
                    abdcMain.player.prepare();
                    abdcMain.player.start();
                } catch (Exception e) {
                    // Any failure, from a missing file to a bad player state, falls back to
                    // CallbackHolder.playAudio.
                    e.printStackTrace();
                    ((CallbackHolder) context).playAudio();
                }
                break;
            case 2:
                WordMain wordMain = (WordMain) target;
                try (FileInputStream fis = new FileInputStream((File) payload)) {
                    if (wordMain.mediaPlayer.isPlaying()) {
                        wordMain.mediaPlayer.stop();
                    }
                    wordMain.mediaPlayer.reset();
                    wordMain.mediaPlayer.setDataSource(fis.getFD());
                    wordMain.mediaPlayer.prepare();
                    wordMain.mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((CallbackHolder) context).playAudio();
                }
                break;
            // Kind 3: context is the directory path, target is the file name, and payload is the
            // key that ServerUrl.of turns into the download URL.
            case 3:
                try {
                    File outputFile = new File((String) context, (String) target);

                    if (outputFile.exists() && outputFile.isFile()) { // 只在文件存在且是文件时检查
                        // When isFileReady returns true the existing file is kept and nothing
                        // is downloaded.
                        if (MultiCallback.isFileReady(outputFile)) {
                            return;
                        }

                        // A file that exists but is not ready is removed; if removal fails, the
                        // FileOutputStream below still truncates and overwrites it.
                        if (!outputFile.delete()) {
                            Log.w("HttpDownloadFetcher", "Failed to delete incomplete file");
                        }
                    }

                    try (InputStream inputStream = new URL(ServerUrl.of((String) payload)).openStream();
                         OutputStream outputStream = new FileOutputStream(outputFile)) {
                        try (BufferedInputStream bs = new BufferedInputStream(inputStream);
                             BufferedOutputStream zs = new BufferedOutputStream(outputStream)) {
                            byte[] bytes = new byte[8192];
                            int length;
                            // read returns -1 at end of stream; each pass writes only the bytes
                            // actually read, at most 8192.
                            while ((length = bs.read(bytes)) != -1) {
                                zs.write(bytes, 0, length);
                            }
                            zs.flush();
                        }
                    }

                } catch (IOException e) {
                    Log.e("HttpDownloadFetcher", "IO Error during download: " + e.getMessage(), e);
                } catch (Exception e) {
                    Log.e("HttpDownloadFetcher", "Unexpected error during download: " + e.getMessage(), e);
                }
                break;
            // Kind 4: target is the ConfigState whose download directory is wiped and recreated,
            // payload is the DownloadSource, and context is the CallbackHolder.
            case 4:
                final String dirName = ((ConfigState) target).downloadDir;
                File dirFile = new File(dirName);
                if (dirFile.exists()) {
                    CommonUtils.deleteRecursive(dirName);
                }
                dirFile.mkdir();
                String source = ((DownloadSource) payload).url;
                // Builds the archive path; for example, a downloadDir of /sdcard/dl gives
                // /sdcard/dl/downloading.zip.
                String outName = MiscHelper.appendTwo(new StringBuilder(), ((ConfigState) target).downloadDir, "/downloading.zip");
                CallbackHolder mainPo = (CallbackHolder) context;
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(source).openConnection();
                    httpURLConnection.connect();
                    // Any status other than 200 becomes an IOException, so it takes the same
                    // failure path as a network error.
                    if (httpURLConnection.getResponseCode() != 200) {
                        throw new IOException("Server returned HTTP " + httpURLConnection.getResponseCode());
                    }
                    httpURLConnection.getContentLength();
                    File outFile = new File(outName);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    try (InputStream input = httpURLConnection.getInputStream();
                         FileOutputStream output = new FileOutputStream(outFile)) {
                        byte data[] = new byte[4096];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        // Runs only after the copy loop reaches end of stream, while the output
                        // stream is still open.
                        mainPo.unzipAndVerify();
                    }
                } catch (Throwable e) {
                    // On any failure, the downloading flag on the holder's ConfigState is cleared
                    // and the method returns without reaching the break.
                    Logger.error(e);
                    ((ConfigState) mainPo.target).downloading = false;
                    return;
                }
                break;
            // Kind 5: payload is the Callable, context is the Consumer, and target is the Handler
            // that receives the follow-up task.
            case 5:
                Object callResult = null;
                try {
                    // Exceptions from call are discarded and callResult stays null, so a failed
                    // call and a call returning null post the same result.
                    callResult = ((Callable) payload).call();
                } catch (Exception ignore) {
                }

                // Wraps the Consumer and result in a TaskRunnable of kind 24 and posts it, so that
                // step runs on the Handler's thread rather than the one running this task.
                TaskRunnable runnable = new TaskRunnable((Consumer) context, callResult, 24, false);

                ((Handler) target).post(runnable);
                break;
            case 6:
                LetterMain letterMain = (LetterMain) target;
                try (FileInputStream fis = new FileInputStream((File) payload)) {
                    if (letterMain.audioPlayer.isPlaying()) {
                        letterMain.audioPlayer.stop();
                    }
                    letterMain.audioPlayer.reset();
                    letterMain.audioPlayer.setDataSource(fis.getFD());
                    letterMain.audioPlayer.prepare();
                    letterMain.audioPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((CallbackHolder) context).playAudio();
                }
                break;
            // Kind 7: the ClueItem's index and selection are reset before the gameLink redraws the
            // LinearLayout passed as context.
            case 7:
                ClueItem curChain = (ClueItem) payload;
                curChain.index = 0;
                curChain.selected = false;
                ((gameLink) target).updateItemView((LinearLayout) context);
                break;
            // Kind 8: one frame of a header fling; context is the AppBarLayout, target is the
            // HeaderScrollBehavior, and payload is the CoordinatorLayout.
            case 8:
                View view = (View) context;
                // A null view or scroller ends the animation without calling onFlingFinished.
                if (view != null) {
                    HeaderScrollBehavior headerBehavior = (HeaderScrollBehavior) target;
                    OverScroller scroller = headerBehavior.scroller;
                    if (scroller != null) {
                        // computeScrollOffset advances the scroller and returns true while the
                        // fling is still moving.
                        boolean computeScrollOffset = scroller.computeScrollOffset();
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) payload;
                        if (computeScrollOffset) {
                            // The minimum and maximum passed are the int extremes, so the scroll
                            // position is not bounded here.
                            headerBehavior.scrollToOffset(coordinatorLayout, view,
                                    headerBehavior.scroller.getCurrY(), Integer.MIN_VALUE, Integer.MAX_VALUE);
                            // Reposts this same task for the next animation frame; the loop
                            // continues until computeScrollOffset returns false.
                            ViewCompat.postOnAnimation(view, this);
                        } else {
                            Object o = headerBehavior;
                            AppBarLayout appBarLayout = (AppBarLayout) view;
                            ((HeaderScrollBehavior) o).onFlingFinished(coordinatorLayout, appBarLayout);
                            // When lift on scroll is enabled, the lifted state follows the first
                            // scrolling child of the coordinator.
                            if (appBarLayout.isLiftOnScroll()) {
                                appBarLayout.setLifted(HeaderScrollBehavior.shouldLift(HeaderScrollBehavior.findFirstScrollingChild(coordinatorLayout)));
                            }
                        }
                    }
                }
                break;
            // Kind 9: forwards the PayTask, BridgeContext and String unchanged to PayTaskAccess.a.
            case 9:
                PayTaskAccess.a((PayTask) target, (BridgeContext) payload, (String) context);
                break;
            // Any other kind: payload must be an Activity, which is used to build a modal warning
            // dialog whose button listener is given this task.
            default:
                ClickListener listener = new ClickListener(2, this);
                Activity context = (Activity) payload;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                TextUtils.isEmpty(null);
                if (!TextUtils.isEmpty("确定")) {
                    builder.setNegativeButton("确定", listener);
                }
                builder.setTitle("安全警告");
                builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，请安装支付宝后重试。");
                Dialog dialog = builder.create();
                // Touches outside the dialog do not dismiss it, and key events go to
                // DialogKeyListener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogKeyListener());
                // If show throws, the error is logged under the mspl tag and the task ends
                // normally.
                try {
                    dialog.show();
                } catch (Throwable throwable) {
                    Logger.info("mspl", "showDialog ");

                    StringWriter errors = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(errors));
                    errors.toString();
                }
                break;
        }
    }
}
