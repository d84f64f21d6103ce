/*
 * Collects stateless static helpers: StringBuilder and concatenation shortcuts, small HashMap
 * builders, switch tables mapping small indices to result codes, messages, rule names and
 * network-type names, and thin wrappers over Android views, preferences and files. There are no
 * fields, so each call stands alone. The helpers taking a StringBuilder append to the caller's
 * builder, and most return its whole contents, not just the appended part. The lookup tables throw
 * a NullPointerException through throw null for any index outside their cases, while toIndex maps
 * result codes back to indices and falls back to 2.
 */
package app.util;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaren.xxword.MainActivity;
import com.microsoft.cognitiveservices.speech.PropertyCollection;
import com.microsoft.cognitiveservices.speech.util.Contracts;
import com.microsoft.cognitiveservices.speech.util.IntRef;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.util.HashMap;

public abstract class MiscHelper {

    /**
     * Appends the message, "null" when there is none, to the caller's builder and logs the whole
     * builder contents with Log.e under TAG.
     */
    public static void appendAndLogError(Exception ex, StringBuilder sb, String TAG) {
        sb.append(ex.getMessage());
        Log.e(TAG, sb.toString());
    }

    /**
     * Mutates sb and returns all of its contents, e.g. "id=" plus 5 and "!" gives "id=5!".
     */
    public static String appendIntAndString(StringBuilder sb, int i, String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }

    /**
     * Linear mapping: y = 10, start = 4, factor = 2, startRadius = 1 gives (10 - 4) * 2 + 1 = 13.
     */
    public static float scaleAndOffset(float y, float start, float factor, float startRadius) {
        return ((y - start) * factor) + startRadius;
    }

    /**
     * Valid indices are 1 to 8; any other index throws a NullPointerException from throw null.
     */
    public static int toResultCode(int i) {
        switch (i) {
            case 1: return 9000;
            case 2: return 4000;
            case 3: return 6001;
            case 4: return 6002;
            case 5: return 6007;
            case 6: return 4001;
            case 7: return 5000;
            case 8: return 8000;
        }
        throw null;
    }

    public static String joinWithInt(String s, int i, String s2) {
        return new StringBuilder(s).append(i).append(s2).toString();
    }

    /**
     * Valid indices are 1 to 9; others throw a NullPointerException.
     */
    public static String toRuleName(int i) {
        switch (i) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
        }
        throw null;
    }

    /**
     * When k1 equals k2 the second value overwrites the first and the map has one entry.
     */
    public static HashMap mapOfPairs(String k1, String v1, String k2, String v2) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /**
     * Indices 5 to 7 share one name, as do 8 and 9; anything outside 1 to 16 throws a
     * NullPointerException.
     */
    public static String networkTypeName(int i) {
        switch (i) {
            case 1: return "WIFI";
            case 2: return "unicom2G";
            case 3: return "mobile2G";
            case 4: return "telecom2G";
            case 5:
            case 6:
            case 7: return "telecom3G";
            case 8:
            case 9: return "unicom3G";
            case 10: return "LTE";
            case 11: return "IDEN";
            case 12: return "HSUPA";
            case 13: return "HSPA";
            case 14: return "HSPAP";
            case 15: return "5G";
            case 16: return "none";
        }
        throw null;
    }

    public static PropertyCollection newPropertyCollection(long hr, IntRef intRef) {
        // The status is checked before the collection is built, so a failing status produces no
        // collection.
        Contracts.throwIfFail(hr);
        return new PropertyCollection(intRef);
    }

    public static int toIndex(int i) {
        // Codes 4001, 5000, 8000, 9000, 6001 and 6002 map back to the indices toResultCode gives
        // them; every other code, 4000 included, yields 2.
        if (i != 4001) {
            if (i != 5000) {
                if (i != 8000) {
                    if (i != 9000) {
                        if (i != 6001) {
                            return i != 6002 ? 2 : 4;
                        }
                        return 3;
                    }
                    return 1;
                }
                return 8;
            }
            return 7;
        }
        return 6;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static String appendExceptionLabel(RecyclerView rv, StringBuilder sb) {
        // A null rv throws at rv.getAdapter(); the label is appended to the caller's builder and
        // the full contents returned.
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    /**
     * Sets orientation and gravity on ll itself, but the returned params are not applied to ll;
     * the caller must attach them.
     */
    public static LinearLayout.LayoutParams createLinearParams(LinearLayout ll, int orientation, int gravity, int width, int height) {
        ll.setOrientation(orientation);
        ll.setGravity(gravity);
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Used by CommonUtils.deleteConfigFile to build ".SystemConfig" plus separator plus file name.
     */
    public static String appendTwo(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    public static String concatThree(String s1, String s2, String s3) {
        return new StringBuilder(s1).append(s2).append(s3).toString();
    }

    public static boolean fileExists(String s) {
        return new File(s).exists();
    }

    public static SharedPreferences.Editor getPrefsEditor(MainActivity act, String name, int mode) {
        // Uses the application context; changes take effect only once the caller commits or
        // applies the editor.
        return act.getApplicationContext().getSharedPreferences(name, mode).edit();
    }

    public static StringBuilder concatToBuilder(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static String messageForCode(int i) {
        // Same index range 1 to 8 as toResultCode; other indices throw a NullPointerException.
        switch (i) {
            case 1: return "处理成功";
            case 2: return "系统繁忙，请稍后再试";
            case 3: return "用户取消";
            case 4: return "网络连接异常";
            case 5: return "支付未完成";
            case 6: return "参数错误";
            case 7: return "重复请求";
            case 8: return "支付结果确认中";
        }
        throw null;
    }

    /**
     * Returns a mutable HashMap with one entry, so callers can add more.
     */
    public static HashMap singletonMap(String key, String value) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * fr is appended through String.valueOf, so a null fr becomes "null".
     */
    public static String concatWithFragment(String s1, Object fr, String s3) {
        return new StringBuilder(s1).append(fr).append(s3).toString();
    }

    public static String concatPair(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }
}
