/*
 * Bundles many unrelated callbacks into one class: each constructor sets an int kind and fills two
 * untyped slots, payload and target. Every method then casts those slots to the types its role
 * needs, so a holder must be built with the constructor that matches the method it will serve, or
 * the cast throws. Roles include inset dispatch for a pager, translation and download handlers,
 * speech-score display for four practice screens, media playback, action-mode wrapping,
 * RecyclerView bound checks, a growable int position table and gradient stops. A static instance
 * carries the services that reportAndPruneLogs uses to upload and prune log files.
 */
package app.callback;

import app.util.CommonUtils;
import app.util.MiscHelper;
import app.util.TaskRunnable;

import com.google.android.material.internal.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.appcompat.app.ActionModeFadeListener;
import androidx.appcompat.app.ActionModeHost;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.cardview.widget.CardView;
import androidx.cardview.widget.CardViewAccess;
import androidx.core.provider.FontFailureTask;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SpanItemAccess;
import androidx.recyclerview.widget.ViewBoundsCallback;
import androidx.recyclerview.widget.ViewBoundsFlags;
import androidx.viewpager.widget.ViewPager;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.cysaren.xxword.Advert;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.BookOrderItem;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.ItemHolder;
import com.cysaren.xxword.columns.MultiTypeAdapter;
import com.cysaren.xxword.columns.countdown.AbdcClickListener;
import com.cysaren.xxword.columns.countdown.AbdcMain;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.goBuy;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.RevealInfo;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.columns.video.LocationItem;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.columns.word.WordMainClickListener;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.Downloader;
import com.cysaren.xxword.utilitis.HttpDownloadFetcher;
import com.cysaren.xxword.utilitis.HttpResultListener;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.SizeListener;
import com.cysaren.xxword.utilitis.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.textcompat.TextViewUtils;

import translate.ui.ImageScaleDialog;
import translate.ui.TranslateLoadingCallback;
import translate.ui.TranslateRecord;

import reading.ReadItem;

import model.DownloadSource;
import com.cysaren.xxword.utilitis.TranslateModels.HttpResult;

import app.focus.ActivityErrorHandler;
import app.focus.AppHelper;
import focus.FileDigest;
import app.focus.IoUtils;

import logging.Logger;
import logs.ResourceIdResolver;

import pelvatro.SplashCallbacks;

import config.ConfigState;

import app.action.ActionKey;
import app.action.ActionRecord;
import app.collection.CacheMap;
import app.model.ReaderCache;
import app.support.MultiTaskHelper;

import dorlafen.AudioItem;


import video.player.LetterClickListener;

/**
 * One object can be registered wherever any of these listener interfaces is expected, but only the
 * methods that match the role chosen at construction work, because each one casts payload and
 * target to its own types.
 */
public final class CallbackHolder implements OnApplyWindowInsetsListener, StringCallback, SizeListener,
        RecordListener, BitmapListener, HttpResultListener, HttpDownloadFetcher.Listener {
    /**
     * Shared holder whose payload reportAndPruneLogs reads as the bug-track service. It must hold
     * an object built with the (Context, String) constructor before any report runs, or the report
     * is treated as failed.
     */
    public static CallbackHolder instance;
    public static DataReportResult lastReportResult;
    /**
     * Chooses the branch in showScore, playAudio and onApplyWindowInsets. Any kind not matched by
     * a case falls to the default branch, so a wrong kind leads to a ClassCastException there
     * rather than to a silent no-op.
     */
    public final int kind;
    /**
     * Untyped slot whose real type depends on the role, for example an int[] position table, a
     * Rect, a File directory or a path String.
     */
    public Object payload;
    /**
     * Second untyped slot, usually the screen, view or listener that the callback updates.
     */
    public Object target;

    /**
     * Leaves both slots null, which ensureCapacity reads as "no table yet" and replaces on first
     * use.
     */
    public CallbackHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Counts only complete rows for perRow of 1 or more, which amounts to count / perRow; a
     * trailing partial row is not counted. Example: count 5, perRow 2 fills rows at items 2 and 4,
     * leaves column 1, and returns 2.
     */
    public static int countRows(int count, int perRow) {
        // column is the number of items placed in the current row and resets to 0 each time a row
        // fills.
        int column = 0;
        int rows = 0;
        for (int index = 0; index < count; index++) {
            if (++column == perRow) {
                rows++;
                column = 0;
            } else if (column > perRow) {
                rows++;
                column = 1;
            }
        }
        // For perRow of 1 or more, column is always below perRow after the loop, so this test only
        // adds a row when perRow is 0 or less.
        return column + 1 > perRow ? rows + 1 : rows;
    }

    /**
     * Uploads one log file from the directory in payload, then deletes older files. Locking on the
     * holder keeps two calls on the same holder from listing and deleting files at the same time.
     * It can throw JSONException out of the parse of the service response.
     */
    public static void reportAndPruneLogs(CallbackHolder callbackHolder) throws JSONException {
        synchronized (callbackHolder) {
            // A null directory, a missing path, a plain file or an empty directory each makes the
            // whole method a no-op.
            File logDir = (File) callbackHolder.payload;
            if (logDir != null) {
                if (logDir.exists() && logDir.isDirectory() && logDir.list().length != 0) {
                    ArrayList<String> fileNames = new ArrayList<>();
                    for (String fileName : logDir.list()) {
                        fileNames.add(fileName);
                    }
                    // Names sort lexicographically, so the last entry is treated as the newest log
                    // and is the one chosen for upload.
                    Collections.sort(fileNames);
                    String reportedName = fileNames.get(fileNames.size() - 1);
                    // Files at indexes 0 to toRemove-1 of the sorted list are deleted at the end.
                    // Starting at the full size means that, by default, everything including the
                    // reported file goes.
                    int toRemove = fileNames.size();
                    Date now = Calendar.getInstance().getTime();
                    // Today's log is still being written, so the one before it is reported instead.
                    if (reportedName.equals(new SimpleDateFormat("").format(now) + ".log")) {
                        // A lone file that is today's log leaves nothing to report, so nothing is
                        // deleted either.
                        if (fileNames.size() < 2) {
                            return;
                        }
                        reportedName = fileNames.get(fileNames.size() - 2);
                        toRemove--;
                    }
                    // The value returned for the directory and the chosen name becomes the "error"
                    // field of the report.
                    String logContent = ResourceIdResolver.joinPath(logDir.getAbsolutePath(), reportedName);
                    JSONObject report = new JSONObject();
                    String reportJson;
                    try {
                        report.put("type", "");
                        report.put("error", logContent);
                        reportJson = report.toString();
                    } catch (Exception ignored) {
                        // A failed JSON build gives an empty string, which the blank check below
                        // turns into a failed upload, so the reported file is kept.
                        reportJson = "";
                    }

                    // The service comes from the shared static holder, not from this one; if no
                    // service is stored there, the upload is skipped and counts as a failure.
                    CallbackHolder reporter = CallbackHolder.instance;
                    boolean success;
                    if (!CommonUtils.isBlank(reportJson)) {
                        BugTrackMessageService service = (BugTrackMessageService) reporter.payload;
                        if (service != null) {
                            String response;
                            try {
                                // The JSON text is gzipped and base64-encoded before sending. Any
                                // Throwable from the call is treated as no response.
                                response = service.logCollect(CommonUtils.gzipBase64(reportJson));
                            } catch (Throwable ignored) {
                                response = null;
                            }
                            if (!CommonUtils.isBlank(response)) {
                                // The response must be JSON with a Boolean "success" entry. A
                                // missing key makes JSONObject.get throw JSONException, which
                                // leaves the method before any file is deleted.
                                success = (Boolean) new JSONObject(response).get("success");
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }

                    // Keep the reported log when the upload failed.
                    if (!success) {
                        toRemove--;
                    }

                    // Worked case with files a, b, c, where c is not today's log: c is reported,
                    // and if the upload succeeds all three are deleted; if it fails only a and b
                    // go. If c is today's log, b is reported and c is always kept.
                    for (int index = 0; index < toRemove; index++) {
                        new File(logDir, fileNames.get(index)).delete();
                    }
                }
            }
        }
    }

    /**
     * Ends an action mode in two stages. First the wrapped framework callback in payload gets its
     * destroy call. Then the host in target tears down its popup and fades the mode view out.
     */
    public void destroyActionMode(ActionKey mode) {
        MultiTaskHelper wrapper = (MultiTaskHelper) this.payload;
        ActionRecord wrappedMode = wrapper.findOrCreateRecord(mode);
        ((ActionMode.Callback) wrapper.primary).onDestroyActionMode(wrappedMode);

        // Removing the pending show runnable stops a popup that was scheduled but not yet shown
        // from appearing after the mode has ended.
        ActionModeHost delegate = (ActionModeHost) this.target;
        if (delegate.mActionModePopup != null) {
            delegate.mWindow.getDecorView().removeCallbacks(delegate.mShowActionModePopup);
        }

        // A running fade is cancelled first so that two animations do not drive the same view's
        // alpha at once. The new fade is stored so the next call can cancel it in turn.
        if (delegate.mActionModeView != null) {
            ViewPropertyAnimatorCompat animation = delegate.mFadeAnim;
            if (animation != null) {
                animation.cancel();
            }

            ViewPropertyAnimatorCompat fadeOut = ViewCompat.animate(delegate.mActionModeView);
            fadeOut.alpha(0.0F);
            // The listener is created with this holder, which lets it act on the same host once
            // the fade-out ends.
            delegate.mFadeAnim = fadeOut;
            fadeOut.setListener(new ActionModeFadeListener(2, this));
        }

        // Cleared last, after the teardown steps have read the host's fields.
        delegate.mActionMode = null;
    }

    /**
     * Needs the no-argument constructor (kind 7). Only the payload array is cleared; the array in
     * target keeps its entries.
     */
    public void clearSparseArray() {
        ((SparseIntArray) this.payload).clear();
    }

    /**
     * Tests whether target is set; target must be null or a Boolean, because the cast runs before
     * the comparison.
     */
    public boolean hasTarget() {
        return (Boolean) this.target != null;
    }

    /**
     * Parses a response body shaped like [{"translations":[{"text":...}]}]. The error code is 1
     * for a null or empty body, 2 when the JSON fails to parse, and 0 once parsing succeeds.
     */
    @Override
    public void onResult(HttpResult resultBody) {
        String translation;
        int error;
        // Example: the body [{"translations":[{"text":"hi"}]}] yields translation "hi" with error
        // 0. A first object without "translations" yields an empty translation, also with error 0.
        if (resultBody != null && !TextUtils.isEmpty(resultBody.body)) {
            // Set before parsing, so that a JSONException thrown by the JSONArray constructor
            // leaves the code at 2.
            error = 2;
            try {
                JSONArray translations = new JSONArray(resultBody.body).optJSONObject(0)
                        .optJSONArray("translations");
                translation = translations != null ? translations.optJSONObject(0).optString("text", "") : "";
                error = 0;
            } catch (JSONException e) {
                translation = "";
            }
        } else {
            translation = "";
            error = 1;
        }

        // The target fragment comes from the kind 26 constructor, and payload holds the source
        // text.
        TranslateFragment fragment = (TranslateFragment) this.target;
        boolean showMessage;
        // A parsed but blank translation still falls to the fixed "not understood" message, not to
        // the audio path.
        if (error == 0) {
            if (!translation.trim().isEmpty()) {
                String sourceText = (String) this.payload;
                // The source text is spoken when present; otherwise the translation itself is
                // spoken.
                String spokenText = sourceText.isEmpty() ? translation : sourceText;
                String[] params = new String[4];
                // The audio file name is the fragment's temp directory followed by 8 random
                // characters, so repeated requests do not overwrite each other's files.
                String audioPath = fragment.tempDir + AppHelper.randomString(8) + "";
                // The worker runs on the shared cached executor, off the main thread. The callback
                // receives the translation and the output path.
                AsyncTask task = new AsyncWorker(1, new TranslateLoadingCallback(fragment, translation, audioPath));
                ExecutorService executor = NetworkTask.cachedExecutor;
                MainActivity activity = fragment.activity;
                // The params array is positional: account id, account name, output path, then the
                // text to speak.
                params[0] = activity.accountId;
                params[1] = activity.accountName;
                params[2] = audioPath;
                params[3] = spokenText;
                task.executeOnExecutor(executor, params);
                showMessage = false;
            } else {
                translation = "没理解你说的意思。";
                showMessage = true;
            }
        } else {
            translation = "不知道你在说什么。";
            showMessage = true;
        }

        // On either failure message, a record with type 1 and status 0 is appended to the shared
        // list and the chat adapter is refreshed. No audio task is started in this case.
        if (showMessage) {
            // resultText is left empty; the message itself goes into sourceText.
            TranslateRecord record = new TranslateRecord();
            record.type = 1;
            record.status = 0;
            record.sourceText = translation;
            record.resultText = "";
            TextViewUtils.listenerList.add(record);
            fragment.chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the bitmap in payload for the dialog in target. The results and code arguments are not
     * examined, so the save runs on every call.
     */
    @Override
    public void onPermissionResult(int[] results, int code) {
        Bitmap bitmap = (Bitmap) this.payload;
        int sdkInt = Build.VERSION.SDK_INT;
        ImageScaleDialog dialog = (ImageScaleDialog) this.target;
        Context context = dialog.activity;
        File picturesDir;
        // From API 24 the app-specific Pictures directory is used and created if missing. A null
        // directory or a failed mkdirs logs an error and returns before anything is written.
        if (sdkInt >= 24) {
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalDir == null) {
                Log.e("StorageError", "外部存储目录获取失败，可能是存储不可用");
                return;
            }

            if (!externalDir.exists() && !externalDir.mkdirs()) {
                Log.e("DirCreateError", "");
                return;
            }

            // Fetched again after the mkdirs check, so the directory that was just created is the
            // one used.
            picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            // Below API 24 the folder is placed under the shared external storage root.
            picturesDir = new File(Environment.getExternalStorageDirectory(), "TranslateIMG");
        }

        // Only a single mkdir is tried here; if the parent is missing or the directory cannot be
        // made, nothing is saved.
        if (picturesDir != null && (picturesDir.exists() || picturesDir.mkdir())) {
            // The current time in milliseconds keeps file names unique across saves.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(picturesDir, fileName);

            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                stream.close();
                // insertImage returns null when the media store insert fails, and in that case no
                // toast is shown.
                if (MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                        fileName, null) != null) {
                    Toast.makeText(context, "图片已保存到相册。", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The scan broadcast is sent even if the write threw, since it sits outside the try.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        }
    }

    /**
     * Called with the outcome of the splash check. When true, it starts the file download and
     * shows progress. When false, it either closes the splash screen (mode 2) or applies the JSON
     * config in payload.
     */
    public void startSplashDownload(boolean downloadEnabled) {
        SplashActivity splashActivity = (SplashActivity) this.target;
        // Same storage checks as the image save: a missing or uncreatable Downloads directory logs
        // an error and aborts.
        if (downloadEnabled) {
            File downloadsDir = splashActivity.getApplicationContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (downloadsDir == null) {
                Log.e("StorageError", "外部存储目录获取失败，可能是存储不可用");
                return;
            }
            if (!downloadsDir.exists() && !downloadsDir.mkdirs()) {
                Log.e("DirCreateError", "");
                return;
            }

            // Any earlier file with the same name is deleted so the download starts from an empty
            // file.
            File file = new File(splashActivity.getApplicationContext()
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), MainApp.settings.fileName);
            if (file.exists()) {
                file.delete();
            }

            // A 6-character random nonce plus a time value in whole seconds form part of the
            // signed request. Example: 1700000000123 ms becomes 1700000000.
            String nonce = AppHelper.randomString(6);
            HashMap params = MiscHelper.singletonMap("appid", "");
            params.put("userid", String.valueOf(MainApp.settings.userId));
            params.put("filename", MainApp.settings.fileName);
            params.put("nonce", nonce);
            params.put("appversion", MainApp.versionCode);
            params.put("api", "3");
            params.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000L)));
            params.put("funcid", String.valueOf(97));

            String query;
            try {
                // A signing failure gives an empty query, and the download still starts with the
                // bare URL.
                query = AppHelper.buildSignedQuery(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
                query = "";
            }

            // The download URL is the fixed endpoint joined with the signed query. The file keeps
            // the name from settings.
            Downloader downloader = new Downloader(splashActivity,
                    MiscHelper.concatPair("https://api.service.example/v3/Ufiles/download", query),
                    MainApp.settings.fileName);
            // The activity keeps the downloader, and the returned id goes into a static field. The
            // progress runnable then starts polling after 200 ms.
            splashActivity.downloader = downloader;
            downloader.listener = new SplashCallbacks(splashActivity);
            SplashActivity.updateDownloadId = downloader.startDownload();
            (splashActivity.handler = new Handler()).postDelayed(splashActivity.continueRunnable, 200L);
            // Progress and message views are shown only after the download has been started.
            splashActivity.progressView.setVisibility(View.VISIBLE);
            splashActivity.messageView.setVisibility(View.VISIBLE);
            return;
        }

        // Mode 2 skips the config and simply closes the splash activity.
        if (MainApp.settings.mode == 2) {
            splashActivity.finish();
            return;
        }

        // The JSON array that the holder was built with is handed over untouched.
        splashActivity.applyConfig((JSONArray) this.payload);
    }

    /**
     * Sets an AppMarket row's cover image. Nothing is done once the activity is finishing or the
     * fragment is destroyed, so a late download never touches a dead view.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        BaseFragment owner = (AppMarket) ((MultiTypeAdapter) this.target).owner;
        // A null bitmap clears the cover, which is how onFileReady and onError show a failed
        // image.
        if (!owner.activity.isFinishing() && !owner.destroyed) {
            ((ItemHolder) this.payload).coverView.setImageBitmap(bitmap);
        }
    }

    // Kind 10: the cover image downloaded for an AppMarket row; a file that does not decode, or a
    // failed download, clears the preview.
    @Override
    public void onFileReady(File file) {
        setPreviewBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    @Override
    public void onError(int code) {
        setPreviewBitmap(null);
    }

    /**
     * Acts only on the pair which 1 and code 8; every other pair is ignored.
     */
    @Override
    public void onSizeChanged(int which, int code) {
        if (code == 8 && which == 1) {
            // The chosen book index is saved before all activities are finished, so the next
            // screen can read it.
            ReaderCache.saveCurBook(MainApp.instance, ((BookOrderItem) this.payload).bookIndex);
            // Finishes the running activities and then starts the Advert screen from the goBuy
            // host with hasadv set to 0.
            MainApp.finishAllActivities();
            Intent intent = new Intent(MainApp.instance, Advert.class);
            intent.putExtra("hasadv", 0);
            ((goBuy) ((UnitItemClickListener) this.target).host).startActivity(intent);
        }
    }

    /**
     * Grows the int table in payload so that index is a valid slot. Every new slot is filled with
     * -1.
     */
    public void ensureCapacity(int index) {
        int[] entries = (int[]) this.payload;
        // First use: the size is max(index, 10) + 1. Example: index 3 gives 11 slots, and index 25
        // gives 26.
        if (entries == null) {
            int[] created = new int[Math.max(index, 10) + 1];
            this.payload = created;
            Arrays.fill(created, -1);
            return;
        }

        // The length doubles until it passes index. Example: length 11 and index 30 step to 22,
        // then 44.
        if (index >= entries.length) {
            int newLength;
            for (newLength = entries.length; newLength <= index; newLength *= 2) {
            }
            int[] grown = new int[newLength];
            System.arraycopy(entries, 0, grown, 0, entries.length);
            this.payload = grown;
            // Only the new tail gets -1; the old entries keep the values that arraycopy moved
            // over.
            Arrays.fill(grown, entries.length, grown.length, -1);
        }
    }

    /**
     * Checks the downloaded archive against the expected SHA-256 and, on a match, unzips it and
     * renames the download directory to the local directory. The downloading flag on the target is
     * cleared on every path, including a null source and any error.
     */
    public void unzipAndVerify() {
        Logger.info("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        ConfigState state = (ConfigState) this.target;
        DownloadSource source = (DownloadSource) this.payload;
        // A null source skips straight to clearing the downloading flag.
        if (source != null) {
            String expectedSha256 = source.sha256;
            Logger.info("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + expectedSha256);
            try {
                // If the download directory cannot be listed, the resulting exception lands in the
                // Throwable catch and is reported.
                File[] files = new File(state.downloadDir).listFiles();
                File zipFile = null;
                // When several archives are present, the last one in the listing is used.
                for (int index = 0; index < files.length; index++) {
                    if (files[index].getName().endsWith(".zip")) {
                        zipFile = files[index];
                    }
                }
                String fileSha256 = FileDigest.sha256(zipFile);
                Logger.info("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256);
                // On a hash mismatch, nothing is unzipped and the existing local directory is left
                // in place.
                if (TextUtils.equals(fileSha256, expectedSha256)) {
                    Logger.info("LocalWebPayManager", "");
                    // The archive unpacks into its own download directory, so that whole
                    // directory, archive included, becomes the new local directory.
                    IoUtils.unzip(zipFile.getAbsolutePath(), state.downloadDir);
                    File localDir = new File(state.localDir);
                    File unpackedDir = new File(state.downloadDir);
                    // The old local directory is removed first, since renameTo onto an existing
                    // directory can fail.
                    if (localDir.exists()) {
                        CommonUtils.deleteRecursive(state.localDir);
                    }
                    // The rename result is only logged; a false result leaves the unpacked files
                    // in the download directory.
                    Logger.info("LocalWebPayManager",
                            "unzipAndCheckSHA256 resultReNameTo:" + unpackedDir.renameTo(localDir));
                }
            } catch (Throwable e) {
                // Every error, including a failed unzip or hash, is logged and sent to the error
                // handler with the state's context.
                Logger.error(e);
                ActivityErrorHandler.report(state.context, "", "LocalWebPayManager.unzipAndCheckSHA256Error", e);
            }
        }
        ((ConfigState) this.target).downloading = false;
    }

    /**
     * Prepares an action mode through the wrapped callback in payload, and returns the callback's
     * own answer.
     */
    public boolean prepareActionMode(ActionKey mode, MenuBuilder menuBuilder) {
        MultiTaskHelper wrapper = (MultiTaskHelper) this.payload;
        ActionRecord wrappedMode = wrapper.findOrCreateRecord(mode);
        // The cache keyed by MenuBuilder makes repeated prepares reuse the same wrapper menu
        // instead of building a new one each time.
        CacheMap menuCache = (CacheMap) wrapper.tertiary;
        Menu menu = (Menu) menuCache.getOrDefault(menuBuilder, null);
        // The first call for a builder creates the wrapper with the helper's context and stores
        // it.
        if (menu == null) {
            menu = new MenuWrapperICS((Context) wrapper.owner, menuBuilder);
            menuCache.put(menuBuilder, menu);
        }

        return ((ActionMode.Callback) wrapper.primary).onPrepareActionMode(wrappedMode, menu);
    }

    /**
     * Scans children from fromIndex toward toIndex (exclusive) and returns the first child whose
     * bounds match preferredFlags. Otherwise it returns the last child that matched
     * acceptableFlags, or null.
     */
    public View findFocusableView(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        ViewBoundsCallback callback = (ViewBoundsCallback) this.payload;
        int parentStart = callback.getParentStart();
        int parentEnd = callback.getParentEnd();
        // Scans in either direction. Example: from 0 to 3 checks 0, 1, 2, and from 3 to -1 checks
        // 3, 2, 1, 0.
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        // The parent start and end are read once before the loop and reused for every child.
        for (; fromIndex != toIndex; fromIndex += step) {
            View child;
            switch (callback.orientation) {
                case 0:
                    child = ((RecyclerView.LayoutManager) callback.layoutManager).getChildAt(fromIndex);
                    break;
                default:
                    child = ((RecyclerView.LayoutManager) callback.layoutManager).getChildAt(fromIndex);
                    break;
            }

            int childStart = callback.getChildStart(child);
            int childEnd = callback.getChildEnd(child);
            // A single flags object from the kind 9 constructor is refilled for each child, so
            // nothing from one child's check carries over except the fields set here.
            ViewBoundsFlags boundFlags = (ViewBoundsFlags) this.target;
            boundFlags.rvStart = parentStart;
            boundFlags.rvEnd = parentEnd;
            boundFlags.childStart = childStart;
            boundFlags.childEnd = childEnd;
            // A flag value of 0 turns that test off. With preferredFlags 0 the method never
            // returns early.
            if (preferredFlags != 0) {
                boundFlags.boundFlags = preferredFlags;
                if (boundFlags.boundsMatch()) {
                    return child;
                }
            }

            // A later acceptable match overwrites an earlier one, so the child returned is the one
            // scanned last.
            if (acceptableFlags != 0) {
                boundFlags.boundFlags = acceptableFlags;
                if (boundFlags.boundsMatch()) {
                    acceptable = child;
                }
            }
        }

        // A preferred match always wins over an acceptable one, because it returns from inside the
        // loop.
        return acceptable;
    }

    /**
     * Shows a speech score on one of four practice screens, picked by kind. The target's current
     * item and its pending recording path decide whether the result still applies.
     */
    @Override
    public void showScore(
            int status,
            String errorCode,
            int servicePrice,
            String noticeId,
            String responseObject) {

        // Kinds 15, 16 and 17 each have their own case, and every other kind is treated as the
        // rhyme screen.
        switch (this.kind) {
            // Pattern screen: a destroyed screen, an out-of-range index or a path that differs
            // from the pending one all drop the result.
            case 15: {
                patternFollow instance15 = (patternFollow) this.target;
                if (instance15.destroyed) return;
                int currentIdx = instance15.currentIndex;
                // The index is checked against itemCount before items.get, so the list lookup
                // below stays in range.
                if (currentIdx >= 0 && currentIdx < instance15.itemCount) {
                    String currentAudioPath = instance15.currentAudioPath;
                    String pendingPath = (String) this.payload;
                    // The path in payload belongs to the recording that was scored. If the user
                    // has since started another, the stale score is ignored.
                    if (!pendingPath.equals(currentAudioPath)) return;

                    PatternItemInfo item = (PatternItemInfo) instance15.items.get(instance15.currentIndex);
                    // Status 0 means success. The score, the two result strings and the joined
                    // text "errorCode noticeId" are stored on the item and shown.
                    if (status == 0) {
                        item.index = servicePrice;
                        item.title = errorCode;
                        item.audioPath = noticeId;
                        String displayText = "".concat(errorCode) + " " + noticeId;
                        instance15.scoreText.setText(displayText);
                        instance15.scoreProgress.setVisibility(View.INVISIBLE);
                        // A score of n fills the first n of five shields. Example: 3 fills shields
                        // 1 to 3 and leaves 4 and 5 empty; 0 or less fills none and 5 or more
                        // fills all.
                        if (servicePrice >= 1) {
                            instance15.shield1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance15.shield1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 2) {
                            instance15.shield2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance15.shield2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 3) {
                            instance15.shield3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance15.shield3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 4) {
                            instance15.shield4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance15.shield4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 5) {
                            instance15.shield5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance15.shield5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        instance15.shieldLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Any non-zero status hides the shield row and leaves the item's stored
                        // score unchanged.
                        instance15.shieldLayout.setVisibility(View.INVISIBLE);
                    }

                    // The controls reset on both outcomes: the record icon goes to level 1, and
                    // the play icon goes to level 1 only when a recorded file exists.
                    instance15.recordText.setText("");
                    instance15.recordIcon.setImageLevel(1);
                    // The item's translation field is read as the recording path. An existing,
                    // non-empty regular file enables playback.
                    File recordFile = new File(item.translation);
                    if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0L) {
                        instance15.playRecordText.setText("");
                        instance15.playRecordIcon.setImageLevel(1);
                    } else {
                        instance15.playRecordText.setText("");
                        instance15.playRecordIcon.setImageLevel(0);
                    }
                    // Recording state returns to 0 before the list is refreshed.
                    instance15.recordingState = 0;
                    instance15.listAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Song screen: the same flow as kind 15, using playingIndex, songCount and
            // pendingPath.
            case 16: {
                songMain instance16 = (songMain) this.target;
                if (instance16.destroyed) return;
                int currentIdx = instance16.playingIndex;
                if (currentIdx >= 0 && currentIdx < instance16.songCount) {
                    String pendingPath = instance16.pendingPath;
                    String targetPath = (String) this.payload;
                    if (!targetPath.equals(pendingPath)) return;

                    // The score goes to videoId and the strings go to title and videoName; subName
                    // is the recording path checked below.
                    RevealInfo entry = (RevealInfo) instance16.songItems.get(instance16.playingIndex);
                    if (status == 0) {
                        entry.videoId = servicePrice;
                        entry.title = errorCode;
                        entry.videoName = noticeId;
                        String displayMsg = "".concat(errorCode) + " " + noticeId;
                        instance16.scoreText.setText(displayMsg);
                        instance16.progressBar.setVisibility(View.INVISIBLE);
                        if (servicePrice >= 1) {
                            instance16.shieldView1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance16.shieldView1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 2) {
                            instance16.shieldView2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance16.shieldView2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 3) {
                            instance16.shieldView3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance16.shieldView3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 4) {
                            instance16.shieldView4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance16.shieldView4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 5) {
                            instance16.shieldView5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance16.shieldView5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        instance16.shieldLayout.setVisibility(View.VISIBLE);
                    } else {
                        instance16.shieldLayout.setVisibility(View.INVISIBLE);
                    }

                    instance16.recordText.setText("");
                    instance16.recordImage.setImageLevel(1);
                    File targetFile = new File(entry.subName);
                    if (targetFile.exists() && targetFile.isFile() && targetFile.length() > 0L) {
                        instance16.playRecordText.setText("");
                        instance16.playRecordImage.setImageLevel(1);
                    } else {
                        instance16.playRecordText.setText("");
                        instance16.playRecordImage.setImageLevel(0);
                    }
                    instance16.playState = 0;
                    instance16.songAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Video screen: unlike the other branches, it has no destroyed check before using the
            // views.
            case 17: {
                videoMain instance17 = (videoMain) this.target;
                int currentIdx17 = instance17.currentLine;
                if (currentIdx17 >= 0 && currentIdx17 < instance17.lineCount) {
                    String pendingPath17 = instance17.pendingPath;
                    String targetPath17 = (String) this.payload;
                    if (!targetPath17.equals(pendingPath17)) return;

                    LocationItem loc = (LocationItem) instance17.lineList.get(instance17.currentLine);
                    // The score is stored in sortOrder, and the strings in name and title.
                    // description holds the recording path.
                    if (status == 0) {
                        loc.sortOrder = servicePrice;
                        loc.name = errorCode;
                        loc.title = noticeId;
                        String displayMsg17 = "".concat(errorCode) + " " + noticeId;
                        instance17.scoreText.setText(displayMsg17);
                        instance17.scoreProgress.setVisibility(View.INVISIBLE);
                        if (servicePrice >= 1) {
                            instance17.shield1.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance17.shield1.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 2) {
                            instance17.shield2.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance17.shield2.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 3) {
                            instance17.shield3.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance17.shield3.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 4) {
                            instance17.shield4.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance17.shield4.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        if (servicePrice >= 5) {
                            instance17.shield5.setImageResource(R.drawable.ic_shield_full_d);
                        } else {
                            instance17.shield5.setImageResource(R.drawable.ic_shield_full_u);
                        }
                        instance17.shieldLayout.setVisibility(View.VISIBLE);
                    } else {
                        instance17.shieldLayout.setVisibility(View.INVISIBLE);
                    }

                    instance17.recordText.setText("");
                    instance17.recordIcon.setImageLevel(1);
                    File recordFile17 = new File(loc.description);
                    if (recordFile17.exists() && recordFile17.isFile() && recordFile17.length() > 0L) {
                        instance17.playRecordText.setText("");
                        instance17.playRecordIcon.setImageLevel(1);
                    } else {
                        instance17.playRecordText.setText("");
                        instance17.playRecordIcon.setImageLevel(0);
                    }
                    instance17.playState = 0;
                    instance17.lineAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Rhyme screen, also reached for any kind other than 15 to 17, so the target must then
            // be a rhymeMain.
            default: {
                rhymeMain instance = (rhymeMain) this.target;
                if (instance.destroyed) return;
                int currentIdx18 = instance.selectedIndex;
                // Out-of-range selection or a mismatched file name returns early, as in the other
                // branches.
                if (currentIdx18 < 0 || currentIdx18 >= instance.itemCount) return;
                String currentFileName = instance.currentFileName;
                String rhymeFileName = (String) this.payload;
                if (!rhymeFileName.equals(currentFileName)) return;

                AudioItem rhymeItem = (AudioItem) instance.rhymeItems.get(instance.selectedIndex);
                // The score goes to index, and the strings go to translation and title. filePath
                // is checked for a recording.
                if (status == 0) {
                    rhymeItem.index = servicePrice;
                    rhymeItem.translation = errorCode;
                    rhymeItem.title = noticeId;
                    String displayMsg18 = "".concat(errorCode) + " " + noticeId;
                    instance.scoreText.setText(displayMsg18);
                    instance.scoreProgress.setVisibility(View.INVISIBLE);
                    if (servicePrice >= 1) {
                        instance.shieldImage1.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        instance.shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (servicePrice >= 2) {
                        instance.shieldImage2.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        instance.shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (servicePrice >= 3) {
                        instance.shieldImage3.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        instance.shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (servicePrice >= 4) {
                        instance.shieldImage4.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        instance.shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    if (servicePrice >= 5) {
                        instance.shieldImage5.setImageResource(R.drawable.ic_shield_full_d);
                    } else {
                        instance.shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
                    }
                    instance.shieldLayout.setVisibility(View.VISIBLE);
                } else {
                    instance.shieldLayout.setVisibility(View.INVISIBLE);
                }

                instance.recordText.setText("");
                instance.recordIcon.setImageLevel(1);
                File recordFile18 = new File(rhymeItem.filePath);
                if (recordFile18.exists() && recordFile18.isFile() && recordFile18.length() > 0L) {
                    instance.playRecordText.setText("");
                    instance.playRecordIcon.setImageLevel(1);
                } else {
                    instance.playRecordText.setText("");
                    instance.playRecordIcon.setImageLevel(0);
                }
                instance.playState = 0;
                instance.rhymeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tests one child view against a fixed bound mask, using the same parent and child bounds as
     * findFocusableView.
     */
    public boolean isItemSelectable(View view) {
        ViewBoundsCallback callback = (ViewBoundsCallback) this.payload;
        int parentStart = callback.getParentStart();
        int parentEnd = callback.getParentEnd();
        int childStart = callback.getChildStart(view);
        int childEnd = callback.getChildEnd(view);
        ViewBoundsFlags boundFlags = (ViewBoundsFlags) this.target;
        boundFlags.rvStart = parentStart;
        boundFlags.rvEnd = parentEnd;
        boundFlags.childStart = childStart;
        boundFlags.childEnd = childEnd;
        // A fixed mask, unlike findFocusableView, where callers pass the flags.
        boundFlags.boundFlags = 24579;
        return boundFlags.boundsMatch();
    }

    /**
     * Sends a read message to the callback in payload via the Handler in target, so the callback
     * runs on the handler's thread and not inline.
     */
    public void postMessage(ReadItem message) {
        int messageKind = message.kind;
        Handler handler = (Handler) this.target;
        MultiCallback callback = (MultiCallback) this.payload;
        // Kind 0 carries text and is wrapped in a TaskRunnable with code 23.
        if (messageKind == 0) {
            handler.post(new TaskRunnable(callback, message.text, 23, false));
            return;
        }
        // Every other kind is posted as a FontFailureTask with the message kind and code 7; the
        // message text is not passed.
        handler.post(new FontFailureTask(messageKind, 7, callback));
    }

    /**
     * Stores the shadow bounds on the card and pads it by shadow plus content padding on each
     * side.
     */
    public void setCardPadding(int left, int top, int right, int bottom) {
        CardViewAccess cardView = (CardViewAccess) this.target;
        cardView.mShadowBounds.set(left, top, right, bottom);
        Rect contentPadding = cardView.mContentPadding;
        // Example: shadow left 4 and content padding left 8 give a raw left padding of 12; the
        // other sides are computed the same way.
        CardViewAccess.setRawPadding(cardView, left + contentPadding.left, top + contentPadding.top,
                right + contentPadding.right, bottom + contentPadding.bottom);
    }

    /**
     * Compares the reported result with the expected value in payload. Only an exact match sets
     * the dictionary's word audio.
     */
    @Override
    public void onResult(String result) {
        String expected = (String) this.payload;
        boolean matches = result.equals(expected);
        Dictionary dictionary = (Dictionary) this.target;
        // A mismatch shows the result text in a long toast (duration 1) and leaves the word audio
        // unchanged.
        if (!matches) {
            Toast.makeText(dictionary.activity, "Download error: ".concat(result), 1).show();
            return;
        }
        dictionary.setWordAudio(expected);
    }

    /**
     * Opens count empty slots at start in the int table and moves later positions up. Nothing
     * happens when the table is null or start is past its end.
     */
    public void insertGap(int start, int count) {
        int[] entries = (int[]) this.payload;
        // start must already lie inside the table; the gap itself may run past the end, which
        // ensureCapacity then covers.
        if (entries != null && start < entries.length) {
            int end = start + count;
            // Growing to end keeps the destination of the shift in bounds.
            ensureCapacity(end);
            int[] grown = (int[]) this.payload;
            // Example: length 11, start 1, count 2 moves slots 1 to 8 up to 3 to 10. The last two
            // old values fall off the end.
            System.arraycopy(grown, start, grown, end, grown.length - start - count);
            // The opened slots are marked -1 as empty.
            Arrays.fill((int[]) this.payload, start, end, -1);
            List list = (ArrayList) this.target;
            if (list != null) {
                // The target list is walked backwards. Each item at or after start moves up by
                // count; for example, position 5 becomes 7 when count is 2.
                for (int index = list.size() - 1; index >= 0; index--) {
                    SpanItemAccess item = (SpanItemAccess) ((ArrayList) this.target).get(index);
                    int position = item.mPosition;
                    if (position >= start) {
                        item.mPosition = position + count;
                    }
                }
            }
        }
    }

    /**
     * Deletes count slots at start, pulls the rest down, and drops or renumbers list items in the
     * removed range.
     */
    public void removeRange(int start, int count) {
        int[] entries = (int[]) this.payload;
        // Same guard as insertGap: a null table or a start beyond its length does nothing.
        if (entries != null && start < entries.length) {
            int end = start + count;
            // Growing to end keeps the source range of the copy in bounds.
            ensureCapacity(end);
            int[] grown = (int[]) this.payload;
            // Example: length 11, start 2, count 3 copies slots 5 to 10 down to 2 to 7.
            System.arraycopy(grown, end, grown, start, grown.length - start - count);
            int[] shifted = (int[]) this.payload;
            // The count slots left at the tail are reset to -1; in the example these are slots 8
            // to 10.
            Arrays.fill(shifted, shifted.length - count, shifted.length, -1);
            List list = (ArrayList) this.target;
            if (list != null) {
                // Walking backwards keeps removal safe, since removing index i shifts only items
                // that were already visited.
                for (int index = list.size() - 1; index >= 0; index--) {
                    SpanItemAccess item = (SpanItemAccess) ((ArrayList) this.target).get(index);
                    int position = item.mPosition;
                    if (position >= start) {
                        // Items inside [start, end) are removed. Those at or beyond end drop by
                        // count; for example, 7 becomes 4 when count is 3.
                        if (position < end) {
                            ((ArrayList) this.target).remove(index);
                        } else {
                            item.mPosition = position - count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the audio file whose path is in payload through the owner's player, chosen by kind.
     * The owner's flag is set even when there is no player.
     */
    public void playAudio() {
        switch (this.kind) {
            // Kind 12: clears the record word and marks the word as shown before playing.
            case 12: {
                AbdcClickListener listener = (AbdcClickListener) this.target;
                AbdcMain owner = listener.host;
                owner.recordWord = null;
                owner.wordShown = true;
                MediaPlayer player = owner.player;
                // A null player skips playback but keeps the state changes above.
                if (player != null) {
                    try {
                        // reset returns the player to its idle state, which setDataSource
                        // requires, so playing a new file works even while another is playing.
                        player.reset();
                        listener.host.player.setDataSource((String) this.payload);
                        // prepare is synchronous and blocks the calling thread until the file is
                        // ready. An IOException is only printed.
                        listener.host.player.prepare();
                        listener.host.player.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Kind 18 uses the word screen's mediaPlayer and clears its resource field.
            case 18: {
                WordMainClickListener listener = (WordMainClickListener) this.target;
                WordMain main = listener.main;
                main.resource = null;
                main.videoReady = true;
                MediaPlayer player = main.mediaPlayer;
                if (player != null) {
                    try {
                        player.reset();
                        listener.main.mediaPlayer.setDataSource((String) this.payload);
                        listener.main.mediaPlayer.prepare();
                        listener.main.mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Every other kind is treated as the letter screen, so target must then be a
            // LetterClickListener.
            default: {
                LetterClickListener listener = (LetterClickListener) this.target;
                LetterMain owner = listener.owner;
                owner.unitConfig = null;
                owner.unitSelected = true;
                MediaPlayer player = owner.audioPlayer;
                if (player != null) {
                    try {
                        player.reset();
                        listener.owner.audioPlayer.setDataSource((String) this.payload);
                        listener.owner.audioPlayer.prepare();
                        listener.owner.audioPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    /**
     * Kind 1 defers to a padding-aware listener. Every other kind, including 21 from the ViewPager
     * constructor, gives each pager page the same insets.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetInfo) {
        switch (this.kind) {
            // Kind 1: target holds the view's padding as it was first recorded.
            case 1: {
                ViewUtils.RelativePadding initialPadding = (ViewUtils.RelativePadding) this.target;
                // A fresh copy each time lets the listener start from the recorded padding rather
                // than from one it already changed.
                ViewUtils.RelativePadding padding = new ViewUtils.RelativePadding(initialPadding);
                return ((ViewUtils.OnApplyWindowInsetsListener) this.payload).onApplyWindowInsets(view, insetInfo, padding);
            }
            // The pager itself goes first, and any insets it consumes replace the incoming ones.
            default: {
                // If the platform insets are null, the pager's own step is skipped and the
                // incoming insets are used as they are.
                WindowInsets insets = insetInfo.toWindowInsets();
                if (insets != null) {
                    WindowInsets consumedInsets = view.onApplyWindowInsets(insets);
                    if (!consumedInsets.equals(insets)) {
                        insetInfo = WindowInsetsCompat.toWindowInsetsCompat(consumedInsets, view);
                    }
                }

                // Consumed insets return unchanged, without reaching the pages.
                if (!insetInfo.isConsumed()) {
                    int initialLeft = insetInfo.getSystemWindowInsetLeft();
                    // The Rect in payload is reused on every call, so it is reset from the current
                    // insets before the pages shrink it.
                    Rect smallest = (Rect) this.payload;
                    smallest.left = initialLeft;
                    smallest.top = insetInfo.getSystemWindowInsetTop();
                    smallest.right = insetInfo.getSystemWindowInsetRight();
                    smallest.bottom = insetInfo.getSystemWindowInsetBottom();
                    ViewGroup pager = (ViewPager) this.target;
                    // Each page gets its own dispatch of the same insets, so one page consuming
                    // them does not change what the next page receives.
                    int childCount = pager.getChildCount();
                    // Each page gets the insets; the smallest values the pages leave are applied to the pager.
                    for (int index = 0; index < childCount; index++) {
                        View child = pager.getChildAt(index);
                        WindowInsets childInsets = insetInfo.toWindowInsets();
                        WindowInsets dispatchedInsets;
                        WindowInsetsCompat childResult;
                        // A page that returns its insets unchanged counts as the original values.
                        if (childInsets != null
                                && !(dispatchedInsets = child.dispatchApplyWindowInsets(childInsets)).equals(childInsets)) {
                            childResult = WindowInsetsCompat.toWindowInsetsCompat(dispatchedInsets, child);
                        } else {
                            childResult = insetInfo;
                        }

                        // Example: the pager has a top inset of 24 and pages return 24 and 0, so
                        // the top becomes 0.
                        smallest.left = Math.min(childResult.getSystemWindowInsetLeft(), smallest.left);
                        smallest.top = Math.min(childResult.getSystemWindowInsetTop(), smallest.top);
                        smallest.right = Math.min(childResult.getSystemWindowInsetRight(), smallest.right);
                        smallest.bottom = Math.min(childResult.getSystemWindowInsetBottom(), smallest.bottom);
                    }

                    // The pager reports the smallest remaining insets on each side.
                    insetInfo = insetInfo.replaceSystemWindowInsets(smallest.left, smallest.top, smallest.right, smallest.bottom);
                }
                return insetInfo;
            }
        }
    }

    /**
     * Builds a reporting holder: kind 0, with the two service objects returned by rpcFactory.a for
     * parameters that carry the url.
     */
    public CallbackHolder(Context context, String url) {
        kind = 0;
        payload = null;
        target = null;
        aa rpcParams = new aa();
        rpcParams.a(url);
        h rpcFactory = new h(context);
        // The bug-track service goes into payload, which is where reportAndPruneLogs reads it from
        // the static instance.
        payload = (BugTrackMessageService) rpcFactory.a(BugTrackMessageService.class, rpcParams);
        target = (DataReportService) rpcFactory.a(DataReportService.class, rpcParams);
    }

    /**
     * Stores payload first, then target.
     */
    public CallbackHolder(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Same result as the three-argument constructor, but target comes first; the boolean is not
     * read. Swapping these two constructors swaps the slots.
     */
    public CallbackHolder(Object target, Object payload, int kind, boolean targetFirst) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 9 for findFocusableView and isItemSelectable, which reuse one flags object with no bits
     * set at first.
     */
    public CallbackHolder(ViewBoundsCallback callback) {
        kind = 9;
        this.payload = callback;
        ViewBoundsFlags boundFlags = new ViewBoundsFlags();
        boundFlags.boundFlags = 0;
        target = boundFlags;
    }

    /**
     * Kind 29 gradient stops: payload gets the colors as int[], and target gets the positions as
     * float[].
     */
    public CallbackHolder(ArrayList colors, ArrayList positions) {
        kind = 29;
        // The length comes from colors alone, so positions must hold at least as many non-null
        // entries or the loop throws.
        int size = colors.size();
        payload = new int[size];
        target = new float[size];
        for (int index = 0; index < size; index++) {
            ((int[]) payload)[index] = (Integer) colors.get(index);
            ((float[]) target)[index] = (Float) positions.get(index);
        }
    }

    /**
     * A two-stop gradient at positions 0 and 1.
     */
    public CallbackHolder(int startColor, int endColor) {
        kind = 29;
        payload = new int[]{startColor, endColor};
        target = new float[]{0.0F, 1.0F};
    }

    /**
     * A three-stop gradient with the middle color at 0.5.
     */
    public CallbackHolder(int startColor, int centerColor, int endColor) {
        kind = 29;
        payload = new int[]{startColor, centerColor, endColor};
        target = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Kind 21 drives the pager branch of onApplyWindowInsets, and the Rect collects the smallest
     * inset per side.
     */
    public CallbackHolder(ViewPager pager) {
        kind = 21;
        target = pager;
        payload = new Rect();
    }

    /**
     * Kind 20 for setCardPadding, which casts the target to CardViewAccess; payload stays null.
     */
    public CallbackHolder(CardView cardView) {
        kind = 20;
        target = cardView;
    }

    /**
     * Kind 7: two empty arrays, of which clearSparseArray only clears the payload one.
     */
    public CallbackHolder() {
        kind = 7;
        payload = new SparseIntArray();
        target = new SparseIntArray();
    }

    /**
     * Kind 26 for onResult(HttpResult): the fragment goes into target and the source text into
     * payload.
     */
    public CallbackHolder(TranslateFragment fragment, String text, String sourceText) {
        kind = 26;
        target = fragment;
        this.payload = sourceText;
    }
}
