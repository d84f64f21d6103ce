/*
 * Application class that keeps process-wide state in static fields and fills it when the process
 * starts. onCreate starts an InitRunnable on a background thread, then initSettings fills the
 * statics on the calling thread. These include the shared UserSession, with defaults overwritten
 * from the SZWSFiles preferences, an upper-case SHA-1 hex string, the version and storage paths.
 * Other code reads these statics and uses the activities registry to find or finish screens by
 * class name. getProxyServer and maybeShowAd rely on instance, videoCacheDir and randomOffset, so
 * initSettings must have run first.
 */
package com.cysaren.xxword.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.cysaren.xxword.columns.exercise.DialogClickListener;

import common.UrlFileNameGenerator;
import common.InitRunnable;

import app.util.MiscHelper;
import app.model.ReaderCache;
import app.model.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import app.focus.AppHelper;

public class MainApp extends Application {

    /**
     * Activities keyed by class name, for example "com.cysaren.xxword.MainActivity", so another
     * screen can be looked up by name.
     */
    public static final HashMap<String, Activity> activities;

    public static String versionCode;
    public static String filesPath;
    public static String videoCacheDir;

    /**
     * Null until assigned elsewhere; while it is null or expired, or adDisabled is true,
     * maybeShowAd does nothing.
     */
    public static ReaderCache cachedSettings;

    public static boolean adDisabled;
    public static boolean isDebugging;

    /**
     * Starts at a random value from 0 to 4 and grows by one on each maybeShowAd call that passes
     * its early checks.
     */
    public int randomOffset;
    /**
     * Created lazily by getProxyServer and reused afterwards.
     */
    public HttpProxyCacheServer proxyServer;

    public static MainApp instance;

    public static String emptyText;
    public static String deviceUuid;
    public static int reserved;

    /**
     * Upper-case hex SHA-1 of a fixed string, or empty if SHA-1 is unavailable.
     */
    public static String signatureHash;
    public static float density;
    public static int counter;
    public static UserSession settings;

    static {

        activities = new HashMap<String, Activity>();
        deviceUuid = "";

    }

    /**
     * Finishes every registered activity, skipping null entries, then empties the map so later
     * lookups return null.
     */
    public static void finishAllActivities(){
        for (HashMap.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null)
                activity.finish();
        }
        activities.clear();
    }

    public static String getDeviceUuid(){
        String androidId;
        // Computed once per process and cached in the static field, so later calls return the same
        // string.
        if (TextUtils.isEmpty(deviceUuid)) {
            androidId = AppHelper.getDeviceFingerprint();
            if (TextUtils.isEmpty(androidId))
                androidId = "PsuedoID";
            // The fingerprint's String.hashCode, which is deterministic, becomes the high 64 bits
            // and a fixed constant the low 64 bits, so the same fingerprint always maps to the
            // same UUID.
            deviceUuid = new UUID(androidId.hashCode(), -1138643496).toString();
        }
        return deviceUuid;
    }

    public static void exitApp(){
        // Unlike finishAllActivities, this leaves the map as it is; System.exit ends the process
        // right after.
        for (HashMap.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null)
                activity.finish();
        }
        System.exit(0);
    }

    // Checks for an attached debugger, then for a tracer in /proc/self/status
    public static boolean isBeingDebugged(){
        boolean debuggerConnected = false;
        try {
            if (Debug.isDebuggerConnected())
                debuggerConnected = true;
            else {
                // The second check reaches the same Debug method through reflection; any exception
                // in either check is swallowed and counts as not connected.
                Class debugClass = Class.forName("android.os.Debug");
                Method isDebuggerConnectedMethod = debugClass.getMethod("isDebuggerConnected");
                Object isOpen = isDebuggerConnectedMethod.invoke(null);
                if (isOpen != null)
                    debuggerConnected = (Boolean) isOpen;
            }
        } catch (Exception e) {}

        if(debuggerConnected) return true;

        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/self/status"));
            while (((content = br.readLine()) != null)) {
                if (content.startsWith("TracerPid:")) {
                    // Splitting the line on whitespace leaves the number at index 1; for example
                    // "TracerPid: 1234" gives true and "TracerPid: 0" gives false.
                    content = content.split("\\s+")[1];
                    return Integer.parseInt(content) > 0;
                }
            }
        } catch (IOException | NumberFormatException ex) {
            ex.printStackTrace();
        } finally {
            // Runs even after the early return above, so the reader is closed on every path.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Also reached when no TracerPid line exists or when reading or parsing fails.
        return false;
    }


    // This produces the cache server
    public static HttpProxyCacheServer getProxyServer() {
        // Needs initSettings to have set instance and videoCacheDir; both are null before that.
        if (instance.proxyServer == null) {
            File cacheDirectory = new File(videoCacheDir);
            // Uses the video cache folder if it exists or can be created; otherwise the builder
            // falls back to its own default location.
            if (cacheDirectory.exists() || cacheDirectory.mkdirs()) {
                instance.proxyServer = new HttpProxyCacheServer.Builder(instance)
                        .fileNameGenerator(new UrlFileNameGenerator())
                        .cacheDirectory(cacheDirectory)
                        .build();
            }
            else{
                instance.proxyServer = new HttpProxyCacheServer.Builder(instance)
                        .fileNameGenerator(new UrlFileNameGenerator())
                        .build();
            }
        }
        return instance.proxyServer;
    }

    public final void initSettings(){
        instance = this;
        // A session created earlier in the process is kept; defaults are filled in only for a new
        // one.
        if (UserSession.instance == null){
            UserSession settings = new UserSession();
            settings.firstRun = true;
            settings.nightMode = true;
            settings.userId = 0;
            settings.vibrate = true;
            settings.autoPlay = false;
            settings.syncEnabled = true;
            settings.fontSize = 0;
            settings.dailyGoal = 1;
            settings.reminderHour = 0;
            settings.settings = new HashMap<String, String>();
            UserSession.instance = settings;
        }
        settings = UserSession.instance;

        Random r = new Random();
        // nextInt(5) gives 0 to 4. For example, with rate 5 and a start of 3, the dialog first
        // appears on the third passing call (offsets 3, 4, 0).
        randomOffset = r.nextInt(5);

        versionCode = String.valueOf(101005);
        String s = "";
        byte[] digest = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update("APP_SECRET_PLACEHOLDER".getBytes());
            digest = sha.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digest != null) {
            StringBuilder sb = new StringBuilder();
            final int length = digest.length;
            for (int i = 0; i < length; i++) {
                // & 255 maps the signed byte to 0 to 255, and single digits are zero-padded, so
                // byte 10 becomes "a" and then "0a". The 20-byte digest therefore always gives 40
                // characters.
                final String phex = Integer.toHexString(digest[i] & 255);
                if (phex.length() == 1) {
                    sb.append("0");
                    sb.append(phex);
                } else {
                    sb.append(phex);
                }
            }
            s = sb.toString().toUpperCase();
        }
        signatureHash = s;

        emptyText = "";
        filesPath = getFilesDir().toString();
        videoCacheDir = MiscHelper.appendTwo(new StringBuilder(), filesPath, "/videocache/");

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("SZWSFiles", android.content.Context.MODE_PRIVATE);
        // The preference values overwrite the defaults above on every start. Since LetterSound
        // defaults to true, autoPlay ends up true unless false was stored.
        settings.userId = sharedPreferences.getInt("UserID", 0);
        settings.vibrate = sharedPreferences.getBoolean("OpenAudio", true);
        settings.autoPlay = sharedPreferences.getBoolean("LetterSound", true);
        settings.syncEnabled = sharedPreferences.getBoolean("AutoNext", true);
        settings.fontSize = sharedPreferences.getInt("AutoNextInterval", 0);
        settings.dailyGoal = sharedPreferences.getInt("AutoNextRepeat", 1);
        // True exactly when the stored user id is 0.
        settings.loggedIn = settings.userId == 0;
    }


    @Override
    public final void onCreate() {

        super.onCreate();
        // The background task starts before initSettings, and nothing here waits for it.
        new Thread(new InitRunnable()).start();
        initSettings();
    }

    public final void maybeShowAd(Context context, int rate){

        // Returns without changing randomOffset when there are no cached settings, they are
        // expired, or ads are disabled.
        if (cachedSettings == null || cachedSettings.expired || adDisabled)
            return;
        // rate must be non-zero, since % by zero throws ArithmeticException. For example, rate 3
        // with offset 2 shows nothing and offset becomes 3, so the next call shows the dialog.
        if (randomOffset % rate == 0) {
             DialogClickListener deviceAuthDialog = new DialogClickListener(context);
             deviceAuthDialog.showDialog();
        }
        randomOffset += 1;
    }



}
