/*
 * Groups static Android helpers, plus a few instance font-loading methods whose work subclasses
 * finish through the two abstract typeface factories. getChannelCode maps the device brand or
 * model to a channel code, and openAppMarket branches on that code to pick a store intent, falling
 * back to launchInPackage or a generic market URI. For signed requests, buildSignedQuery sorts the
 * parameters, adds an MD5 of the app's signing certificate and passes the text to hmacSha1Base64,
 * keyed by MainApp.signatureHash. createQrCode turns a ZXing bit matrix into pixels and hands the
 * bitmap to overlayLogo when a logo is given, while clearDirectory hands nested folders to
 * deleteRecursively. The public static fields are mutable state open to any caller, and
 * incrementCounter is synchronized so its read, increment and write run as one step within the
 * process.
 */
package app.focus;

import app.util.CommonUtils;
import app.util.MiscHelper;

import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.AfterPermissionGranted;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import com.cysaren.xxword.utilitis.DrawableHelper;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import download.AudioDownloadCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.BitmapListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 应用工具类
 */
public abstract class AppHelper
{
    public static boolean enabled = false;
    public static String cachedValue;
    public static String base64Text = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB";
    public static String basePath = "";

    public AppHelper() {
        // 创建后未被使用的映射实例
        new ConcurrentHashMap<>();
    }

    /**
     * Returns the installed version code of pkg, or -1 when the package is not installed or no
     * PackageInfo comes back. openAppMarket compares this against 84000, so a missing store (-1)
     * never passes that check.
     */
    public static long getVersionCode(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // From API 28 (P) the full long version code is read; older releases only expose
                // the int versionCode, which is widened to long.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return -1;
    }

    /** 
     * 获取评分等级
     * 
     * @param score 分数
     * @return 等级（0-5）
     */
    public static int getRatingLevel(double score) {
        // The thresholds sit just below the round numbers, so a score of exactly 90 gives 5 and a
        // score of exactly 60 gives 3. As an example, 59.999 is not above 59.999 but is above
        // 49.999, so it gives 2. NaN fails every comparison and falls through to 0, as do negative
        // scores.
        if (score > 89.999)
            return 5;
        if (score > 79.999)
            return 4;
        if (score > 59.999)
            return 3;
        if (score > 49.999)
            return 2;
        if (score > 29.999)
            return 1;
        return 0;
    }

    /** 
     * 打开应用市场
     * 
     * @param activity Activity对象
     */
    public static void openAppMarket(Activity activity) {
        Context context = activity;
        // The channel code comes from the device brand or model, not from build configuration, so
        // the same APK takes different branches on different phones.
        String channelCode = AppHelper.getChannelCode();
        if (channelCode.equals("A")) {// 华为
            try {
                // This branch targets one store package through its own detail action and
                // package-name extra. If that activity is missing, startActivity throws, and the
                // catch below shows a toast instead of crashing.
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", "com.cysaren.xxword");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装华为应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (channelCode.equals("L")) {// 荣耀
            try {
                Uri uri = Uri.parse("honormarket://details?id=com.cysaren.xxword");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets the store open as its own task. The flag would also
                // be required if a non-Activity context were ever passed in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装荣耀应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (channelCode.equals("B")) {// OPPO
            if (getVersionCode(context, "com.heytap.market") >= 84000) {
                launchInPackage(context, Uri.parse("oaps://mk/developer/comment?pkg=com.cysaren.xxword"), "com.heytap.market");
            }
            if (getVersionCode(context, "com.oppo.market") >= 84000) {
                launchInPackage(context, Uri.parse("oaps://mk/developer/comment?pkg=com.cysaren.xxword"), "com.oppo.market");
            } else {
                try {
                    Uri uri = Uri.parse("market://details?id=com.cysaren.xxword");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else if (channelCode.equals("C")) {// vivo
            try {
                // The extra th_name query parameter is part of the URI this store receives.
                // setPackage then restricts resolution to that store, so no chooser appears.
                Uri uri = Uri.parse("market://details?id=com.cysaren.xxword&th_name=need_comment");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.bbk.appstore");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装Vivo应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (channelCode.equals("D")) {// MIUI
            try {
                Uri uri = Uri.parse("mimarket://comments?id=com.cysaren.xxword");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CATEGORY_BROWSABLE is added together with setPackage, so only an activity in
                // that package that accepts browsable VIEW intents for this scheme can handle the
                // request.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.xiaomi.market");
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装小米应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {// 其他品牌
            try {
                Uri uri = Uri.parse("market://details?id=com.cysaren.xxword");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空目录文件
     * 
     * @param path 目录路径
     */
    public static void clearDirectory(String path) {
        // Deletes everything inside path but keeps the directory itself, unlike deleteRecursively,
        // which also removes the folder it is given. A missing path, a plain file or an unreadable
        // directory returns quietly with nothing deleted.
        File file = new File(path);
        if (!file.exists()) //如果文件夹不存在
            return;
        if (!file.isDirectory()) //判断是否是文件夹
            return;
        File[] files = file.listFiles();
        if (files == null) //无法列出文件时直接返回
            return;
        for (File f : files) {
            if (f.isFile()) {
                // The boolean from delete is ignored, so a file that cannot be removed stays
                // behind with no signal to the caller.
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f);
            }
        }
    }

    /**
     * Keeps a per-name counter in encrypted storage through CommonUtils and returns the new value.
     * A missing, empty or unparsable stored value counts as 0, so the first call returns 1. For
     * example, a stored "41" is written back as "42" and 42 is returned.
     */
    public static synchronized long incrementCounter(Context ctx, String name) {
        long ret = 0;
        String t = null;
        try {
            t = CommonUtils.getEncryptedString(ctx, name, null, null);
            // TextUtils.isEmpty is true for both null and "", so a name that has never been stored
            // leaves ret at 0 instead of reaching parseLong.
            if (!TextUtils.isEmpty(t)) {
                ret = Long.parseLong(t);
            }
        } catch (Throwable tx) {
        }
        // No bound is checked, so a stored Long.MAX_VALUE would wrap to Long.MIN_VALUE here.
        ++ret;
        try {
            String tt = Long.toString(ret);
            // A failed write is swallowed, so the caller still gets the incremented value even
            // though the next call will read the old one again.
            CommonUtils.putEncryptedString(ctx, name, tt, null);
        } catch (Throwable tx) {
        }
        return ret;
    }

    /**
     * 分析权限执行结果，并调用相应方法
     * 
     * @param requestCode 请求码
     * @param permissions 权限数组
     * @param grantResults 授权结果数组
     * @param receivers 接收对象，包含PermissionHost对象，均可接收回调
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // Splits permissions by the grant result at the same index, so grantResults must be at
        // least as long as permissions or the loop throws ArrayIndexOutOfBoundsException.
        ArrayList<String> granted = new ArrayList<String>();
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        // Each receiver is handled on its own, and the steps below run in a fixed order: dismiss
        // the popup, then report denials, then run annotated methods.
        for (Object object : receivers) {
            //先让dialog消失
            if ((!granted.isEmpty()) && (object instanceof PermissionCallbacks)) {
                // Any receiver implementing PermissionCallbacks must also be a BaseActivity, or
                // this cast throws ClassCastException.
                BaseActivity pm = (BaseActivity) ((PermissionCallbacks) object);
                pm.dismissPermissionPopup();
                // The shared static listener fires only when the number of granted permissions
                // reaches the count the activity is waiting for. For example, with
                // pendingPermissionCount 2 and one grant, no callback is made. The result array is
                // always the single value 0.
                if (granted.size() >= pm.pendingPermissionCount) {
                    BitmapListener callback = BaseActivity.permissionCallback;
                    if (callback != null) {
                        callback.onPermissionResult(new int[] { 0 }, requestCode);
                    }
                }
            }
            //回调被拒绝的权限
            if ((!denied.isEmpty()) && (object instanceof PermissionCallbacks)) {
                BaseActivity pm = (BaseActivity) ((PermissionCallbacks) object);
                pm.onPermissionsDenied(requestCode, denied);
            }
            //全部授权成功
            if (!granted.isEmpty() && denied.isEmpty()) {
                Class clazz = object.getClass();
                boolean isActivity = false;
                // A class whose simple name ends in an underscore and that implements the
                // AndroidAnnotations HasViews interface is treated as a generated subclass, so the
                // search starts one level up. If that library is absent, the class lookup fails
                // and the object's own class is used.
                if (object.getClass().getSimpleName().endsWith("_")) {
                    try {
                        Class superclazz = Class.forName("org.androidannotations.api.view.HasViews");
                        isActivity = superclazz.isInstance(object);
                    } catch (ClassNotFoundException e) {
                        isActivity = false;
                    }
                }
                if (isActivity)
                    clazz = clazz.getSuperclass();
                // Walks from the chosen class up to Object and checks only the methods declared at
                // each level. Every method whose annotation value equals requestCode is invoked,
                // including private ones.
                while (clazz != null) {
                    Method[] methods = clazz.getDeclaredMethods();
                    for (final Method method : methods) {
                        AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                        if (annotation != null && annotation.value() == requestCode) {
                            // Only the parameter count is checked. A method that takes arguments
                            // stops the whole dispatch with a RuntimeException, which is not
                            // caught here.
                            if (method.getParameterTypes().length > 0) {
                                throw new RuntimeException("Cannot execute method " + method.getName() + " because it is non-void method and/or has input parameters.");
                            }

                            try {
                                if (!method.isAccessible()) {
                                    method.setAccessible(true);
                                }
                                // Failures inside the invoked method are logged, not rethrown, so
                                // the loop goes on to the remaining methods and receivers.
                                method.invoke(object);
                            } catch (IllegalAccessException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                            } catch (InvocationTargetException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    /**
     * 简化形式启动应用市场
     * 
     * @param context 上下文
     * @param uri uri
     * @param pkgName 包名
     * @return true启动成功，false启动失败
     */
    public static boolean launchInPackage(Context context, Uri uri, String pkgName) {
        // Sends an ACTION_VIEW intent for uri, resolved only inside pkgName. Returns true once
        // startActivity succeeds; otherwise it shows a toast whose text is fixed no matter which
        // package was asked for, and returns false.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(pkgName);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "您的手机没有安装Oppo应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据输入值及输入字符串，通过HmacSHA1加密，然后加base64处理
     * 
     * @param value 待加密的字符串
     * @param urlEncode 是否使用encodeURI加码
     * @param signal 加密的关键字
     * @return  已加密的字符串
     */
    public static String hmacSha1Base64(String value, int urlEncode, String signal) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Computes HMAC-SHA1 over the UTF-8 bytes of value, using the UTF-8 bytes of signal as the
        // key. The 20-byte MAC becomes 28 Base64 characters, ending in one "=" pad.
        String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        SecretKeySpec signinKey = new SecretKeySpec(signal.getBytes(StandardCharsets.UTF_8), HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signinKey);
        byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT wraps output and ends it with a newline, so every CR and LF is stripped
        // to keep the result on one line.
        String ret = Base64.encodeToString(rawHmac, Base64.DEFAULT).replaceAll("[\r\n]", "");
        // Only the exact value 1 turns on URL encoding, which maps "+", "/" and "=" to %2B, %2F
        // and %3D. Any other value returns the raw Base64 text.
        if (urlEncode == 1) {
            return URLEncoder.encode(ret, "UTF-8");
        }
        return ret;
    }

    /**
     * 获取渠道名称
     * 
     * @return 渠道名称
     */
    public static String getChannelName() {
        // result is empty at this point, so the method always returns getChannelCode().
        String result = "";
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            return getChannelCode();
        }
    }

    /**
     * 获取预览窗口上的一句话评价
     * 
     * @param score 分数
     * @return 评语
     */
    public static String getPraiseText(double score) {
        // Maps a score to a short phrase through half-open bands checked from lowest to highest.
        // For example, 93.9 falls below 94 and gives "Magnificent!", while 99.4 gives "Perfect!".
        // NaN fails every comparison, including the last one, and returns "".
        String result = "";
        if (score < 60) {
            result = "加油哦～";
        } else if (score < 65) {
            result = "Not bad!";
        } else if (score < 70) {
            result = "Nice!";
        } else if (score < 75) {
            result = "Good!";
        } else if (score < 80) {
            result = "Great!";
        } else if (score < 85) {
            result = "Wonderful!";
        } else if (score < 90) {
            result = "Excellent!";
        } else if (score < 94) {
            result = "Magnificent!";
        } else if (score < 97) {
            result = "Awesome!";
        } else if (score < 99) {
            result = "Amazing!";
        } else if (score < 99.5) {
            result = "Perfect!";
        } else if (score >= 99.5) {
            result = "Incredible!";
        }
        return result;
    }

    /**
     *  自适应调整按钮上文本的字号，使文字占满按钮的内部宽度
     * 
     * @param button 按钮
     */
    public static void fitButtonText(Button button) {
        // 获取按钮的宽度
        final float btnWidth = button.getWidth() - button.getPaddingLeft() - button.getPaddingRight();
        // 初始字号：设置和布局中一样
        float textSize = button.getTextSize();
        // The loop applies the current size and only then steps it down 2 px. The fit test
        // measures the paint at the size just applied. So text that already fits keeps its layout
        // size, and each loop pass shrinks it by 2 px.
        do {
            // 设置新的字号
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // 逐次递减字号
            textSize -= 2.0f;
            // 重复此过程直至满足要求 
        } while (textSize > 2.0f && button.getPaint().measureText(button.getText().toString()) > btnWidth);
    }

    /**
     * 将人名和后缀拆分为两部分
     * 
     * @param fullName 全名
     * @return ArrayList，index 0：人名；index 1：后缀；index 2：后缀之后的其余部分
     */
    public static ArrayList splitNameAndSuffix(String fullName) {
        // Replacing double spaces twice collapses runs of up to four spaces into one. A run of
        // five becomes two, which leaves an empty entry after the split.
        String name = fullName.replace("  ", " ").replace("  ", " ");
        ArrayList<String> results = new ArrayList<String>();
        // The result holds 1, 2 or 3 entries. With one entry, it is the unchanged fullName, so a
        // caller can tell that no split happened by the list size alone.
        String[] parts = name.split(" ");
        if (parts.length <= 1) {
            results.add(fullName);
        } else if (parts.length == 2) {
            // Suffix positions are tried in order 1, 2, 3, and the first position holding a suffix
            // wins. For example, "Plan B" gives ["Plan", "B"], because a single uppercase letter
            // counts as a suffix.
            if (isNumeralSuffix(parts[1])) {
                results.add(parts[0]);
                results.add(parts[1]);
            } else {
                results.add(fullName);
            }
        } else {
            // With three or more words and a suffix in second place, the words after it are joined
            // with single spaces. For example, "Rocky II Part One" gives ["Rocky", "II", "Part
            // One"], and the later "One" is never looked at.
            if (isNumeralSuffix(parts[1])) {
                results.add(parts[0]);
                results.add(parts[1]);
                StringBuilder sb = new StringBuilder();
                for (int i = 2; i < parts.length; ++i) {
                    sb.append(parts[i]);
                    sb.append(" ");
                }
                results.add(sb.toString().trim());
            } else if (parts.length == 3) {
                if (isNumeralSuffix(parts[2])) {
                    results.add(parts[0] + " " + parts[1]);
                    results.add(parts[2]);
                } else {
                    results.add(fullName);
                }
            } else {
                if (isNumeralSuffix(parts[2])) {
                    results.add(parts[0] + " " + parts[1]);
                    results.add(parts[2]);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 3; i < parts.length; ++i) {
                        sb.append(parts[i]);
                        sb.append(" ");
                    }
                    results.add(sb.toString().trim());
                } else if (parts.length == 4) {
                    if (isNumeralSuffix(parts[3])) {
                        results.add(parts[0] + " " + parts[1] + " " + parts[2]);
                        results.add(parts[3]);
                    } else {
                        results.add(fullName);
                    }
                } else {
                    if (isNumeralSuffix(parts[3])) {
                        results.add(parts[0] + " " + parts[1] + " " + parts[2]);
                        results.add(parts[3]);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 4; i < parts.length; ++i) {
                            sb.append(parts[i]);
                            sb.append(" ");
                        }
                        results.add(sb.toString().trim());
                    } else {
                        results.add(fullName);
                    }
                }
            }
        }
        return results;
    }

    /**
     * 获取渠道代码
     * 
     * @return 渠道代码
     */
    public static String getChannelCode() {
        // Starts from the fallback code ZZ. Brand matching runs on a lowercased, trimmed
        // Build.BRAND, and a model match is tried only when the brand is empty or unknown.
        String code = "ZZ";
        if (!TextUtils.isEmpty(Build.BRAND)) {
            String brand = Build.BRAND.toLowerCase().trim();
            switch (brand) {
                case "huawei":
                case "nova":
                case "harmony"://鸿蒙
                    code = "A";
                    break;
                case "honor":
                    code = "L";
                    break;
                case "oppo":
                    code = "B";
                    break;
                case "vivo":
                    code = "C";
                    break;
                case "xiaomi":
                case "redmi":
                case "poco":
                    code = "D";
                    break;
                case "xiaodu":
                    code = "F";
                    break;
                case "meizu":
                    code = "G";
                    break;
                case "coolpad":
                    code = "AD";
                    break;
                case "lenovo":
                case "motorola":
                case "moto":
                    code = "T";
                    break;
                case "letv":
                case "lemobile":
                    code = "W";
                    break;
                case "qiku":
                case "360":
                    code = "H";
                    break;
                case "ulearn":
                case "noah":
                    code = "O";
                    break;
                case "zte":
                case "nubia":
                    code = "U";
                    break;
                case "bbk":
                    code = "K";
                    break;
                case "lg":
                    code = "AB";
                    break;
                case "readboy":
                    code = "R";
                    break;
                case "chinapost":
                    code = "P";
                    break;
                case "tal":
                    code = "M";
                    break;
                case "sony":
                    code = "Q";
                    break;
                case "htc":
                    code = "AC";
                    break;
                case "realme":
                    code = "S";
                    break;
                case "smartisan":
                    code = "AA";
                    break;
                case "seewo":
                    code = "AE";
                    break;
                case "iflytek":
                    code = "J";
                    break;
                case "samsung":
                    code = "I";
                    break;
                case "teclast":
                    code = "AH";
                    // Several brands share one code: each group of case labels above maps to a
                    // single letter. Brands that are not listed leave code as ZZ.
                    break;
            }
            // 品牌已匹配时直接返回，不再按型号判断
            if (!code.equals("ZZ")) {
                return code;
            }
        }
        // Model substrings are tested in order and the first hit wins. Some results repeat brand
        // codes, such as AH, F and M, so devices whose brand string is not listed can still land
        // in the same channel.
        final String model = Build.MODEL.toLowerCase().trim();
        if (model.contains("funbook")) {
            code = "AG";
        } else if (model.contains("talih-pd") || model.contains("talih-bk")) {
            code = "AH";
        } else if (model.contains("xd-sdd")) {
            code = "F";
        } else if (model.contains("taledu")) {
            code = "M";
        } else if (model.contains("zuoyebang")) {
            code = "N";
        } else if (model.contains("xiaoyuan")) {
            code = "AF";
        }
        return code;
    }

    /**
     * 将字符串MD5加密并返回
     * 
     * @param string 待加密的字符串
     * @return MD5加密后的字符串
     */
    public static String md5(String string) {
        // Null and empty input both return "" without hashing, so an empty string and a missing
        // one cannot be told apart from the result.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));
            byte[] bytes = md5.digest();
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // %02X formats each byte as two unsigned hex digits, negative bytes included, so a
                // 16-byte MD5 becomes 32 characters. These are then lowercased.
                String temp = String.format("%02X", b);
                result.append(temp);
            }
            return result.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将Bitmap转化为PNG格式的byte[]
     * 
     * @param bitmap 位图
     * @return 已压缩为PNG格式的byte[]
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // The input bitmap is recycled here, so the caller gives up the bitmap and must not draw
        // or read it after this call.
        bitmap.recycle();
        byte[] result = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取手机硬件指纹
     * 
     * @return 硬件指纹字符串
     */
    public static String getDeviceFingerprint() {
        // Builds a short hex string with one digit per available Build field. Each digit is that
        // field's length modulo 16, in a fixed order, for up to ten characters. For example, a
        // brand of length 6 adds "6" and a field of length 16 adds "0".
        StringBuilder abis = null;
        try {
            String[] abisArray = Build.SUPPORTED_ABIS;
            abis = new StringBuilder();
            // ABI names are joined with no separator, and only the total length of that joined
            // text matters.
            for (String abi : abisArray) {
                abis.append(abi);
            }
        } catch (Exception ignore) {
            abis = null;
        }
        String digits = "";
        if (Build.BOARD != null)
            digits += Integer.toHexString(Build.BOARD.length() % 16);
        if (Build.BRAND != null)
            digits += Integer.toHexString(Build.BRAND.length() % 16);
        if (abis != null)
            digits += Integer.toHexString(abis.length() % 16);
        if (Build.DEVICE != null)
            digits += Integer.toHexString(Build.DEVICE.length() % 16);
        if (Build.MANUFACTURER != null)
            digits += Integer.toHexString(Build.MANUFACTURER.length() % 16);
        if (Build.MODEL != null)
            digits += Integer.toHexString(Build.MODEL.length() % 16);
        if (Build.PRODUCT != null)
            digits += Integer.toHexString(Build.PRODUCT.length() % 16);
        if (Build.DISPLAY != null)
            digits += Integer.toHexString(Build.DISPLAY.length() % 16);
        if (Build.ID != null)
            digits += Integer.toHexString(Build.ID.length() % 16);
        if (!(Build.FINGERPRINT == null)) {
            digits += Integer.toHexString(Build.FINGERPRINT.length() % 16);
        }
        return digits;
    }

    /**
     * 获取两个矩形相交部分的面积
     * 
     * @param rect1 矩形区域1
     * @param rect2 矩形区域2
     * @return double 相交部分面积
     */
    public static double intersectionArea(Rect rect1, Rect rect2) {
        // Coordinates are copied into doubles so the width * height product cannot overflow int.
        double left1 = rect1.left;
        double top1 = rect1.top;
        double right1 = rect1.right;
        double bottom1 = rect1.bottom;
        double left2 = rect2.left;
        double top2 = rect2.top;
        double right2 = rect2.right;
        double bottom2 = rect2.bottom;
        // Fully separate rectangles return 0. Rectangles that share only an edge, such as left1 ==
        // right2, pass this test but yield a width of 0, so the area is still 0.
        if (left1 > right2 ||
                right1 < left2 ||
                top1 > bottom2 ||
                bottom1 < top2) {
            return 0;
        }
        // The overlap is bounded by the inner edges. For example, (0,0,10,10) and (5,5,20,20) give
        // width 10-5 = 5 and height 10-5 = 5, so the area is 25.
        double width = Math.min(right1, right2) - Math.max(left1, left2);
        double height = Math.min(bottom1, bottom2) - Math.max(top1, top2);
        return width * height;
    }

    /**
     * 保存是否进入广告页的标记
     * 
     * @param context 上下文
     * @param status 引导页状态
     */
    public static void saveAdvertFlag(Context context, int status) {
        // Mode 0 is MODE_PRIVATE. commit() writes to disk synchronously on the calling thread, and
        // its boolean result is ignored.
        SharedPreferences sp = context.getSharedPreferences("SZWSFiles", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("SHOULD_GO_ADVERT", status);
        editor.commit();
    }

    /**
     * 创建Bitmap格式的应用图标
     * 
     * @param context 上下文
     * @param drawableId 资源Id
     * @param rootWidth 宽度
     * @param rootHeight 高度
     * @param roundRect 是否绘制白色圆角背景
     * @return Bitmap
     */
    public static Bitmap createIconBitmap(Context context, int drawableId, int rootWidth, int rootHeight, boolean roundRect) {
        // Draws the drawable into a new ARGB_8888 bitmap of exactly the requested size. When no
        // drawable comes back, the result is a fully transparent bitmap of that size.
        Drawable drawable = DrawableHelper.DrawableLoader.getDrawable(context, drawableId);
        Bitmap iconbitmap = Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(iconbitmap);
        if (rootWidth < 0) {
            rootWidth = canvas.getWidth();
        }
        if (rootHeight < 0) {
            rootHeight = canvas.getHeight();
        }
        if (drawable != null) {
            // mutate() gives this drawable its own copy of its constant state, so drawing it here
            // does not change other users of the same resource.
            Drawable imageDrawable = drawable.mutate();
            // Draw the icon.
            if (roundRect) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(0xffffffff);
                // The white background's corner radius is 30% of each side. For example, a 100x100
                // icon gets 30 px corners.
                canvas.drawRoundRect(0f, 0f, rootWidth, rootHeight, rootWidth * 0.3f, rootHeight * 0.3f, paint);
            }
            imageDrawable.setBounds(0, 0, rootWidth, rootHeight);
            imageDrawable.draw(canvas);
        }
        return iconbitmap;
    }

    /**
     * 检测微信是否可用
     * 
     * @param api 微信api实例
     * @return true表示可用，false不可用
     */
    public static boolean checkWeChatAvailable(IWXAPI api) {
        // Reports problems to the user with a long toast on the application context and returns
        // false. It returns true only when the app is installed and its supported API level
        // reaches the fixed minimum in the check below.
        if (!api.isWXAppInstalled()) { // 微信未安装
            Toast.makeText(MainApp.instance, "未检测到微信，请先下载安装微信。", Toast.LENGTH_LONG).show();
            return false;
        } else if (api.getWXAppSupportAPI() < 0x22000001) { // 微信版本过低
            Toast.makeText(MainApp.instance, "您的微信版本过低，不支持微信扫码登录，请安装或升级微信版本。", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 将原图半透明绘制，并在中心叠加缩放为一半大小的logo
     * 
     * @param bitmap 待处理的图片bitmap对象
     * @param logo logo位图
     * @return Bitmap
     */
    public static Bitmap blendLogoFaded(Bitmap bitmap, Bitmap logo) {
        // A null bitmap returns null, but logo is not checked: a null logo with a non-null bitmap
        // throws NullPointerException.
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int logoWidth = logo.getWidth();
        final int logoHeight = logo.getHeight();
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        // Alpha 90 of 255 draws the source at about 35% opacity. The alpha is then reset to full
        // so the logo is drawn opaque.
        paint.setAlpha(90);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setAlpha(255);
        // Scaling about the canvas centre makes the logo, drawn centred at its own size, cover
        // half the width and half the height. For example, a 400x400 image and a 100x100 logo give
        // a scale of 2, so the logo covers the middle 200x200.
        canvas.scale(width * 0.5f / logoWidth, 0.5f * height / logoHeight, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(logo, (width - logoWidth) / 2.0f, (height - logoHeight) / 2.0f, paint);
        canvas.save();
        canvas.restore();
        return tempBitmap;
    }

    /**
     * 为Bitmap添加logo图片
     * 
     * @param bitmap 待添加logo的Bitmap
     * @param logo logo的Bitmap
     * @return Bitmap
     */
    public static Bitmap overlayLogo(Bitmap bitmap, Bitmap logo) {
        // Without a logo, the same bitmap instance is returned. With a logo, a new bitmap is
        // returned and the input is left as is and not recycled.
        if (logo == null) {
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        float scaleSize = 0.2f;
        // Scaling is about the centre, so the logo fills 20% of each side. For example, with a 400
        // px side and a 100 px logo, the scale is 0.8, and the logo drawn at x=150 maps to
        // 160..240, an 80 px span.
        canvas.scale(scaleSize * bitmapWidth / ((float) logoWidth), scaleSize * bitmapHeight / ((float) logoHeight), bitmapWidth / 2.0f, bitmapHeight / 2.0f);
        // Integer division sets the draw position, so odd sizes shift the logo by up to half a
        // pixel before scaling.
        canvas.drawBitmap(logo, bitmapWidth / 2 - logoWidth / 2, bitmapHeight / 2 - logoHeight / 2, null);
        return tempBitmap;
    }

    /**
     * 删除目录及其中的文件
     * 
     * @param file 目录
     */
    public static void deleteRecursively(File file) {
        // A plain file passed in is left in place, because only directories are processed.
        // Children are removed first because a directory can only be deleted once it is empty.
        if (!file.exists()) //如果文件夹不存在
            return;
        if (!file.isDirectory()) //判断是否是文件夹
            return;
        File[] files = file.listFiles();
        if (files == null) //无法列出文件时直接返回
            return;
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f);
            }
        }
        // If any child could not be deleted, this delete fails, since the directory is not empty,
        // and nothing reports it.
        file.delete();
    }

    /**
     * 返回二维码
     * 
     * @param content 传入的内容
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     * @param margin 边距
     * @param foreground 前景色
     * @param background 背景色
     * @param logo logo位图对象
     * @return 带有logo图像的位图对象
     */
    public static Bitmap createQrCode(String content, int imageWidth, int imageHeight, String margin, int foreground, int background, Bitmap logo) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Negative sizes return null. Zero is not rejected here, and Bitmap.createBitmap below
        // throws IllegalArgumentException for a zero size.
        if (imageWidth < 0 || imageHeight < 0) {
            return null;
        }
        try {
            Hashtable hst = new Hashtable();
            String charset = "UTF-8";
            if (!TextUtils.isEmpty(charset)) {
                hst.put(EncodeHintType.CHARACTER_SET, charset);
            }
            String errorCorrectionLevel = "H";
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                // H is the highest of the four QR error-correction levels, able to recover about
                // 30% of the symbol. That leaves room for the logo that overlayLogo draws over the
                // middle 20% of each side.
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // The matrix comes from the encoder built by AudioDownloadCallback(14). It is read
            // below as imageWidth x imageHeight cells, and each cell becomes one pixel.
            AudioDownloadCallback qrCodeWriter = new AudioDownloadCallback(14);
            BitMatrix bitMatrix = qrCodeWriter.encode(content, imageWidth, imageHeight, hst);
            int[] pixels = new int[imageWidth * imageHeight];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < imageHeight; ++y) {
                for (int x = 0; x < imageWidth; ++x) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row-major: index y * imageWidth + x. For example, with
                        // a width of 300, cell (2, 1) goes to index 302.
                        pixels[y * imageWidth + x] = foreground;
                    } else {
                        pixels[y * imageWidth + x] = background;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            if (logo != null) {
                return overlayLogo(bitmap, logo);
            }
            return bitmap;
        } catch (WriterException wr) {
            wr.printStackTrace();
        }
        return null;
    }

    /**
     * 列出文件名称
     * 
     * @param path 路径
     * @return list
     */
    public static ArrayList listFileNames(String path) {
        // A missing path is created, parents included, and an empty list is returned. A path that
        // exists but is not a directory also gives an empty list, because listFiles returns null.
        // The order of the names is whatever listFiles returns.
        ArrayList results = new ArrayList();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
            return results;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                results.add(item.getName());
            }
        }
        return results;
    }

    /**
     * 获取系统版本信息
     * 
     * @return 系统版本信息：语言#系统版本#型号#品牌
     */
    public static String getSystemInfo() {
        // Fields are joined with "#" in the order language, release, model, brand. For example:
        // "zh#12#ModelX#BrandY".
        String result = Locale.getDefault().getLanguage() + "#" + Build.VERSION.RELEASE + "#" + Build.MODEL + "#" + Build.BRAND;
        boolean isHarmony = false;
        try {
            // The vendor OS check goes through reflection. Any Throwable, such as the class being
            // absent on other devices, just leaves isHarmony false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            isHarmony = null != osBrand && "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable ignore) {

        }
        if (isHarmony) {
            StringBuilder sb = MiscHelper.concatToBuilder(result, "#HarmonyOS");
            // The OS marker and Build.DISPLAY are joined with no "#" between them.
            result = sb.append(Build.DISPLAY).toString();
        }
        return result;
    }

    /**
     * 创建初始向量
     * 
     * @param cipher 密码对象
     * @param oriKey 原始密钥
     * @return 初始向量byte[]
     */
    public static byte[] generateIv(Cipher cipher, String oriKey) {
        // Fills one cipher block with SecureRandom bytes, for example 16 bytes for a 16-byte block
        // cipher. A cipher with block size 0 gets an empty array.
        SecureRandom sr = new SecureRandom();
        final int bs = cipher.getBlockSize();

        byte[] iv = new byte[bs];
        sr.nextBytes(iv);

        return iv;
    }

    /**
     * dp到px的转换
     * 
     * @param context 上下文
     * @param dp 待转换的dp数据
     * @return px数据
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values half up. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px. Negative values truncate toward zero: -27.5 + 0.5
        // gives -27.
        int pixel = (int) (dp * scale + 0.5f);
        return pixel;
    }

    /**
     * 填充好请求参数并返回Query字符串
     * 
     * @param paramMap 请求参数
     * @param urlEncode 是否进行urlEncode
     * @return 可用的querystring
     */
    public static String buildSignedQuery(HashMap paramMap, int urlEncode) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // The TreeMap orders keys by natural String order, so the signed text does not depend on
        // HashMap iteration order. A null key or value throws.
        Map sortedParams = new TreeMap(paramMap);
        Set<Map.Entry<String, String>> entrys = sortedParams.entrySet();
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : entrys) {
            String key = entry.getKey();
            String value = entry.getValue();
            // The signal key and empty values are left out. Every kept pair is followed by "&", so
            // {b=2, a=1, c=""} gives "a=1&b=2&". Values are appended without URL encoding.
            if (!key.equals("signal") && !value.equals("")) {
                builder.append(key).append("=").append(value).append("&");
            }
        }
        String query = builder.toString();
        Context ctx = MainApp.instance.getApplicationContext();
        Signature[] signs = null;
        try {
            // The digest covers the first signing certificate of the fixed package name. If
            // package info or signatures are missing, the exception from signs[0] is swallowed and
            // digestString stays "".
            PackageInfo sign = ctx.getPackageManager().getPackageInfo("com.cysaren.xxword", PackageManager.GET_SIGNATURES);
            if (sign != null) {
                signs = sign.signatures;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            signs = null;
        }
        String digestString = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signs[0].toByteArray());
            byte[] digest = messageDigest.digest();
            if (digest != null) {
                StringBuilder signBuilder = new StringBuilder(digest.length * 2);
                for (int i = 0; i < digest.length; i++) {
                    // Each byte is masked to 0..255 and written in base 16, with a single digit
                    // padded by a leading zero, which gives 32 lowercase hex characters.
                    String readableStr = Integer.toString(digest[i] & 0xFF, 16);
                    if (readableStr.length() == 1) {
                        readableStr = "0" + readableStr;
                    }
                    signBuilder.append(readableStr);
                }
                digestString = signBuilder.toString();
            } else {
                digestString = null;
            }
        } catch (Exception ex) {

        }
        // 签名内容包含应用签名摘要，但返回的参数串中不含
        String signSource = query + "appsignature=" + digestString;

        // With urlEncode 1, the result is a full query string. Because query already ends in "&",
        // the example above becomes "?a=1&b=2&&signal=<encoded mac>". With any other value, only
        // the raw Base64 MAC is returned.
        if (urlEncode == 1) {
            query = "?" + query + "&signal=" + hmacSha1Base64(signSource, urlEncode, MainApp.signatureHash);
        } else {
            query = hmacSha1Base64(signSource, urlEncode, MainApp.signatureHash);
        }
        return query;
    }

    /**
     * 判断是否为数字后缀
     * 
     * @param str 字符串
     * @return true表示是数字后缀，否则表示不是数字后缀
     */
    public static boolean isNumeralSuffix(String str) {
        if (str.equals("I"))
            return true;
        if (str.equals("II"))
            return true;
        if (str.equals("III"))
            return true;
        if (str.equals("IV"))
            return true;
        if (str.equals("V"))
            return true;
        if (str.equals("VI"))
            return true;
        if (str.equals("Ⅰ"))
            return true;
        if (str.equals("Ⅱ"))
            return true;
        if (str.equals("Ⅲ"))
            return true;
        if (str.equals("Ⅳ"))
            return true;
        if (str.equals("Ⅴ"))
            return true;
        if (str.equals("Ⅵ"))
            return true;
        if (str.equalsIgnoreCase("one"))
            return true;
        if (str.equalsIgnoreCase("two"))
            return true;
        if (str.equalsIgnoreCase("three"))
            return true;
        if (str.equalsIgnoreCase("four"))
            return true;
        if (str.equalsIgnoreCase("five"))
            return true;
        if (str.equalsIgnoreCase("six"))
            return true;
        if (str.equalsIgnoreCase("seven"))
            return true;
        if (str.equalsIgnoreCase("eight"))
            return true;
        if (str.equalsIgnoreCase("nine"))
            return true;
        if (str.equalsIgnoreCase("ten"))
            return true;

        // Any single uppercase character counts as a suffix, so "B" is accepted but "VII" is not,
        // since it is neither listed nor one character long.
        if (str.length() == 1 && Character.isUpperCase(str.charAt(0))) {
            return true;
        }

        // After "-", ",", "(" and ")" are removed, the rest must be all digits. For example, "(3)"
        // and "1,000" pass. A string that becomes empty, such as "" or "-", also returns true
        // because the loop never runs.
        String t = str.replace("-", "");
        t = t.replace(",", "");
        t = t.replace("(", "");
        t = t.replace(")", "");
        for (int i = 0; i < t.length(); ++i) {
            if (!Character.isDigit(t.charAt(i)))
                return false;
        }

        return true;
    }

    /**
     * 生成随机字符串
     * 
     * @param length 字符串长度
     * @return 随机字符串
     */
    public static String randomString(int length) {
        // Each character is a lowercase letter or a decimal digit with equal chance.
        // java.util.Random is not a cryptographic generator. A length of zero or less returns "".
        StringBuilder builder = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < length; ++i) {
            int newRand = rand.nextInt(2);
            if (newRand % 2 == 0) {
                char newChar = (char) (rand.nextInt(26) + 'a');
                builder.append(newChar);
            } else {
                builder.append(rand.nextInt(10));
            }
        }
        return builder.toString();
    }

    /**
     * 输入框没有提示文字时，向上遍历父级视图
     * 
     * @param ic InputConnection对象
     * @param outAttrs EditorInfo对象
     * @param view 当前视图
     */
    public static void walkViewParents(InputConnection ic, EditorInfo outAttrs, TextView view) {
        // Runs only when there is an InputConnection and no hint text. The loop climbs until the
        // parent is null or is no longer a View, such as the view root, and writes nothing to ic
        // or outAttrs.
        if (ic != null && outAttrs.hintText == null) {
            ViewParent parent = view.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }
    }

    /**
     * Picks the font closest to the requested style. The target weight is 400, or 700 for BOLD,
     * and the score is twice the weight gap plus 1 for an italic mismatch, so weight always
     * outweighs slant. For example, with BOLD|ITALIC, a 700 upright font scores 1 and a 600 italic
     * font scores 200. Ties keep the earlier entry, and an empty array returns null.
     */
    public FontResourcesParserCompat.FontFileResourceEntry pickBestMatch(FontResourcesParserCompat.FontFileResourceEntry[] fonts, int style) {
        final int targetWeight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean wantItalic = (style & Typeface.ITALIC) != 0;
        FontResourcesParserCompat.FontFileResourceEntry best = null;
        int bestScore = Integer.MAX_VALUE;
        for (final FontResourcesParserCompat.FontFileResourceEntry font : fonts) {
            int score = Math.abs(font.getWeight() - targetWeight) * 2 + (font.isItalic() == wantItalic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Copies the stream into a temp file because the typeface is loaded from a file path. It
     * returns null when no temp file is available, when the copy fails, or when loading throws a
     * RuntimeException. The finally block deletes the temp file in every case.
     */
    public Typeface createTypefaceFromStream(Context context, InputStream inputStream) {
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, inputStream)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Works like createTypefaceFromStream, but copies the resource resId into the temp file. The
     * path and style arguments are not read by this body.
     */
    public Typeface createTypefaceFromResource(Context context, Resources resources, int resId, String path, int style) {
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, resources, resId)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Subclasses build a typeface from parsed font-file entries. pickBestMatch is available to
     * them for choosing one entry by style.
     */
    public abstract Typeface createTypefaceFromStyles(Context context, FontResourcesParserCompat.FontFileResourceEntry[] fonts, int baseType);

    /**
     * Subclasses build a typeface from a font-family resource entry, for the given style.
     */
    public abstract Typeface createTypefaceFromRequest(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry entries, Resources res, int style);

    public AppHelper(int variant) {}
}
