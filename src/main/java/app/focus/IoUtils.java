/*
 * Static helpers for Android I/O and vector path data: reading streams into bytes or text with
 * optional GZIP decoding, in-memory gzip and gunzip, ZIP extraction into a folder, and reflective
 * clearing of a platform theme cache. The path helpers work as a chain. parsePathData splits a
 * path string into PathSegment objects whose params are trimmed by copyFloatArray, copyPathData
 * deep-copies such arrays, and isSameShape compares two of them by command letters and argument
 * counts. The two fetch methods pass fixed durations, timeouts and task objects to
 * AsyncCache.getOrDefault and cast its result to String. The theme-cache helper memoises its
 * reflection lookups in static flags and handles shared by every caller.
 */
package app.focus;

import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import bridge.BridgeContext;
import app.callback.IndexedCallback;
import app.path.PathModels;
import app.print.PrintHelper;
import app.util.MiscHelper;
import device.token.AsyncCache;
import device.token.NetworkInfoTask;
import device.token.UtdidTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class IoUtils {

    /**
     * Reflected handle to ThemedResourceCache#mUnthemedEntries, set by the first flushThemedCache
     * call that finds the class; it stays null if the field lookup failed, which makes later
     * flushes do nothing.
     */
    public static Field unthemedEntriesField;

    /**
     * 清除 ThemedResourceCache 实例中 mUnthemedEntries 所持有的 LongSparseArray 缓存条目。
     *
     * @param longSparseArray ThemedResourceCache 实例
     */
    public static void flushThemedCache(Object longSparseArray) {
        // The class lookup runs once per process: the flag is set even when Class.forName fails,
        // so a missing class is not retried and themedResourceCacheClass stays null.
        if (!classLookupDone) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            classLookupDone = true;
        }
        if (themedResourceCacheClass != null) {
            // The field lookup is likewise tried only once, and only after a class was found.
            if (!fieldLookupDone) {
                try {
                    unthemedEntriesField = themedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                    unthemedEntriesField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e);
                }
                fieldLookupDone = true;
            }
            if (unthemedEntriesField != null) {
                LongSparseArray longSparseArray1 = null;
                try {
                    // The argument is the cache instance itself, despite its parameter name;
                    // reading the field yields its LongSparseArray of unthemed entries, or null if
                    // access fails.
                    longSparseArray1 = (LongSparseArray) unthemedEntriesField.get(longSparseArray);
                } catch (IllegalAccessException e) {
                    Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e);
                }
                if (longSparseArray1 != null) {
                    // Clearing empties the array in place, so the cache object keeps a now-empty
                    // array rather than losing it.
                    longSparseArray1.clear();
                }
            }
        }
    }

    /**
     * Set after the first class lookup attempt, whether or not it succeeded.
     */
    public static boolean classLookupDone;
    /**
     * The ThemedResourceCache class, or null when the lookup failed.
     */
    public static Class themedResourceCacheClass;
    /**
     * Set after the first field lookup attempt, whether or not it succeeded.
     */
    public static boolean fieldLookupDone;

    public static Field cacheSizeField;
    public static Field themedCacheField;
    public static boolean enabledFlag;
    public static boolean initFlag;

    /**
     * Drains the stream into memory in 1 KB chunks until read returns -1. The stream is closed in
     * the finally block even when a read throws, so callers hand ownership of it to this method.
     * An empty stream yields a zero-length array.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // buffered reading
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            inputStream.close();
        }
        byte[] data = bos.toByteArray();
        bos.close();
        return data;
    }

    /**
     * The bytes are always decoded as UTF-8; charsetName only turns on GZIP decoding when it
     * contains the substring gzip, e.g. "gzip" or "x-gzip". Any failure is printed and the empty
     * string returned.
     */
    public static String readString(InputStream input, String charsetName) {
        String text = "";
        InputStream gzipStream = null;
        if (null == charsetName || charsetName.equals("") || !charsetName.contains("gzip")) {
            gzipStream = null;
        } else {
            try {
                // The GZIPInputStream constructor reads the header at once, so a body without a
                // GZIP header fails here and the method returns the empty string.
                gzipStream = new GZIPInputStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                return text;
            }
        }
        try {
            if (gzipStream == null) {
                text = new String(IoUtils.readBytes(input), StandardCharsets.UTF_8);
            } else {
                text = new String(IoUtils.readBytes(gzipStream), StandardCharsets.UTF_8);
                gzipStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Pins value into [min, max]; e.g. clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0. The
     * min test runs first, so if min exceeds max, a value below min returns min.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }


    /**
     * Returns a new array of length newLength, copying the first min(newLength, array.length)
     * values and leaving any extra slots at 0.0f; e.g. {1,2,3} with 5 gives {1,2,3,0,0}, and with
     * 2 gives {1,2}. A negative newLength throws IllegalArgumentException.
     */
    public static float[] copyFloatArray(float[] array, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException();
        }
        int originallength = array.length;
        if (originallength < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int copyLength = Math.min(newLength, originallength);
        float[] result = new float[newLength];
        System.arraycopy(array, 0, result, 0, copyLength);
        return result;
    }


    /**
     * Splits a path string into one segment per command letter, each holding the letter and its
     * numbers. Worked example: "M10,20L30-5z" gives M [10, 20], L [30, -5] and z []. Null input
     * returns null; a malformed number throws a RuntimeException that wraps the
     * NumberFormatException and quotes the bad segment.
     */
    public static PathModels.PathSegment[] parsePathData(String data) {
        if (data == null) {
            return null;
        }
        // start marks the current command letter and end scans past it; end begins at 1 because
        // index 0 is taken as the first command.
        int start = 0;
        int end = 1;
        ArrayList<PathModels.PathSegment> list = new ArrayList<>();
        while (end < data.length()) {
            int currentEnd = end;
            // Find the next command letter (exponent markers are not commands)
            while (currentEnd < data.length()) {
                char c = data.charAt(currentEnd);
                // Each product is zero or negative exactly when c lies in 'A'..'Z' or 'a'..'z'; e
                // and E are excluded so that exponents such as 1e-5 stay inside a number.
                if (((c - 90) * (c - 65) <= 0 || (c - 122) * (c - 97) <= 0) && c != 'e' && c != 'E') {
                    break;
                }
                currentEnd++;
            }
            end = currentEnd;
            // The slice runs from one command letter up to, but not including, the next one; trim
            // drops surrounding whitespace, and a blank slice adds no segment.
            String substring = data.substring(start, end).trim();
            if (substring.length() > 0) {
                float[] floatArray;
                // Close commands take no arguments, so their text is not scanned for numbers.
                if (substring.charAt(0) == 'z' || substring.charAt(0) == 'Z') {
                    floatArray = new float[0];
                } else {
                    try {
                        // Sized to the segment's length, an upper bound on how many numbers it can
                        // hold; copyFloatArray trims the array to count afterwards.
                        float[] results = new float[substring.length()];
                        int count = 0;
                        int length = substring.length();
                        // Scanning starts at 1 to skip the command letter.
                        int startPosition = 1;
                        while (startPosition < length) {
                            int endPosition = startPosition;
                            boolean prevCharIsExponent = false;
                            boolean seenPeriod = false;
                            boolean stopParsing = false;
                            boolean reuseEndChar = false;
                            // Find where the current number ends
                            for (; endPosition < substring.length(); endPosition++) {
                                char currentChar = substring.charAt(endPosition);
                                switch (currentChar) {
                                    // A separator ends the number and is consumed, so the next
                                    // scan starts just past it.
                                    case ' ':
                                    case ',':
                                        prevCharIsExponent = false;
                                        stopParsing = true;
                                        break;
                                    case '-':
                                        // A minus sign not following an exponent starts the next number
                                        if (endPosition != startPosition && !prevCharIsExponent) {
                                            // reuseEndChar keeps the minus sign as the first
                                            // character of the next number, so "30-5" yields 30
                                            // and then -5.
                                            stopParsing = true;
                                            reuseEndChar = true;
                                        }
                                        prevCharIsExponent = false;
                                        break;
                                    case '.':
                                        if (!seenPeriod) {
                                            seenPeriod = true;
                                        } else {
                                            // A second period starts the next number
                                            stopParsing = true;
                                            // As with the minus sign, the second period is kept
                                            // for the next number, so ".5.5" yields 0.5 and 0.5.
                                            reuseEndChar = true;
                                        }
                                        prevCharIsExponent = false;
                                        break;
                                    case 'E':
                                    case 'e':
                                        // Marks an exponent, so a minus sign directly after it
                                        // stays in the same number, as in 2e-3.
                                        prevCharIsExponent = true;
                                        break;
                                    default:
                                        prevCharIsExponent = false;
                                        break;
                                }

                                if (stopParsing) {
                                    break;
                                }
                            }

                            // Empty slices, such as a comma followed by a space, add nothing.
                            if (startPosition < endPosition) {
                                String floatString = substring.substring(startPosition, endPosition);
                                results[count++] = Float.parseFloat(floatString);
                            }
                            if (reuseEndChar) {
                                startPosition = endPosition;
                            } else {
                                startPosition = endPosition + 1;
                            }
                        }

                        floatArray = copyFloatArray(results, count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(MiscHelper.concatWithFragment("error in parsing \"", substring, "\""), e);
                    }
                }

                char charAt = substring.charAt(0);
                PathModels.PathSegment pathSegment = new PathModels.PathSegment();
                pathSegment.type = charAt;
                pathSegment.params = floatArray;
                list.add(pathSegment);
            }
            // The next slice starts at the letter just found; end moves one past it so the scan
            // does not stop on that same letter.
            start = end;
            end++;
        }
        // A lone trailing command letter is never sliced by the loop, because end reaches the
        // string length first; this adds it with no numbers, as with the final z in the example
        // above, or the whole input "M".
        if (end - start == 1 && start < data.length()) {
            char charAt2 = data.charAt(start);
            float[] fArr = new float[0];
            PathModels.PathSegment pathSegment2 = new PathModels.PathSegment();
            pathSegment2.type = charAt2;
            pathSegment2.params = fArr;
            list.add(pathSegment2);
        }
        return list.toArray(new PathModels.PathSegment[list.size()]);
    }


    /**
     * Passes getOrDefault a first argument of 3, a duration of 1 day, IndexedCallback(13), a
     * UtdidTask built on the application context, true, a three-second timeout, the bridge context
     * and false, then casts the result to String.
     */
    public static String fetchWithCache(Context context, BridgeContext bridgeContext) {
        ConcurrentHashMap cache = AsyncCache.cache;
        Context appContext = context == null ? null : context.getApplicationContext();
        return (String) AsyncCache.getOrDefault(3, 1L, TimeUnit.DAYS, new IndexedCallback(13),
                new UtdidTask(appContext, bridgeContext), true, 3L, TimeUnit.SECONDS, bridgeContext, false);
    }

    /**
     * Returns true only when both arrays are non-null, equally long, and match at every index in
     * command letter and number of arguments. The argument values themselves are not compared, so
     * M [0,0] matches M [5,7] but not L [0,0].
     */
    public static boolean isSameShape(PathModels.PathSegment[] pathSegmentArr, PathModels.PathSegment[] pathSegmentArr2) {
        if (pathSegmentArr == null || pathSegmentArr2 == null) {
            return false;
        }
        if (pathSegmentArr.length != pathSegmentArr2.length) {
            return false;
        }
        for (int i = 0; i < pathSegmentArr.length; i++) {
            if (pathSegmentArr[i].type != pathSegmentArr2[i].type || pathSegmentArr[i].params.length != pathSegmentArr2[i].params.length) {
                return false;
            }
        }
        return true;
    }

    public static String fetchIfEnabled(Context context, BridgeContext bridgeContext) {
        // When networkEnable is off, the empty string is returned without calling AsyncCache at
        // all.
        if (!PrintHelper.config().networkEnable) {
            return "";
        }
        ConcurrentHashMap cache = AsyncCache.cache;
        Context appContext = context == null ? null : context.getApplicationContext();
        // Same call shape as fetchWithCache, but with first argument 1, IndexedCallback(12), a
        // NetworkInfoTask with 0, a 200 ms timeout and a final flag of true.
        return (String) AsyncCache.getOrDefault(1, 1L, TimeUnit.DAYS, new IndexedCallback(12),
                new NetworkInfoTask(appContext, 0), true, 200L, TimeUnit.MILLISECONDS, bridgeContext, true);
    }

    /**
     * Compresses the whole array in memory into one GZIP stream through a 4 KB buffer. An empty
     * array still yields a non-empty result that holds the GZIP header and trailer.
     */
    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzipOut = null;

        try {
            bais = new ByteArrayInputStream(data);
            baos = new ByteArrayOutputStream();
            gzipOut = new GZIPOutputStream(baos);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = bais.read(buffer)) != -1) {
                gzipOut.write(buffer, 0, bytesRead);
            }
            gzipOut.flush();
            // finish writes the remaining deflated data and the trailer into baos; reading baos
            // before this step would give a truncated stream.
            gzipOut.finish();
            return baos.toByteArray();
        } finally {
            // Close failures are swallowed so they cannot replace the return value or an exception
            // already in flight.
            if (bais != null) try { bais.close(); } catch (Exception ignored) {}
            if (baos != null) try { baos.close(); } catch (Exception ignored) {}
            if (gzipOut != null) try { gzipOut.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Inflates a complete GZIP byte array in memory through a 4 KB buffer. Input without a GZIP
     * header throws IOException from the GZIPInputStream constructor, and a truncated stream fails
     * during the reads.
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        ByteArrayInputStream bais = null;
        GZIPInputStream gzIn = null;
        ByteArrayOutputStream baos = null;

        try {
            bais = new ByteArrayInputStream(data);
            gzIn = new GZIPInputStream(bais);

            byte[] buffer = new byte[4096];
            baos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = gzIn.read(buffer, 0, 4096)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            baos.flush();
            return baos.toByteArray();
        } finally {
            if (baos != null) try { baos.close(); } catch (Exception ignored) {}
            if (gzIn != null) try { gzIn.close(); } catch (Exception ignored) {}
            if (bais != null) try { bais.close(); } catch (Exception ignored) {}
        }
    }


    /**
     * Deep copy: each segment is new, and its params array is a fresh copy of the same length, so
     * changes to the result leave the input untouched. Null input returns null.
     */
    public static app.path.PathModels.PathSegment[] copyPathData(app.path.PathModels.PathSegment[] pathSegmentArr) {
        if (pathSegmentArr == null) {
            return null;
        }
        app.path.PathModels.PathSegment[] pathSegmentArr2 = new app.path.PathModels.PathSegment[pathSegmentArr.length];
        for (int i = 0; i < pathSegmentArr.length; i++) {
            app.path.PathModels.PathSegment pathSegment = pathSegmentArr[i];
            app.path.PathModels.PathSegment pathSegment2 = new app.path.PathModels.PathSegment();
            pathSegment2.type = pathSegment.type;
            pathSegment2.params = copyFloatArray(pathSegment.params, pathSegment.params.length);
            pathSegmentArr2[i] = pathSegment2;
        }
        return pathSegmentArr2;
    }


    /**
     * Extracts every entry of the ZIP file under outputFolderPath, creating the folder and any
     * needed directories and overwriting files of the same name. It throws IOException at the
     * first entry that cannot be placed, and entries already written stay on disk.
     */
    public static void unzip(String filePath, String outputFolderPath) throws IOException {
        // Create the output directory if it doesn't exist
        File outputFolder = new File(outputFolderPath);
        if (!outputFolder.exists() && !outputFolder.mkdirs()) {
            throw new IOException(MiscHelper.concatPair("Failed to create destination directory: ", outputFolderPath));
        }

        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File entryDestination = new File(outputFolder, zipEntry.getName());

                // Check for path traversal attacks
                if (!entryDestination.getCanonicalPath().startsWith(outputFolder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry is trying to escape the target directory: " + zipEntry.getName());
                }

                if (zipEntry.isDirectory()) {
                    // Create the directory if it doesn't exist
                    if (!entryDestination.isDirectory() && !entryDestination.mkdirs()) {
                        throw new IOException("Failed to create directory: " + entryDestination.getAbsolutePath());
                    }
                } else {
                    // Ensure the parent directories of the file exist
                    File parent = entryDestination.getParentFile();
                    // Parents are created here because an archive may list a file before its
                    // directory entry, or without one.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create parent directory: " + parent.getAbsolutePath());
                    }

                    // Write the file content
                    try (FileOutputStream fileOutputStream = new FileOutputStream(entryDestination)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Reads stop at the end of the current entry rather than the archive, so
                        // each file receives only its own bytes.
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }
                // Closes the current entry before getNextEntry moves on to the next.
                zipInputStream.closeEntry();
            }
        }
    }

}
