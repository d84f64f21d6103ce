/*
 * Static helpers for several jobs: a size-capped log file writer, an RC4 routine with a built-in
 * key, a network type probe, edge-effect and animator helpers, and two abstract font callbacks for
 * subclasses. Logging needs setLogConfig first. writeLog and writeException each wrap their text
 * in a one-element list and pass it to writeLogLines, and all of them run under the shared class
 * lock.
 */
package app.device;

import app.util.CommonUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.EdgeEffect;

import cipher.Rc4State;
import androidx.core.content.ContextCompat;
import androidx.core.widget.EdgeEffectCompat;
import logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class DeviceLog {
    public static volatile String cachedValue;
    public static String logFileName = "";
    public static String logHeader = "";
    public static String logDirectory = "";
    public static volatile String cachedResult;
    public static Method cachedMethod;

    public DeviceLog() {
    }

    /**
     * Writes one line made of the header, then ", " plus each entry, then a newline. It does
     * nothing unless both the file name and the header are non-blank, and any I/O failure is
     * swallowed silently.
     */
    public static synchronized void writeLogLines(ArrayList logLines) {
        if (!CommonUtils.isBlank(logFileName)) {
            if (!CommonUtils.isBlank(logHeader)) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(logHeader);
                int size = logLines.size();

                for (int i = 0; i < size; i++) {
                    // Each element is cast to String outside the try, so a non-String element
                    // throws ClassCastException to the caller.
                    String line = (String) logLines.get(i);
                    buffer.append(", " + line);
                }

                buffer.append("\n");

                try {
                    File dir = new File(logDirectory);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File logFile = new File(logDirectory, logFileName);
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }

                    FileWriter writer;
                    // Caps the file: if its length plus this entry would pass 51200, the file is
                    // overwritten with only this entry. For example, 51000 existing plus a
                    // 300-character entry gives 51300, so the old contents are dropped.
                    // buffer.length() counts chars, not encoded bytes.
                    if (logFile.length() + (long) buffer.length() > 51200L) {
                        writer = new FileWriter(logFile);
                    } else {
                        writer = new FileWriter(logFile, true);
                    }

                    try {
                        writer.write(buffer.toString());
                        writer.flush();
                    } finally {
                        // Closing in finally releases the file handle even when write or flush
                        // throws.
                        writer.close();
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    public static synchronized void writeLog(String logEntry) {
        ArrayList list = new ArrayList();
        list.add(logEntry);
        writeLogLines(list);
    }

    /**
     * On API 31 and later the platform returns how much of the pull it consumed. Older versions
     * apply the pull through the compat helper and report the whole delta as consumed.
     */
    public static float pullEdgeEffect(EdgeEffect edge, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return edge.onPullDistance(deltaDistance, displacement);
        }
        EdgeEffectCompat.onPull(edge, deltaDistance, displacement);
        return deltaDistance;
    }

    public static synchronized void setLogConfig(String directory, String filename, String header) {
        logDirectory = directory;
        logFileName = filename;
        logHeader = header;
    }

    /**
     * Returns "0" when there is no context or no active network, and "1" for type 0 (mobile). For
     * type 1 (Wi-Fi) it returns "3" only when a SIM is present, CHANGE_NETWORK_STATE is granted
     * and mobile data is on, and "2" otherwise. Any other type falls out of the switch and returns
     * "0".
     */
    public static String getNetworkType(Context context) {
        String type = "0";
        if (context == null) {
            return type;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return type;
            } else {
                switch (networkInfo.getType()) {
                    case 0:
                        return "1";
                    case 1:
                        try {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                            boolean hasSim = 1 != telephonyManager.getSimState();
                            int checkRtn = ContextCompat.checkSelfPermission(context, "android.permission.CHANGE_NETWORK_STATE");
                            boolean noMobileDataPermission = 0 != checkRtn;
                            // The hidden getMobileDataEnabled is reached by reflection. If it is
                            // missing or fails, the catch logs the error and reports "2".
                            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                            getMobileDataEnabledMethod.setAccessible(true);
                            boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
                            if (hasSim && !noMobileDataPermission && mobileDataEnabled) {
                                type = "3";
                            } else {
                                type = "2";
                            }
                            break;
                        } catch (Throwable e) {
                            Logger.error(e);
                            type = "2";
                            break;
                        }
                }

                return type;
            }
        }
    }

    public static float getEdgeDistance(EdgeEffect edge) {
        // Before API 31 there is no stretch distance, so 0 is reported.
        return Build.VERSION.SDK_INT >= 31 ? edge.getDistance() : 0.0F;
    }

    // RC4 with a fixed key; returns null if the key schedule cannot be built
    public static byte[] rc4Crypt(byte[] data) {
        String k = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
        Rc4State rc4State = new Rc4State();
        rc4State.s = new int[256];
        for (int n = 0; n < 256; n++) {
            ((int[]) rc4State.s)[n] = n;
        }
        rc4State.i = 0;
        rc4State.j = 0;

        int keyIndex = 0;
        int keyJ = 0;
        // Key scheduling reads key characters by index modulo 256, so a key shorter than 256
        // characters makes charAt throw and the method return null.
        for (int n = 0; n < 256; n++) {
            try {
                char c = k.charAt(keyIndex);
                int[] s = (int[]) rc4State.s;
                keyJ = (c + s[n] + keyJ) % 256;
                swap(n, keyJ, s);
                keyIndex = (keyIndex + 1) % 256;
            } catch (Exception e) {
                rc4State = null;
                break;
            }
        }

        if (rc4State != null) {
            int i = rc4State.i;
            int j = rc4State.j;

            // Works in place: data is overwritten and the same array is returned. The keystream
            // depends only on the key, so running the result through again restores the input.
            for (int index = 0; index < data.length; ++index) {
                i = (i + 1) % 256;
                int[] s = (int[]) rc4State.s;
                j = (j + s[i]) % 256;
                swap(i, j, s);
                int keyStreamIndex = ((s[i] + s[j]) % 256);
                data[index] ^= s[keyStreamIndex];
            }

            rc4State.i = i;
            rc4State.j = j;
            return data;
        } else {
            return null;
        }
    }

    public abstract void onFontRetrieved(Typeface typeface, boolean flag);

    public abstract void onFontRetrievalFailed(int reason);

    private static void swap(int from, int to, int[] array) {
        int tmp = array[from];
        array[from] = array[to];
        array[to] = tmp;
    }

    /**
     * A null throwable logs an empty entry. Otherwise the full multi-line stack trace becomes a
     * single entry after the header.
     */
    public static synchronized void writeException(Throwable throwable) {
        ArrayList list = new ArrayList();
        String eMsg = "";
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            eMsg = sw.toString();
        }

        list.add(eMsg);
        writeLogLines(list);
    }

    /**
     * Prepends an animator that does nothing, with a duration equal to the latest end time among
     * the children, so the set spans them all. For example, children with delay 100 and duration
     * 300, and delay 0 and duration 350, give end 400. The caller's list is modified, and an empty
     * list yields only a zero-length filler.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, ArrayList animators) {
        int size = animators.size();
        long end = 0L;

        // find max value of animators start delay+duration
        for (int i = 0; i < size; ++i) {
            Animator animator = (Animator) animators.get(i);
            long endValue = animator.getStartDelay() + animator.getDuration();
            end = Math.max(end, endValue);
        }

        // add zero value animator
        ValueAnimator zeroValueAnimator = ValueAnimator.ofInt(0, 0);
        zeroValueAnimator.setDuration(end);
        animators.add(0, zeroValueAnimator);

        animatorSet.playTogether(animators);
    }
}
