/*
 * Collects device facts as strings: storage space, boot time, time zone, locale, network type, CPU
 * line, airplane mode, volumes, operator name, SIM serial and Android ID. Most of these getters
 * catch any Throwable and fall back to a default value. The same class also implements many
 * callback interfaces. Each instance carries a kind number and a target object, and each callback
 * switches on kind to cast target to the screen, view or SDK object it serves. The instance
 * getters memoize through CacheStore and are synchronized. The install-permission flow chains two
 * instances: a kind-5 helper wraps the helper that asked, and its permission callback reaches back
 * to that helper's settings screen.
 */
package pelvatro;

import app.click.TypeDispatcher;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayoutAccess;
import androidx.core.content.FileProvider;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.alipay.apmobilesecuritysdk.face.APSecuritySdkAccess;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.AuthTaskAccess;
import com.alipay.sdk.app.PayTask;
import com.google.android.material.appbar.AppBarInsetsAccess;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigation.NavigationViewAccess;
import com.cysaren.xxword.R;
import com.cysaren.xxword.SplashActivity;
import com.cysaren.xxword.aliapi.Alipayresult;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.games.gameCross;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.letter.LetterWords;
import com.cysaren.xxword.columns.settings.sysInfo;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ProgressListener;
import com.cysaren.xxword.utilitis.SingletonHolder;
import com.cysaren.xxword.utilitis.SizeListener;
import com.cysaren.xxword.utilitis.StringCallback;
import com.cysaren.xxword.utilitis.StringLongCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import cache.CacheStore;
import crypto.random.RandomSource;
import download.AudioDownloadCallback;
import app.ui.textcompat.TextViewUtils;
import app.focus.AppHelper;
import video.player.HighlightTimer;
import video.player.ItemHolder;
import video.player.LetterClickListener;
import packet.PacketHeader;
import payment.TaskCallback;
import settingsui.DownloadOwner;
import app.ui.listeners.InstallPermissionListener;
import app.ui.listeners.UpdateDownloadListener;
import translate.ui.RecordPermissionHandler;
import app.model.ExerciseRecord;

/**
 * One class answers many unrelated callbacks. Which branch runs depends on kind, and target must
 * be of the type that branch casts it to, or the callback throws ClassCastException.
 */
public class DeviceHelper implements BitmapListener, SizeListener, StringLongCallback, AccessibilityViewCommand, BitmapCallback,
        StringCallback, TaskCallback, OnApplyWindowInsetsListener, MenuBuilder.Callback,
        ProgressListener {
    /**
     * Shared instance built with the kind-only constructor, so its target starts out null.
     */
    public static final DeviceHelper DEFAULT_INSTANCE = new DeviceHelper(28);

    // Selects which behaviour and which kind of target object this instance serves.
    public final int kind;
    /**
     * The object the callbacks act on. It is cast per kind: for example kind 15 expects a
     * gameCross, kind 11 a LetterMain and kind 5 another DeviceHelper.
     */
    public Object target;

    /**
     * Leaves target null. Callbacks that cast target need it set afterwards, or need an instance
     * built with the two-argument constructor instead.
     */
    public DeviceHelper(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the free space of the data partition in bytes as a decimal string, or "0" if StatFs
     * fails.
     */
    public static String getDataFreeSpace() {
        long totalBytes = 0L;
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // The cast to long happens before the multiply, so large volumes don't overflow int:
            // 4096-byte blocks times 1,000,000 free blocks gives 4,096,000,000, which is beyond
            // Integer.MAX_VALUE.
            totalBytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        } catch (Throwable unused) {
        }
        return totalBytes + "";
    }

    // Concatenates the header fields and random padding into a single byte frame.
    public static DeviceHelper buildPacket(String senderId,
                                           long userId,
                                           PacketHeader packet,
                                           short checksum,
                                           AudioDownloadCallback callback) throws UnsupportedEncodingException {
        // senderId needs at least two characters, or charAt(1) throws
        // StringIndexOutOfBoundsException before anything else is built.
        SecureRandom secureRandom = RandomSource.secureRandom;

        // Only the low 8 bits of each of the first two characters are kept, one byte per
        // character.
        byte[] buf1 = {(byte) (senderId.charAt(0) & 0xFF), (byte) (senderId.charAt(1) & 0xFF)};
        // Little-endian 64-bit encoding: userId 0x0102 becomes 02 01 00 00 00 00 00 00.
        byte[] buf2 = {
                (byte) userId, (byte) (userId >> 8), (byte) (userId >> 16), (byte) (userId >> 24),
                (byte) (userId >> 32), (byte) (userId >> 40), (byte) (userId >> 48), (byte) (userId >> 56)
        };
        byte[] buf3 = new byte[2];
        // Two fresh secure-random bytes, so two frames with identical fields still differ.
        RandomSource.getSecureRandom().nextBytes(buf3);
        // prepare() runs before majorCode, minorCode and extra are read, so the frame carries the
        // values prepare() leaves behind.
        packet.prepare();
        byte[] buf5 = {packet.majorCode};
        byte[] buf6 = {packet.minorCode};
        // A copy is placed in the frame, so later changes to packet.extra don't alter the chunk.
        byte[] buf7 = packet.extra.clone();
        // The checksum is written low byte first: 0x1234 becomes 34 12.
        byte[] buf8 = {(byte) checksum, (byte) (checksum >> 8)};
        byte[] buf9 = new byte[2];
        RandomSource.getSecureRandom().nextBytes(buf9);
        byte[] temp = "".getBytes("UTF-8");
        byte[] buf10 = temp.clone();
        byte[] buf11 = new byte[4];
        RandomSource.getSecureRandom().nextBytes(buf11);

        // Frame order is a leading 1 byte, sender bytes, user id, random pair, major code, minor
        // code, extra, checksum, random pair, a 0 separator, the UTF-8 bytes of the literal, and
        // four trailing random bytes.
        byte[][] chunks = {
                {1}, buf1, buf2, buf3, buf5, buf6, buf7, buf8, buf9, {0}, buf10, buf11
        };

        // The first pass sums the chunk lengths, so the result array is allocated once at its
        // final size.
        int totalLength = 0;
        for (byte[] chunk : chunks) {
            totalLength += chunk.length;
        }

        byte[] result = null;
        int offset = 0;

        // The first chunk seeds the array through Arrays.copyOf padded to totalLength. Each later
        // chunk is copied in at the running offset, which then advances by that chunk's length.
        for (byte[] chunk : chunks) {
            if (result == null) {
                result = Arrays.copyOf(chunk, totalLength);
                offset = chunk.length;
            } else {
                System.arraycopy(chunk, 0, result, offset, chunk.length);
                offset += chunk.length;
            }
        }

        // The frame is handed back as the target of a kind-18 helper, not as a raw array.
        return new DeviceHelper(18, result);
    }

    /**
     * Returns the wall-clock time of the last boot in milliseconds, rounded down to a whole
     * second, or "" on failure.
     */
    public static String getBootTime() {
        String result = "";
        try {
            // Subtracting the time elapsed since boot from the current time gives the moment of
            // boot.
            long uptimeMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // Removing the remainder modulo 1000 truncates to a whole second but keeps millisecond
            // units: 12345 becomes 12000.
            long seconds = uptimeMs - (uptimeMs % 1000);
            result = seconds + "";
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Returns the short standard-time name of the default time zone, with daylight saving ignored,
     * or "" if the lookup fails or yields null.
     */
    public static String getTimeZoneName() {
        String result = "";
        String timeZoneName = "";
        try {
            timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (Throwable ignored) {
        }
        if (timeZoneName != null) {
            result = timeZoneName;
        }
        return result;
    }

    /**
     * Returns "" without the network-state permission. It returns null when there is no active
     * network, when the network is neither Wi-Fi nor mobile, or when the lookup throws. Otherwise
     * it returns WIFI, 2G, 3G, 4G or UNKNOW.
     */
    public static String getNetworkType(Context context) {
        String result = "";
        // Checking the permission first avoids a SecurityException from ConnectivityManager and
        // gives the permission case its own result, "".
        if (lacksPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return result;
        }

        // From here on, null is the fallback, so callers must tell null apart from "".
        result = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                result = null;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subtype = networkInfo.getSubtype();
                // Mobile connections are classed by radio subtype. Any subtype not listed in the
                // three groups falls through to UNKNOW.
                if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                    result = "2G";
                } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subtype == 9
                        || subtype == 10
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subtype == 14
                        || subtype == 15) {
                    // Besides the named TelephonyManager constants, the raw subtypes 9, 10, 14 and
                    // 15 are also counted as 3G.
                    result = "3G";
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    result = "4G";
                } else {
                    result = "UNKNOW";
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Returns the value part of the first line of /proc/cpuinfo, or "" if the file is missing,
     * empty or has no separator.
     */
    public static String getCpuInfo() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        String result = "";
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fileReader);
            // Only the first line is read. An empty file makes readLine return null, and the split
            // then throws NullPointerException, which the catch turns into "".
            String line = reader.readLine();
            // The split uses the first colon followed by whitespace, limit 2: "processor\t: 0"
            // yields "0", and any later colons stay in the value.
            String[] arr = line.split(":\\s+", 2);
            if (arr != null && arr.length > 1) {
                result = arr[1];
            }
        } catch (Throwable ignored) {
        } finally {
            // Each reader is closed in its own try, so a failure closing one still lets the other
            // be closed.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * True when the permission is not granted to this package. It checks through PackageManager,
     * so it needs no Activity.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same computation as the data partition, but on the fixed /sdcard path. It returns "0" when
     * that path can't be read.
     */
    public static String getSdcardFreeSpace() {
        long totalBytes = 0L;
        try {
            StatFs statFs = new StatFs("/sdcard");
            totalBytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        } catch (Throwable ignored) {
        }
        return totalBytes + "";
    }

    /**
     * Returns Locale.toString() of the default locale, such as "en_US", or "" on failure.
     */
    public static String getLocaleName() {
        String name = "";
        String result = "";
        try {
            result = Locale.getDefault().toString();
        } catch (Throwable ignored) {
        }
        if (result != null) {
            name = result;
        }
        return name;
    }

    /**
     * Returns "1" only when the stored value is exactly 1. A missing setting, any other value or a
     * failure gives "0".
     */
    public static String getAirplaneMode(Context context) {
        int mode = 0;
        try {
            mode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (Throwable ignored) {
        }
        return mode == 1 ? "1" : "0";
    }

    /**
     * Builds a JSON object of string values: ringermode plus five stream volumes.
     */
    public static String getVolumeInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            int call = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int system = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int music = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int alarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // ringermode is "1" when the ringer mode is 0, which is
            // AudioManager.RINGER_MODE_SILENT, and "0" for any other mode.
            json.put("ringermode", (ringerMode == 0 ? 1 : 0) + "");
            json.put("call", call + "");
            json.put("system", system + "");
            json.put("ring", ring + "");
            json.put("music", music + "");
            json.put("alarm", alarm + "");
        } catch (Throwable ignored) {
        }
        // If any read throws, the keys already put stay, so the result can be partial, down to
        // "{}".
        return json.toString();
    }

    /**
     * Ignores its input and always reports the result as not handled.
     */
    public boolean onResultReceived(int requestCode, int resultCode, Bundle data) {
        return false;
    }

    /**
     * Memoized through CacheStore. Once any value is stored, even "", later calls return it
     * without asking TelephonyManager again.
     */
    public synchronized String getNetworkOperator(Context context) {
        String operator = CacheStore.get("NetworkOperatorName");
        if (operator != null) {
            return operator;
        }
        if (context != null) {
            try {
                // A null context or a missing service leaves operator null, which is then cached
                // as "".
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null) {
                    operator = telephonyManager.getNetworkOperatorName();
                }
            } catch (Throwable ignored) {
            }
        }
        String value = operator;
        // Both a null and the literal text "null" are normalized to "", so callers never see
        // either.
        if (value == null || "null".equals(value)) {
            value = "";
        }
        CacheStore.put("NetworkOperatorName", value);
        return value;
    }

    /**
     * Handles a yes/no answer after a game round. Kind 15 drives the cross game, and every other
     * kind drives the link game; both branches follow the same steps.
     */
    public void onConfirmResult(boolean isResponse) {
        switch (kind) {
            case 15:
                gameCross crossGame = (gameCross) target;
                if (isResponse) {
                    crossGame.activity.playClickSound();
                    // An invalidSize of -100 selects replay of the current game instead of moving
                    // to the next history entry.
                    if (TextViewUtils.invalidSize == -100) {
                        // A replay goes straight through only when the cached settings are locked
                        // or ads are disabled, and then targetSize is raised by one first.
                        // Otherwise the dialog is shown and the game is not reset.
                        if (MainApp.cachedSettings.locked || MainApp.adDisabled) {
                            TextViewUtils.targetSize++;
                            crossGame.reset();
                        } else {
                            new DialogClickListener(crossGame.activity).showDialog();
                        }
                    } else {
                        // The next entry is read at index invalidSize + 1: with invalidSize 2,
                        // entry 3 is used.
                        ExerciseRecord record = (ExerciseRecord) TextViewUtils.historyList.get(TextViewUtils.invalidSize + 1);
                        // With no next entry, control returns to the game unit screen. A
                        // non-positive exerciseId also returns there, and additionally shows the
                        // dialog.
                        if (record == null) {
                            crossGame.activity.navController.navigate(R.id.id_gameunit);
                        } else if (record.exerciseId <= 0) {
                            crossGame.activity.navController.navigate(R.id.id_gameunit);
                            new DialogClickListener(crossGame.activity).showDialog();
                        } else {
                            // The next exercise's difficulty and type are written into the shared
                            // TextViewUtils state before reset, because reset reads them from
                            // there.
                            TextViewUtils.defaultCode = String.valueOf(record.difficulty);
                            TextViewUtils.invalidSize = record.type;
                            crossGame.reset();
                        }
                    }
                } else {
                    // Declining still plays the click sound, then leaves for the game unit screen.
                    crossGame.activity.playClickSound();
                    crossGame.activity.navController.navigate(R.id.id_gameunit);
                }
                break;
            default:
                // Every kind other than 15 lands here, so target must be a gameLink.
                gameLink colorGame = (gameLink) target;
                if (isResponse) {
                    colorGame.activity.playClickSound();
                    if (TextViewUtils.invalidSize == -100) {
                        if (MainApp.cachedSettings.locked || MainApp.adDisabled) {
                            TextViewUtils.targetSize++;
                            colorGame.restartGame();
                        } else {
                            new DialogClickListener(colorGame.activity).showDialog();
                        }
                    } else {
                        ExerciseRecord item = (ExerciseRecord) TextViewUtils.historyList.get(TextViewUtils.invalidSize + 1);
                        if (item == null) {
                            colorGame.activity.navController.navigate(R.id.id_gameunit);
                        } else if (item.exerciseId <= 0) {
                            colorGame.activity.navController.navigate(R.id.id_gameunit);
                            new DialogClickListener(colorGame.activity).showDialog();
                        } else {
                            TextViewUtils.defaultCode = String.valueOf(item.difficulty);
                            TextViewUtils.invalidSize = item.type;
                            colorGame.restartGame();
                        }
                    }
                } else {
                    colorGame.activity.playClickSound();
                    colorGame.activity.navController.navigate(R.id.id_gameunit);
                }
                break;
        }
    }

    /**
     * Runs when an update download finishes. It fills the progress bar, keeps the path for the
     * later install, and installs only when flag equals sysInfo.INSTALL_FLAG.
     */
    @Override
    public void onValue(String filePath, long flag) {
        sysInfo settings = (sysInfo) target;
        settings.progressBar.setProgress(100);
        settings.downloadedPath = filePath;
        if (flag == sysInfo.INSTALL_FLAG) {
            // Only API levels 26 to 29 check the install permission first. On any other level the
            // APK is installed directly from the given path.
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 30) {
                if (!settings.activity.getPackageManager().canRequestPackageInstalls()) {
                    // Request code 2 and kind 5 must match the case 5 branch of
                    // onPermissionResult, which reads sysInfo back through this instance's
                    // target.
                    settings.activity.requestPermissions(2, new DeviceHelper(5, this), "android.permission.REQUEST_INSTALL_PACKAGES");
                } else {
                    settings.installApk(settings.downloadedPath);
                }
            } else {
                settings.installApk(filePath);
            }
        }
    }

    /**
     * Kind 25 passes the AuthTask to AuthTaskAccess.a. Every other kind treats target as a PayTask
     * and dismisses its loading indicator.
     */
    @Override
    public void a() {
        switch (kind) {
            case 25:
                AuthTask authTask = (AuthTask) target;
                AuthTaskAccess.a(authTask);
                break;
            default:
                PayTask payTask = (PayTask) target;
                payTask.dismissLoading();
                break;
        }
    }

    @Override
    public void onPermissionResult(int[] grantResults, int requestCode) {
        // Each kind acts only on its own request codes. Only the first grant result is checked,
        // and an empty array counts as denied.
        switch (kind) {
            case 0:
                if (requestCode == 2) {
                    SplashCallbacks callbacks = (SplashCallbacks) target;
                    // Granted: the splash screen installs from the path it saved earlier.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callbacks.activity.installApk(callbacks.activity.installPath);
                    } else {
                        SplashActivity splashActivity = callbacks.activity;
                        int requestCode2 = SplashActivity.REQUEST_FLAG;
                        AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                        builder.setPositiveButton("设置", new ClickListener(0, splashActivity));
                        builder.setNegativeButton("取消", new ClickListener(1, splashActivity));
                        // The dialog is kept on the activity so its button listeners and lifecycle
                        // code can reach it.
                        splashActivity.permissionDialog = builder.create();
                        splashActivity.permissionDialog.show();
                    }
                }
                break;
            case 3:
                // Granted: an update-version request is built with funcid "90" and taskType 1,
                // then run on the cached executor.
                if (requestCode == 4) {
                    UpdateDownloadListener downloadListener = (UpdateDownloadListener) target;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        NetworkTask task = new NetworkTask(downloadListener.owner.fragment.activity);
                        String taskId = String.valueOf(90);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("funcid", taskId);
                        task.buildRequest(params);
                        task.taskType = 1;
                        task.url = "https://updates.example/v3/Ufiles/maxversion";
                        task.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
                    } else {
                        Toast.makeText(downloadListener.owner.fragment.activity, "您拒绝了权限申请，无法下载更新。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5:
                if (requestCode == 2) {
                    // The target is the helper created in onValue, and its own target is the
                    // sysInfo screen that started the download.
                    DeviceHelper helper = (DeviceHelper) target;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sysInfo settings = (sysInfo) helper.target;
                        settings.installApk(settings.downloadedPath);
                    } else {
                        sysInfo settings = (sysInfo) helper.target;
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(settings.activity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("为了正常升级APP，请点击设置按钮，允许安装未知来源应用，本功能仅限用于本APP版本更新。");
                        // The two listeners get codes 0 and 1, which separate the settings button
                        // from the cancel button.
                        builder.setPositiveButton("设置", new InstallPermissionListener(settings, 0));
                        builder.setNegativeButton("取消", new InstallPermissionListener(settings, 1));
                        settings.dialog = builder.create();
                        settings.dialog.show();
                    }
                }
                break;
            case 9:
                RecordPermissionHandler permissionHandler = (RecordPermissionHandler) target;
                // Request 7 opens the camera, and request 14 opens the image picker. Any other
                // code is ignored.
                if (requestCode == 7) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        TranslateFragment fragment = permissionHandler.fragment;
                        File file = null;
                        try {
                            file = TranslateFragment.createImageFile(fragment.activity);
                        } catch (IOException e) {
                            Log.e("TranslateFragment", "IOException", e);
                        }
                        // The camera is launched only if the image file was created. On an
                        // IOException the error is only logged and nothing else happens.
                        if (file != null && file.exists()) {
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fragment.photoUri = FileProvider.getUriForFile(
                                        fragment.activity,
                                        "com.cysaren.xxword.fileprovider",
                                        file
                                );
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } else {
                                fragment.photoUri = Uri.fromFile(file);
                            }

                            // photoUri is set before launch so the result handler for code 5 can
                            // find the photo.
                            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fragment.photoUri);
                            try {
                                // A device with no camera app throws ActivityNotFoundException
                                // here, which becomes a toast instead of a crash.
                                fragment.startActivityForResult(cameraIntent, 5);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(fragment.activity, "没有可用相机应用", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(permissionHandler.fragment.activity, "您拒绝了权限申请，可能无法打开相机拍照！", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == 14) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        TranslateFragment fragment = permissionHandler.fragment;
                        // ACTION_OPEN_DOCUMENT with an image MIME type and CATEGORY_OPENABLE
                        // limits the picker to images that can be opened as streams. The result
                        // comes back under code 15.
                        Intent albumIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        albumIntent.setType("image/*");
                        albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        albumIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            fragment.startActivityForResult(albumIntent, 15);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(fragment.activity, "没有可用相册应用", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(permissionHandler.fragment.activity, "您拒绝了权限申请，可能无法打开相册！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // The default kind handles only request code 9, starting a voice recording for the
                // current letter page.
                if (requestCode == 9) {
                    LetterClickListener clickListener = (LetterClickListener) target;
                    LetterMain letterMain = clickListener.owner;
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        letterMain.recordPlayButton.setImageLevel(0);
                        letterMain.recordImage.setImageResource(R.drawable.ic_record_u);
                        // The file name joins the user id and page index, for example "42_3", and
                        // the file sits under the current book's audio folder.
                        String fileName = MainApp.settings.userId + "_" + letterMain.currentUnit.pageIndex;
                        String filePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + fileName;
                        if (letterMain.speechRecorder == null) {
                            // The recorder is taken from the shared SingletonHolder instance only
                            // the first time, so later recordings reuse it.
                            letterMain.speechRecorder = SingletonHolder.instance;
                        }

                        // prepare must come before startRecording, so the TypeDispatcher callback
                        // is registered before any audio is captured.
                        letterMain.speechRecorder.prepare(filePath, new TypeDispatcher(clickListener, filePath, fileName, 28));
                        // The highlight timer lasts one second per unit: 5 units give 5000 ms.
                        letterMain.countdownTimer = new HighlightTimer(letterMain, 1000 * letterMain.unitCount);
                        letterMain.countdownTimer.start();
                        letterMain.speechRecorder.startRecording();
                    } else {
                        Toast.makeText(letterMain.activity, "没有录音权限，无法录音。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public synchronized String getSimSerial(Context context) {
        // A cached value is returned at once. In the background or without READ_PHONE_STATE it
        // returns "" and caches nothing.
        String serial = CacheStore.get("SimSerial");
        if (serial != null) {
            return serial;
        }
        if (APSecuritySdkAccess.isBackgroundRunning((APSecuritySdk) this.target)) {
            return "";
        }

        if (lacksPermission(context, "android.permission.READ_PHONE_STATE")) {
            return "";
        }

        CacheStore.put("SimSerial", serial);
        return serial;
    }

    /**
     * Always answers null. The caller's error code is not used.
     */
    public AccessibilityNodeInfoCompat getNoneEntry(int errorCode) {
        return null;
    }

    @Override
    public void onSizeChanged(int width, int type) {
        // Both branches act only when width is 1, so another width leaves everything untouched.
        switch (kind) {
            case 2:
                // Kind 2 only reacts to type 13, by blanking USER_NICK in the SZWSFiles
                // preferences. Mode 0 is Context.MODE_PRIVATE.
                if (type == 13 && width == 1) {
                    SharedPreferences.Editor editor = ((DownloadOwner) target).fragment.activity.getSharedPreferences("SZWSFiles", 0).edit();
                    editor.putString("USER_NICK", "");
                    editor.apply();
                }
                break;
            default:
                if (type != 6) {
                    // Type 10 wipes the current book folder and six fixed folders under filesPath.
                    if (type == 10 && width == 1) {
                        AppHelper.clearDirectory(MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId);
                        AppHelper.clearDirectory(MainApp.filesPath + "/app");
                        AppHelper.clearDirectory(MainApp.filesPath + "/dicttemp");
                        AppHelper.clearDirectory(MainApp.filesPath + "/usertemp");
                        AppHelper.clearDirectory(MainApp.filesPath + "/advs");
                        AppHelper.clearDirectory(MainApp.filesPath + "/face");
                        AppHelper.clearDirectory(MainApp.filesPath + "/videocache");
                    }
                } else if (width == 1) {
                    // Type 6 clears every SZWSFiles preference through the application context.
                    DownloadOwner owner = (DownloadOwner) target;
                    SharedPreferences.Editor editor = owner.fragment.activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0).edit();
                    editor.clear();
                    editor.apply();
                    // The 500 ms delay gives apply() time to start its write before
                    // ProcessExitTask runs. The Handler needs a Looper on the calling thread.
                    new Handler().postDelayed(new ProcessExitTask(2), 500L);
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Forwards the menu click to the NavigationView's item listener. It returns false when
        // there is no listener or the listener declines the item.
        NavigationView navigationView = (NavigationView) target;
        NavigationView.OnNavigationItemSelectedListener listener = NavigationViewAccess.listener(navigationView);
        if (listener != null && listener.onNavigationItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // Returns false when the drawer is not open. Otherwise it returns true after closing it,
        // except when it is locked open (lock mode 2).
        boolean closed = true;
        DrawerLayout drawerLayout = (DrawerLayout) target;
        if (drawerLayout.isDrawerOpen(view)) {
            if (drawerLayout.getDrawerLockMode(view) != 2) {
                drawerLayout.closeDrawer(view);
            } else {
                closed = false;
            }
            return closed;
        }
        return false;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Kind 11 shows the bitmap as the letter page's word image. Every other kind sets it on
        // the list item's icon.
        switch (kind) {
            case 11:
                LetterMain letterMain = (LetterMain) target;
                letterMain.wordImage.setImageBitmap(bitmap);
                break;
            default:
                ItemHolder itemHolder = (ItemHolder) target;
                itemHolder.icon.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    public void onComplete() {
        int flag = Alipayresult.DEFAULT_FLAG;
        Alipayresult alipayResult = (Alipayresult) target;
        // Waits 1000 ms before the payment result screen returns.
        alipayResult.scheduleReturn(1000);
    }

    /**
     * Like getNoneEntry, it always answers null and ignores the error code.
     */
    public AccessibilityNodeInfoCompat getNoneTooltip(int errorCode) {
        return null;
    }

    @Override
    public void onResult(String message) {
        // Counts finished load tasks. The message text is not used.
        switch (kind) {
            case 14:
                LetterWords letterWords = (LetterWords) target;
                // The count feeds the progress bar directly, so the bar's maximum must have been
                // set to the task total.
                letterWords.nTaskDone++;
                letterWords.pbLoading.setProgress(letterWords.nTaskDone);
                // Once the count reaches the total, the popup is dismissed and set to null. The
                // null check makes this finish step run once, even if extra results arrive: with 3
                // tasks, the third call closes it.
                if (letterWords.nTaskDone >= letterWords.nTotalTasks && letterWords.loadingPopup != null) {
                    letterWords.loadingPopup.dismiss();
                    letterWords.loadingPopup = null;
                    letterWords.arrayAdapter_WordList.notifyDataSetChanged();
                }
                break;
            default:
                // Every kind other than 14 expects a WordBook, with the same counting rules.
                WordBook wordBook = (WordBook) target;
                wordBook.doneCount++;
                wordBook.progressBar.setProgress(wordBook.doneCount);
                if (wordBook.doneCount >= wordBook.taskCount && wordBook.loadingPopup != null) {
                    wordBook.loadingPopup.dismiss();
                    wordBook.loadingPopup = null;
                    wordBook.adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Menu mode changes need no action here.
     */
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }

    /**
     * Type 1 sets the advert flag and opens the app market. Any other type schedules the return
     * after 1000 ms.
     */
    @Override
    public void onProgress(int type) {
        Alipayresult payResult = (Alipayresult) target;
        if (type == 1) {
            AppHelper.saveAdvertFlag(payResult, 1);
            AppHelper.openAppMarket(payResult);
        } else {
            int flag = Alipayresult.DEFAULT_FLAG;
            payResult.scheduleReturn(1000);
        }
    }

    /**
     * Looks up the Android ID in order: value from the security SDK, cached value, then
     * Settings.Secure. The first non-null answer wins.
     */
    public synchronized String getAndroidId2(Context context) {
        String androidId;

        androidId = APSecuritySdkAccess.getAndroidId((APSecuritySdk) target);
        if (androidId != null) {
            return androidId;
        }

        androidId = CacheStore.get("ANDROIDID");
        if (androidId != null) {
            return androidId;
        }

        // The background check comes after the cache lookup, so a cached ID is still returned
        // while the app is in the background, while a fresh lookup there returns "".
        if (APSecuritySdkAccess.isBackgroundRunning((APSecuritySdk) target)) {
            return "";
        }

        String id = "";
        try {
            // A failed read leaves id as "", and a null result is turned into "" below.
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable ignored) {
        }

        String innerId = id;
        if (innerId == null) {
            innerId = "";
        }

        // An empty result is cached too, so later calls return "" without querying Settings again.
        CacheStore.put("ANDROIDID", innerId);
        return innerId;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Kinds 20 and 22 return the insets untouched. The default kind returns them with the
        // system window insets consumed instead.
        switch (kind) {
            case 20:
                CoordinatorLayout layout = (CoordinatorLayout) target;
                if (!ObjectsCompat.equals(layout.getLastWindowInsets(), insets)) {
                    // The layout keeps the insets, draws its status bar background only with a top
                    // inset or a background, hands the insets to its children's behaviours and
                    // lays out again.
                    CoordinatorLayoutAccess.setWindowInsets(layout, insets);
                }
                return insets;

            case 22:
                AppBarLayout appBar = (AppBarLayout) target;
                // Insets are stored only when the bar fits system windows. Otherwise null is
                // stored, so a change can still be detected.
                return AppBarInsetsAccess.onWindowInsetChanged(appBar, insets);

            default:
                // The default kind serves a CollapsingToolbarLayout.
                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) target;
                // Insets are remembered only when the layout fits system windows. Otherwise null
                // is stored, so switching fit mode also counts as a change.
                WindowInsetsCompat toolbarInset =
                    ViewCompat.getFitsSystemWindows(toolbarLayout) ? insets : null;
                // ObjectsCompat.equals accepts null on either side. The layout is laid out again
                // only when the remembered insets actually differ.
                if (!ObjectsCompat.equals(AppBarInsetsAccess.lastInsets(toolbarLayout), toolbarInset)) {
                    AppBarInsetsAccess.setLastInsets(toolbarLayout, toolbarInset);
                    toolbarLayout.requestLayout();
                }
                // The system window insets are consumed, so views later in the dispatch see none
                // of them.
                return insets.consumeSystemWindowInsets();
        }
    }

    /**
     * Used when a callback needs a specific target. kind must match the type target holds, because
     * the callbacks cast without checking.
     */
    public DeviceHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 10. The target is the node provider that matches the running API level: the API 26
     * variant from 26 up, the compat one below. It has no nodes: like getNoneEntry, getNoneTooltip
     * and onResultReceived it answers null and false.
     */
    public DeviceHelper() {
        kind = 10;
        target = new AccessibilityNodeProviderCompat().getProvider();
    }

}
