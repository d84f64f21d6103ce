/*
 * Static helpers shared by the payment code: JSON conversion through JsonParser and the a and b
 * types, trade-token parsing and encrypted storage, UTC date handling, theme-attribute and color
 * helpers, and PopupWindow settings that fall back to reflection before API 23. The reflective
 * PopupWindow paths cache their Method or Field in static fields, with a matching flag so each
 * lookup is attempted once per process. initService fills serviceInstance at most once, under a
 * class lock.
 */
package app.compat;

import bridge.BridgeContext;
import logging.Logger;
import app.focus.FocusHelper;
import json.JsonParser;
import json.JsonUtils;
import app.util.CommonUtils;
import app.util.TypeUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.PopupWindowCompat;

import com.google.android.material.resources.MaterialAttributes;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.alipay.a;
import org.json.alipay.b;

public abstract class PayUtils {
    /**
     * Hidden PopupWindow setter found by reflection; stays null until looked up, or if the lookup
     * failed.
     */
    public static Method setWindowLayoutTypeMethod;
    /**
     * Set after the first lookup attempt, so a failed lookup is not retried on later calls.
     */
    public static boolean layoutMethodChecked;
    public static boolean overlapFieldChecked;

    /**
     * Private mOverlapAnchor field handle; stays null until looked up, or if the lookup failed.
     */
    public static Field overlapAnchorField;
    /**
     * Becomes true after initService runs, even if createRomStrategy returned null, so creation is
     * never retried.
     */
    public static boolean serviceInitialized;
    public static ContextStringProvider serviceInstance;

    // Reads a system property through the hidden SystemProperties class; "" on any failure.
    public static String getSystemProperty(String key) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // The receiver passed to invoke is ignored because get is static; the second argument
            // is the value returned when the key is unset.
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null for null input; otherwise the value is normalized first, and the normalized
     * type picks the branch: simple types through b.c, collections through a, maps through b.
     */
    public static String toJsonString(Object obj) {
        if (obj == null) {
            return null;
        }

        Object normalObj = JsonUtils.normalize(obj);
        if (TypeUtils.isSimpleType(normalObj.getClass())) {
            return b.c(normalObj.toString());
        } else if (Collection.class.isAssignableFrom(normalObj.getClass())) {
            return new a((List) normalObj).toString();
        } else if (Map.class.isAssignableFrom(normalObj.getClass())) {
            return new b((Map) normalObj).toString();
        } else {
            // Any other normalized type is rejected rather than serialized.
            throw new IllegalArgumentException("Unsupported Class : " + normalObj.getClass());
        }
    }

    /**
     * Scales originalColor's alpha by alphaFactor and composites the result over color. For
     * example, alpha 200 with factor 0.5 gives 100. The scaled alpha must stay within 0–255, since
     * setAlphaComponent rejects other values.
     */
    public static int blendColorAlpha(@ColorInt int color, float alphaFactor, @ColorInt int originalColor) {
        int alpha = Color.alpha(originalColor);
        int scaledAlpha = Math.round((float) alpha * alphaFactor);
        int withAlpha = ColorUtils.setAlphaComponent(originalColor, scaledAlpha);
        return ColorUtils.compositeColors(withAlpha, color);
    }

    // Looks for result={...} segments and takes the trade_token value, quoted or not.
    public static String parseTradeToken(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // The outer loop never breaks, so when several segments match, the last one's token wins;
        // null or empty input, or no match, yields null.
        String[] segments = result.split(";");

        String token = null;
        for (int i = 0; i < segments.length; ++i) {
            if (segments[i].startsWith("result={") && segments[i].endsWith("}")) {
                String segment = segments[i];
                // 8 is the length of "result={"; the substring drops it and the closing brace. For
                // result={a=1&trade_token="xyz"}, the params are a=1 and trade_token="xyz", and
                // the token is xyz.
                String[] params = segment.substring(8, segment.length() - 1).split("&");
                for (int j = 0; j < params.length; ++j) {
                    if (params[j].startsWith("trade_token=\"") && params[j].endsWith("\"")) {
                        String param = params[j];
                        // 13 is the length of trade_token=" and the last character removed is the
                        // closing quote.
                        token = param.substring(13, param.length() - 1);
                        break;
                    }

                    // Unquoted form. A value with an opening quote but no closing one also lands
                    // here and keeps its leading quote.
                    if (params[j].startsWith("trade_token=")) {
                        // 12 is the length of "trade_token=".
                        token = params[j].substring(12);
                        break;
                    }
                }
            }
        }

        return token;
    }

    /**
     * Because the target calendar was cleared, only year, month and day are copied, so the result
     * is midnight UTC of the input's UTC date.
     */
    public static Calendar truncateToDate(Calendar calendar) {
        Calendar source = toUtcCalendar(calendar);
        Calendar date = toUtcCalendar(null);
        date.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DATE));
        return date;
    }

    /**
     * Null or empty input returns null. Trimming happens after that check, so a whitespace-only
     * string reaches JsonParser as "". Bracketed text is wrapped in a, braced text in b, and
     * anything else is passed through as a raw string.
     */
    public static final Object fromJson(String json, Type type) {
        if (json != null && json.length() != 0) {
            Object parsed;
            json = json.trim();
            if (json.startsWith("[") && json.endsWith("]")) {
                parsed = new a(json);
                return JsonParser.parse(parsed, type);
            } else if (json.startsWith("{") && json.endsWith("}")) {
                parsed = new b(json);
                return JsonParser.parse(parsed, type);
            } else {
                return JsonParser.parse(json, type);
            }
        } else {
            return null;
        }
    }

    /**
     * Null yields a cleared calendar with every field unset, i.e. the epoch; otherwise the same
     * instant viewed in UTC.
     */
    public static Calendar toUtcCalendar(@Nullable Calendar calendar) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (calendar == null) {
            utc.clear();
            return utc;
        } else {
            utc.setTimeInMillis(calendar.getTimeInMillis());
            return utc;
        }
    }

    /**
     * Resolves the theme attribute id in the view's context and returns its resource id;
     * resolveOrThrow throws, naming the view's class, when the theme lacks it.
     */
    public static int getViewId(View view, int id) {
        Context context = view.getContext();
        String className = view.getClass().getCanonicalName();
        return MaterialAttributes.resolveOrThrow(context, id, className);
    }

    // Before API 23 the setter is hidden, so it is looked up once via reflection.
    public static void setWindowLayoutType(PopupWindow window, int layoutType) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            PopupWindowCompat.setWindowLayoutType(window, layoutType);
            return;
        }

        // A failed lookup leaves the Method null with the flag set, so later calls quietly do
        // nothing.
        if (!layoutMethodChecked) {
            try {
                setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", Integer.TYPE);
                setWindowLayoutTypeMethod.setAccessible(true);
            } catch (Exception e) {
            }
            layoutMethodChecked = true;
        }

        Method method = setWindowLayoutTypeMethod;
        if (method != null) {
            try {
                // Reflection failures are swallowed, so the layout type may simply stay unchanged.
                method.invoke(window, layoutType);
            } catch (Exception e) {
            }
        }

    }

    public static void initService() {
        if (serviceInstance == null && !serviceInitialized) {
            synchronized (PayUtils.class) {
                // Rechecked inside the lock so that two threads passing the outer check create
                // only one instance.
                if (serviceInstance == null && !serviceInitialized) {
                    serviceInstance = FocusHelper.createRomStrategy();
                    serviceInitialized = true;

                }
            }
        }
    }

    public static void saveTradeToken(BridgeContext bridgeContext, Context context, String result) {
        try {
            String str = parseTradeToken(result);
            // Only whether a token exists is logged, never its value.
            Logger.info("mspl", "trade token: " + (TextUtils.isEmpty(str) ? "empty" : "present"));
            if (!TextUtils.isEmpty(str)) {
                // Empty or missing tokens are not written, so an earlier stored token survives.
                CommonUtils.putEncryptedString(context, "pref_trade_token", str, bridgeContext);
            }
        } catch (Throwable e) {
            FocusHelper.logException(bridgeContext, "biz", "SaveTradeTokenError", e);
            Logger.error(e);
        }

    }

    /**
     * Removes one leading and one trailing quote; null or empty values come back unchanged.
     * "\"abc\"" becomes abc, and a lone quote becomes "" because the trailing check then sees an
     * empty string.
     */
    public static String stripQuotes(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.startsWith("\"")) {
                value = value.replaceFirst("\"", "");
            }

            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
        }

        return value;
    }

    // Before API 23 the overlap flag is only reachable through the private mOverlapAnchor field.
    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            PopupWindowCompat.setOverlapAnchor(popupWindow, overlapAnchor);
            return;
        }

        // Same once-only lookup as the layout-type setter; a missing field is logged a single
        // time.
        if (!overlapFieldChecked) {
            try {
                overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                overlapAnchorField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", e);
            }

            overlapFieldChecked = true;
        }

        Field field = overlapAnchorField;
        if (field != null) {
            try {
                // The boolean is autoboxed for Field.set; an access failure is logged and the flag
                // stays unchanged.
                field.set(popupWindow, overlapAnchor);
            } catch (IllegalAccessException e) {
                Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", e);
            }
        }

    }
}
