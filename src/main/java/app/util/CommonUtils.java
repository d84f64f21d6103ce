/*
 * Groups static helpers for blank checks, a Base64 codec, SHA-1 hex, gzip packing, file deletion
 * and encrypted preference storage, plus abstract onResume and onPause hooks for subclasses.
 * Encrypted storage runs as a chain: getPackageKey derives and caches a 24-character seed in
 * sharedKey, putEncryptedString encrypts with that seed and the preference key and stores the
 * base64Encode output, and getEncryptedString reverses it through base64Decode. Both preference
 * methods are static synchronized, so they lock the class and can't interleave with each other.
 * The custom codec uses Base64Tables, while gzipBase64 uses android.util.Base64 instead.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.base64.Base64Tables;
import app.focus.FocusHelper;
import app.focus.TripleDesCipher;
import bridge.BridgeContext;
import logging.Logger;
import logs.ResourceIdResolver;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.circularreveal.CircularRevealWidget.RevealInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class CommonUtils {
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isEnabled() {
        return false;
    }
    /**
     * 创建圆形揭示动画：同时驱动 RevealInfo 属性动画和系统的 circular reveal 动画
     */
    public static AnimatorSet createRevealAnimator(CircularRevealWidget mRevealView, float x, float y, float endRadius) {
        // Animates the widget's own reveal property toward a circle centred at (x, y) with radius
        // endRadius; it is created before the null check below.
        final Animator revealAnimator =
                ObjectAnimator.ofObject(
                        mRevealView,
                        CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                        CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                        new RevealInfo(x, y, endRadius));

        // The current radius is the start radius of the platform animator, so the caller must set
        // RevealInfo first or an IllegalStateException follows.
        final RevealInfo revealInfo = mRevealView.getRevealInfo();
        if (revealInfo == null)
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");

        // The widget is cast to View, so it must be a View subclass; the centre is truncated to
        // int, e.g. x = 12.7 becomes 12.
        final Animator revealInfoAnimator = ViewAnimationUtils.createCircularReveal(
                (View) mRevealView,
                (int)x,
                (int)y,
                revealInfo.radius,
                endRadius);

        final AnimatorSet set = new AnimatorSet();
        // Both animators get the same timing inside one set; nothing is started here, the caller
        // starts the returned set.
        set.playTogether(revealAnimator, revealInfoAnimator);
        return set;
    }

    /**
     * Cache for getPackageKey: once non-empty it is returned unchanged, and being public and
     * static, any code can replace the seed that later encrypt and decrypt calls use.
     */
    public static String sharedKey;

    /**
     * True for null, the empty string, or text made only of characters Character.isWhitespace
     * accepts; e.g. " \t" is blank and " a " is not, while a non-breaking space counts as content.
     */
    public static boolean isBlank(String s) {
        boolean blank = true;
        if (null != s) {
            final int strLen = s.length();
            if (0 != strLen) {
                for (int i = 0; i < strLen; ++i) {
                    if (!Character.isWhitespace(s.charAt(i))) {
                        blank = false;
                        break;
                    }
                }
            }
        }
        return blank;
    }

    /**
     * 将 value 加密后保存到 preference 中
     */
    public static synchronized void putEncryptedString(Context context,
                                                       String key, String value, BridgeContext logger) {
        // The outer catch means this method doesn't throw; failures are only logged.
        try {
            String enStr;
            String seed = getPackageKey(context);
            try {
                // value is turned into bytes with the platform default charset, matching new
                // String in getEncryptedString; a null value throws here and lands in the catch.
                enStr = base64EncodeToString(TripleDesCipher
                        .encrypt(seed, value.getBytes(), key));
            } catch (Exception ignore) {
                // Any encryption failure, a null value included, leaves enStr null.
                enStr = null;
            }
            // A warning is logged only when there was non-empty text but no ciphertext came out;
            // null or empty input gives no warning.
            boolean cryptError = !TextUtils.isEmpty(value) && TextUtils.isEmpty(enStr);
            if (cryptError)
                FocusHelper.logWarn(logger, "cp",
                        "TriDesDecryptError", key);
            // Putting a null string removes the entry, so a failed encryption erases the old value
            // instead of keeping it; apply() writes asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, enStr).apply();
        }catch (Throwable thr) {
            Logger.error(thr);
        }
    }

    public static synchronized String getEncryptedString(Context context, String key, String defaultValue,
                                            BridgeContext logger) {
        // Stays null when the entry is missing and defaultValue is empty, or when decoding or
        // decryption fails.
        String result = null;
        try {
            // defaultValue is not returned directly: it goes through the same base64-decode and
            // decrypt steps as a stored entry.
            String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
            if (!TextUtils.isEmpty(value)) {
                String seed = getPackageKey(context);
                try {
                    // base64Decode throws IllegalArgumentException on characters it rejects; this
                    // catch turns that and any decrypt error into a null result.
                    byte[] contentBytes = TripleDesCipher.decrypt(seed,
                            base64Decode(value.getBytes()), key);
                    result = new String(contentBytes);
                } catch (Exception ignore) {
                    // do nothing
                }
            }
            // Warns only when stored text existed but produced no plaintext, mirroring the check
            // in putEncryptedString.
            boolean cryptError = !TextUtils.isEmpty(value) && TextUtils.isEmpty(result);
            if (cryptError)
                FocusHelper.logWarn(logger, "cp",
                        "TriDesEncryptError", key);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    public static String getPackageKey(Context context) {
        // Computed once; later calls return the cached value even when given a different context.
        if (TextUtils.isEmpty(sharedKey)) {
            String pck;
            try {
                pck = context.getApplicationContext().getPackageName();
            } catch (Throwable ex) {
                Logger.error(ex);
                pck = "";
            }
            // Pads with '0' and cuts to exactly 24 characters: a 7-character package name gets 17
            // zeros appended, while a 30-character name loses its last 6.
            sharedKey = (pck + "0000000000000000000000000000").substring(0, 24);
        }
        return sharedKey;
    }
    public static boolean isNotBlank(String input) {
        return !isBlank(input);
    }

    public static void deleteRecursive(String filename) {
        File file = new File(filename);
        // Only directories are handled; a path naming a plain file or nothing is left untouched.
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error; then only the directory itself is tried, and
            // File.delete fails on a non-empty directory.
            if (files != null) {
                for (final File child : files) {
                    if (child.isDirectory()) {
                        // Children are emptied depth-first because File.delete removes only empty
                        // directories; delete results are ignored, so one undeletable file keeps
                        // all its parent directories in place.
                        deleteRecursive(child.getAbsolutePath());
                    } else {
                        child.delete();
                    }
                }
            }
            file.delete();
        }
    }


    /**
     * 清除指定的配置，删除成功返回空串，否则返回 null
     *
     * @param fileName  key
     */
    public static String deleteConfigFile(String fileName) {
        // Starts empty and is still empty at the check below, so the file lookup always runs.
        String result = "";
        try {
            // The system property with the same name is cleared first; a null or empty name throws
            // here and is swallowed.
            System.clearProperty(fileName);
        } catch (Throwable ignore) {

        }
        if (isBlank(result)) {
            // Builds the relative path .SystemConfig/<fileName>, e.g. "a.cfg" gives
            // ".SystemConfig/a.cfg" with the "/" separator used on Android.
            String filePathName = MiscHelper.appendTwo(new StringBuilder(".SystemConfig"), File.separator, fileName);
            try {
                if (ResourceIdResolver.isStorageReady()) {
                    File externalSD = Environment.getExternalStorageDirectory();
                    String sdRoot = externalSD.getAbsolutePath();
                    File defaultSettings = new File(sdRoot, filePathName);
                    // Returns the empty string as soon as the file existed and delete() was
                    // called; the delete result is not checked.
                    if (defaultSettings.exists()) {
                        defaultSettings.delete();
                        return result;
                    }
                }
            } catch (Exception ex) {
            }
            // Reached when storage isn't ready, the file is absent, or an exception was thrown.
            result = null;
        }
        return result;
    }

    public static byte[] base64Decode(byte[] input) {
        int length = input.length;
        // An upper bound on output size: 8 characters give 6, an unpadded 6 give 4; padding and
        // whitespace only lower the real count, and the result is trimmed at the end.
        int capacity = length * 3 / 4;
        byte[] out = new byte[capacity];
        // By the checks below, each byte maps to a 6-bit digit, -1 for whitespace or -2 for '=';
        // any other negative entry is rejected.
        final int[] base64Alphabet = Base64Tables.DECODE_TABLE;

        int inPos = 0;
        // 0-3: digits read of the current quad, 4: waiting for the second '=', 5: only whitespace may follow
        int state = 0;
        int value = 0;
        int outPos = 0;

        while (inPos < length) {
            // The fast path only runs at a quad boundary, when no partial digits are pending.
            if (state == 0) {
                // Fast path: whole quads without whitespace or padding
                while (inPos + 4 <= length) {
                    value = base64Alphabet[input[inPos] & 0xff] << 18
                            | base64Alphabet[input[inPos + 1] & 0xff] << 12
                            | base64Alphabet[input[inPos + 2] & 0xff] << 6
                            | base64Alphabet[input[inPos + 3] & 0xff];
                    // A negative entry keeps its sign bit through the shift and OR, so any
                    // whitespace, pad or bad byte makes value negative and the quad is redone,
                    // from its first byte, by the per-character path.
                    if (value < 0) {
                        break;
                    }
                    // Bytes are stored high end first: bits 23-16, 15-8, then 7-0 of the 24-bit
                    // group.
                    out[outPos + 2] = (byte) value;
                    out[outPos + 1] = (byte) (value >> 8);
                    out[outPos] = (byte) (value >> 16);
                    outPos += 3;
                    inPos += 4;
                }
                // All input was clean whole quads, e.g. 8 characters decode here to 6 bytes.
                if (inPos >= length) {
                    break;
                }
            }

            // -1 marks whitespace, -2 marks the '=' pad
            int digit = base64Alphabet[input[inPos++] & 0xff];
            // Whitespace (-1) leaves state unchanged in states 0 to 5, so it may sit anywhere
            // between digits.
            if (state == 0) {
                if (digit >= 0) {
                    value = digit;
                    state++;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 1) {
                if (digit >= 0) {
                    value = value << 6 | digit;
                    state++;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 2) {
                if (digit >= 0) {
                    value = value << 6 | digit;
                    state++;
                } else if (digit == -2) {
                    // Two digits hold 12 bits; the top 8 form the single full byte and the low 4
                    // are dropped, then a second '=' is required.
                    out[outPos++] = (byte) (value >> 4);
                    state = 4;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 3) {
                if (digit >= 0) {
                    value = value << 6 | digit;
                    out[outPos + 2] = (byte) value;
                    out[outPos + 1] = (byte) (value >> 8);
                    out[outPos] = (byte) (value >> 16);
                    outPos += 3;
                    state = 0;
                } else if (digit == -2) {
                    // Three digits hold 18 bits; the two full bytes are bits 17-10 and 9-2, the
                    // low 2 bits being filler.
                    out[outPos + 1] = (byte) (value >> 2);
                    out[outPos] = (byte) (value >> 10);
                    outPos += 2;
                    state = 5;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 4) {
                if (digit == -2) {
                    state++;
                } else if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            } else if (state == 5) {
                if (digit != -1) {
                    throw new IllegalArgumentException("bad base-64");
                }
            }
        }

        // Flush an unpadded final quad
        if (state == 1 || state == 4) {
            throw new IllegalArgumentException("bad base-64");
        }
        // Unpadded tails are accepted: two trailing digits give one byte, three give two, the same
        // as with '=' padding.
        if (state == 2) {
            out[outPos++] = (byte) (value >> 4);
        } else if (state == 3) {
            out[outPos] = (byte) (value >> 10);
            out[outPos + 1] = (byte) (value >> 2);
            outPos += 2;
        }

        // Exact fit returns the buffer itself; a 4-character input ending in "==" has capacity 3
        // but yields 1 byte, so a 1-byte copy is returned, and empty input returns its empty
        // buffer.
        if (outPos == capacity) {
            return out;
        }
        byte[] data = new byte[outPos];
        System.arraycopy(out, 0, data, 0, outPos);
        return data;
    }

    public static String sha1Hex(String str) {
        try {
            String digest;
            // Blank input, whitespace-only included, gives null instead of a hash.
            if (isBlank(str)) {
                digest = null;
            } else {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // Hashing the UTF-8 bytes makes the digest independent of the platform default
                // charset.
                md.update(str.getBytes("UTF-8"));
                byte[] sha1 = md.digest();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < sha1.length; i++) {
                    // %02x formats a Byte as unsigned, so every byte gives two lowercase hex
                    // digits and the result is 40 characters.
                    sb.append(String.format("%02x", sha1[i]));
                }
                digest = sb.toString();
            }
            return digest;
        } catch (Exception e) {
            // Callers get null both for blank input and for any failure, with no way to tell them
            // apart.
            return null;
        }
    }

    /**
     * 字符串相等比较
     */
    public static boolean equalsNullSafe(String left, String right) {
        // Two nulls are equal; null against any string, the empty one included, is not.
        if (left == null) {
            return right == null;
        }

        return left.equals(right);
    }

    /**
     * 字符类型进行压缩再使用Base64进行编码
     */
    public static String gzipBase64(String str) {
        try {
            // 4 字节小端的长度头
            byte[] headerBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
            ByteArrayOutputStream content = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gout = new GZIPOutputStream(content);
            gout.write(str.getBytes("UTF-8"));
            // close() finishes deflating and writes the gzip trailer into content, so the bytes
            // must be read only after this.
            gout.close();
            content.close();

            // 添加头部信息
            byte[] content_with_header = new byte[content.toByteArray().length + 4];
            // Header first, then the gzip data right after it at offset 4.
            System.arraycopy(headerBytes, 0, content_with_header, 0, 4);
            System.arraycopy(content.toByteArray(), 0, content_with_header, 4,
                    content.toByteArray().length);

            // URL_SAFE uses '-' and '_' in place of '+' and '/'; without NO_WRAP,
            // android.util.Base64 also inserts line breaks and ends with a newline.
            return Base64.encodeToString(content_with_header, Base64.URL_SAFE);
        } catch (Exception e) {
            // A null str throws at length() and, like any I/O error, yields the empty string.
            return "";
        }
    }

    /**
     * Raw Map: a non-String value under key throws an uncaught ClassCastException; a null map, a
     * missing key or a null value all give "".
     */
    public static String lookupOrEmpty(String key, Map map) {
        if (map == null) return "";
        String v = (String) map.get(key);
        return v == null ? "" : v;
    }

    /**
     * No-op unless overridden, unlike onResume and onPause, which every concrete subclass must
     * implement.
     */
    public void onReady() {
    }

    public abstract void onResume();

    public abstract void onPause();

    public static byte[] base64Encode(byte[] input) {
        int inputLength = input.length;
        byte[] dictionary = Base64Tables.ENCODE_TABLE;
        int integralLength = inputLength / 3 * 4;
        // Four characters per started 3-byte group: 4 bytes give 8, 6 bytes give exactly 8, an
        // empty input an empty array.
        byte[] buffer = new byte[inputLength % 3 > 0 ? integralLength + 4 : integralLength];

        int inPos = 0;
        int outPos = 0;
        // Starts below zero, so no line break is ever inserted
        int linePlace = -1;

        while (inPos + 3 <= inputLength) {
            // Masking with 0xff keeps negative bytes from sign-extending before the three are
            // packed into 24 bits and emitted as four 6-bit indices, high end first.
            int group = (input[inPos] & 0xff) << 16
                    | (input[inPos + 1] & 0xff) << 8
                    | (input[inPos + 2] & 0xff);
            buffer[outPos] = dictionary[group >> 18 & 0x3f];
            buffer[outPos + 1] = dictionary[group >> 12 & 0x3f];
            buffer[outPos + 2] = dictionary[group >> 6 & 0x3f];
            buffer[outPos + 3] = dictionary[group & 0x3f];
            // linePlace only moves further below zero, so this branch is not taken, which is why
            // the buffer size leaves no room for '\n'.
            if (--linePlace == 0) {
                buffer[outPos + 4] = '\n';
                outPos += 5;
                linePlace = 19;
            } else {
                outPos += 4;
            }
            inPos += 3;
        }

        // 剩余的字节补 '=' 输出
        if (inPos == inputLength - 1) {
            // One leftover byte is shifted left 4 to fill 12 bits, two digits, and two '='
            // complete the quad; the buffer is full, so it returns here.
            int rest = (input[inPos] & 0xff) << 4;
            buffer[outPos] = dictionary[rest >> 6 & 0x3f];
            buffer[outPos + 1] = dictionary[rest & 0x3f];
            buffer[outPos + 2] = '=';
            buffer[outPos + 3] = '=';
            return buffer;
        }
        if (inPos == inputLength - 2) {
            // Two leftover bytes shifted left 2 make 18 bits, three digits, and one '=' completes
            // the quad.
            int rest = (input[inPos] & 0xff) << 10 | (input[inPos + 1] & 0xff) << 2;
            buffer[outPos] = dictionary[rest >> 12 & 0x3f];
            buffer[outPos + 1] = dictionary[rest >> 6 & 0x3f];
            buffer[outPos + 2] = dictionary[rest & 0x3f];
            buffer[outPos + 3] = '=';
        }

        return buffer;
    }

    public static String base64EncodeToString(byte[] input) {
        try {
            // US-ASCII is a charset every Java platform must support, so the AssertionError path
            // is not expected to run.
            return new String(base64Encode(input), "US-ASCII");
        }
        catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
