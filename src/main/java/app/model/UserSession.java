package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaren.xxword.utilitis.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 用户会话数据:
 *   含静态实例字段, 用户编号变化时写入 SharedPreferences.
 */
public final class UserSession {
    /**
     * This class never assigns the static slot, so it stays null until set.
     */
    public static UserSession instance;

    public String account;
    public String nickname;
    public String token;
    public String preferences;
    public HashMap settings;
    public ArrayList recentBooks;
    public int userId;
    public int themeIndex;
    public int fontSize;
    public int dailyGoal;
    public int sortMode;
    public int reminderHour;
    public boolean autoPlay;
    public boolean vibrate;
    public boolean nightMode;
    public boolean syncEnabled;
    public boolean firstRun;
    public boolean loggedIn;
    /** Word study mode: 0 learn, 1 read, 2 write (dictate), 3 auto play; set on entering a word page. */
    public int studyMode;
    /** Order number of the last payment request, sent again to query its state. */
    public String tradeNo;
    /** Pay code of the chosen payment way (Alipay or WeChat Pay). */
    public String payCode;
    /** File name of the update package being downloaded. */
    public String fileName;
    public int mode;
    public boolean vip;
    public boolean introEnabled;

    @Override
    public final void finalize() {}

    // 值为 0 或与当前相同时不写入
    public final void saveUserId(BaseActivity activity, int value) {
        if (value == 0 || userId == value) {
            return;
        }
        userId = value;
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UserID", value);
        // apply writes in the background; the in-memory field is already updated.
        editor.apply();
    }

}
