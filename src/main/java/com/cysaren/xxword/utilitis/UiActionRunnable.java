/*
 * Runnable that performs one of several UI actions on target, chosen by the action code, and is
 * meant to run on the UI thread. Code 1 shows a QR bitmap and hides a progress bar, 2 recreates an
 * Activity, and 3 and any code outside 0 to 3 refresh a translation chat adapter through different
 * holder types. Below Android 9, recreation registers LifecycleCallbacks and posts two
 * TaskRunnables around the call, using ReflectCache handles. On 8.0 and 8.1 it invokes a cached
 * method in place of recreate, and it falls back to plain recreate when a handle is missing or
 * anything throws.
 */
package com.cysaren.xxword.utilitis;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaren.xxword.columns.translate.TranslateFragment;

import java.lang.reflect.Method;

import recreate.LifecycleCallbacks;
import compat.ReflectCache;
import app.util.TaskRunnable;
import app.login.QrAuthListener;
import app.login.WechatLoginDialog;
import translate.ui.RecordPermissionHandler;

// UI操作执行器，根据传入参数执行不同UI操作
public final class UiActionRunnable implements Runnable {
    public final Object target; // 外部传入对象，具体含义由操作类型决定
    public final int action; // 操作类型标识

    public UiActionRunnable(int actionType, Object viewOrHolder) {
        this.action = actionType;
        this.target = viewOrHolder;
    }

    @Override
    public void run() {
        WechatLoginDialog qrPage;
        ImageView qrImage;
        TextView titleText;
        ProgressBar progressBar;
        Handler mainHandler;
        switch (action) {
            case 0: // 无效下载地址
                Object callback = ((FileDownloader)this.target).listener;
                new Exception("无效的下载地址");
                callback.getClass();
                return;
            case 1:
                // 更新二维码显示状态和提示文字
                qrPage = ((QrAuthListener)this.target).owner;
                qrImage = qrPage.qrImageView;
                // The bitmap is set only while the image is shown and attached to a window, but
                // the progress bar and title are updated in every case.
                if(qrImage.isShown() && qrImage.getWindowToken() != null) {
                    qrPage.qrImageView.setImageBitmap(qrPage.qrBitmap);
                }
                progressBar = qrPage.progressBar;
                titleText = qrPage.titleView;
                progressBar.setVisibility(View.GONE);
                titleText.setText("扫码完成前请勿退出此页面");
                break;
            case 2:
                Activity activity = (Activity)this.target;
                int sdkInt = Build.VERSION.SDK_INT;
                // A finishing activity is left alone, so it is never recreated.
                if(!activity.isFinishing()){
                    // From Android 9 onward, the platform recreate is used directly.
                    if(sdkInt >= Build.VERSION_CODES.P) {
                        // 访问静态字段以确保反射缓存已初始化
                        Class recreatorClass = ReflectCache.cacheClass;
                        activity.recreate();
                        return;
                    }

                    Class recreatorClass = ReflectCache.cacheClass;
                    // needExtraParam is true only on API 26 and 27, where the cached invokeMethod
                    // must exist; other versions below 28 still use the callback wrapping but call
                    // plain recreate.
                    final boolean needExtraParam = (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1);
                    try {
                        Method recreateMethod = ReflectCache.invokeMethod;
                        // The activity's token and record must both be found in the caches, and
                        // one thread handle must be present; otherwise control drops to the plain
                        // recreate below.
                        if((!needExtraParam || ReflectCache.invokeMethod != null) && (ReflectCache.activityThread != null || ReflectCache.fallbackThread != null)) {
                            Object token = ReflectCache.activityTokens.get(activity);
                            if (token != null) {
                                Object activityClientRecord = ReflectCache.activityRecords.get(activity);
                                if (activityClientRecord != null) {
                                    Application application = activity.getApplication();
                                    LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(activity);
                                    // LifecycleCallbacks is registered and the first TaskRunnable
                                    // posted before recreation, and the second is posted in
                                    // finally, so it is queued even if the recreation call throws.
                                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                    mainHandler = ReflectCache.handler;
                                    mainHandler.post(new TaskRunnable(lifecycleCallbacks, token, 0x14, false));
                                    try { // Android 8.x 上通过反射调用缓存的方法
                                        if(!needExtraParam) {
                                            activity.recreate();
                                        }else {
                                            // The nine arguments, token first and then nulls, 0
                                            // and false values in fixed slots, must match the
                                            // reflected method's parameters, or invoke throws and
                                            // the catch falls back.
                                            Object[] danceParams = new Object[9];
                                            danceParams[0] = token;
                                            danceParams[1] = null;
                                            danceParams[2] = null;
                                            danceParams[3] = 0;
                                            Boolean falseValue = false;
                                            danceParams[4] = falseValue;
                                            danceParams[5] = null;
                                            danceParams[6] = null;
                                            danceParams[7] = falseValue;
                                            danceParams[8] = falseValue;

                                            recreateMethod.invoke(activityClientRecord, danceParams);

                                        }
                                    }
                                    finally {
                                        mainHandler.post(new TaskRunnable(application, lifecycleCallbacks, 0x15, false));
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // 反射失败时改用普通的 recreate
                    }
                    // Reached when the platform is not 9 or later and a reflected handle or cache
                    // entry is missing, or after the reflective path threw.
                    activity.recreate();
                }
                return;
            case 3:
                ((TranslateFragment)((PrivacyTipsDialog)this.target).owner).chatAdapter.notifyDataSetChanged();
                return;
            // Any other unlisted code casts target to RecordPermissionHandler, so a wrong target
            // type fails with ClassCastException.
            default: // 通知聊天适配器更新数据
                ((RecordPermissionHandler)this.target).fragment.chatAdapter.notifyDataSetChanged();
        }
    }
}
