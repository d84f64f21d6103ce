/*
 * Hosts the app's navigation shell, building the toolbar, side drawer and navigation controller,
 * then setting drawer menu titles and visibility from MainApp's cached settings. At the end of
 * onCreate it sends a background request with funcid 52, whose reply comes back through
 * handleServerResponse. That method handles action ids 52, 95 and 96 itself and forwards every
 * other id to viewState. Up navigation maps viewState.pageName to a fixed parent destination
 * instead of walking the back stack. While viewState's loading popup is showing, touches are
 * dropped and up presses are swallowed.
 */
package com.cysaren.xxword;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.ConfirmDialog;
import com.cysaren.xxword.utilitis.ResourceTables;

import app.util.TaskRunnable;
import app.login.PayBookSelectDialog;
import app.login.WechatLoginDialog;

import pelvatro.MainActivityHolder;
import pelvatro.MainClickListener;
import pelvatro.MainMenuListener;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class MainActivity extends BaseActivity {

    /**
     * Built in onCreate with id_home and nav_host_fragment as top-level destinations and the
     * drawer as the openable layout; the default branch of onSupportNavigateUp reuses it.
     */
    public AppBarConfiguration appBarConfiguration;

    /**
     * Looked up only when an ActionBar exists, so both can stay null; setTitleTexts checks for
     * that.
     */
    public TextView titleView, subtitleView;
    public DrawerLayout drawerLayout;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the options menu is inflated;
     * refreshBackMenuTitle guards against that.
     */
    public MenuItem backMenuItem;

    /** 侧向菜单（包括用户信息栏）*/
    public NavigationView navigationView;

    /** 侧向菜单（显示用户信息）*/
    public TextView userIdView;

    public int loginState;

    /**
     * Reset to false in onCreate and set true only by an action-52 reply whose account id and
     * token are each longer than three characters.
     */
    public boolean keyReady;
    /**
     * Filled from positions 1 to 4 of the action-52 reply array; a missing position becomes an
     * empty string through the optString default.
     */
    public String accountId, accountName, accessToken, deviceCode;

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here stops the event before any child view sees it, which blocks the
        // whole screen while the loading popup is up.
        if (viewState != null && viewState.loadingPopup != null) {
            if (viewState.loadingPopup.isShowing()) return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null argument leaves that line's current text unchanged, so a caller can update only the
     * title or only the subtitle.
     */
    public final void setTitleTexts(String title, String subtitle) {
        if (titleView != null && title != null) titleView.setText(title);
        if (subtitleView != null && subtitle != null) subtitleView.setText(subtitle);
    }

    @Override
    public final void handleServerResponse(int actId, String err, JSONArray body, String sid) {
        switch (actId) {
            // A null body leaves the account fields as they were, and the return keeps this reply
            // from reaching viewState.
            case 52:
                if (body != null) {
                    accountId = body.optString(1, "");
                    accountName = body.optString(2, "");
                    accessToken = body.optString(3, "");
                    deviceCode = body.optString(4, "");
                    // Example: an id of "1234" with a token of "abcd" sets keyReady, but an id of
                    // "abc" (three characters) leaves it false.
                    if (accountId != null && accountId.length() > 3 &&
                            accessToken != null && accessToken.length() > 3)
                        keyReady = true;
                }
                return;
            case 95:
                // Positions 0 to 2 of the reply go to the login dialog, together with a
                // MainMenuListener bound to this activity.
                final String androidid = body.optString(0);
                String w1 = body.optString(1);
                String w2 = body.optString(2);
                new WechatLoginDialog(this, androidid, w1, w2,
                        new MainMenuListener(this)).show();
                return;
            case 96:
                new PayBookSelectDialog(this, body).show();
                return;
        }
        // Any action id not handled above goes to the current page's state; if viewState is null,
        // the reply is dropped.
        if (viewState != null) {
            viewState.onServerResponse(actId, err, body, sid);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isActive is false, onCreate stops right after the superclass call, so every view
        // field here stays null.
        if (!isActive) return;
        keyReady = false;
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);

        //添加自定义工具栏
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.id_home, R.id.nav_host_fragment)
                .setOpenableLayout(drawerLayout).build();
        // This lookup has to follow setContentView, because the nav host fragment only exists once
        // the layout is inflated.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // This is set after setupWithNavController, so it replaces the listener NavigationUI
        // installed and drawer item clicks go to MainMenuListener instead of navigating directly.
        navigationView.setNavigationItemSelectedListener(new MainMenuListener(this));
        drawerLayout.addDrawerListener(new MainActivityHolder(this));
        toolbar.setOnMenuItemClickListener(new MainMenuListener(this));

        // The toolbar's first child gets click code 0; the title bar layout further down gets code
        // 1 from the same listener class.
        toolbar.getChildAt(0).setOnClickListener(new MainClickListener(this, 0));//主菜单

        // 设置应用图标
        int logo_size = getResources().getDimensionPixelSize(R.dimen.App_size_dp48);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bar);
        // The logo is scaled to a square of the App_size_dp48 dimension in pixels, with filtering
        // off.
        bm = Bitmap.createScaledBitmap(bm, logo_size, logo_size, false);
        toolbar.setLogo(new BitmapDrawable(getResources(), bm));

        userIdView = navigationView.getHeaderView(0).findViewById(R.id.tvUserID);
        //ID显示的设置
        userIdView.setTextColor(Color.WHITE);
        userIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // When ads are disabled and the cached settings are not expired, the header shows the
        // nickname stored in SharedPreferences; otherwise it shows userId and version formatted
        // with ID_FORMAT.
        if (MainApp.adDisabled && !MainApp.cachedSettings.expired) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("SZWSFiles", MODE_PRIVATE);
            String nick = sp.getString("USER_NICK", "");
            if (TextUtils.isEmpty(nick)) userIdView.setText("您尚未设置昵称。");
            else userIdView.setText("昵称：" + nick);
        } else {
            String loginStatus = String.format(Locale.CHINESE, ResourceTables.ID_FORMAT,
                    MainApp.settings.userId, MainApp.cachedSettings.version);
            userIdView.setText(loginStatus);
        }

        // Menu entries are addressed by position: group 0 holds activation, textbook selection and
        // system settings, and group 1 holds contact, product info and app market. Reordering the
        // menu resource changes which item gets which title.
        Menu menuRoot = navigationView.getMenu();
        MenuItem subMenuItem1 = menuRoot.getItem(0);
        subMenuItem1.setTitle("使用设置");
        subMenuItem1 = subMenuItem1.getSubMenu().getItem(0);
        subMenuItem1.setTitle("激活使用");
        // The activation entry is hidden under the same condition that selects the nickname text
        // above.
        if (MainApp.adDisabled && !MainApp.cachedSettings.expired) {
            subMenuItem1.setVisible(false);
        }
        // The textbook selection entry is hidden when the cached version is 0.
        subMenuItem1 = menuRoot.getItem(0).getSubMenu().getItem(1);
        subMenuItem1.setTitle("选择课本");
        //设置选择课本按钮的显示
        if (MainApp.cachedSettings.version == 0)
            subMenuItem1.setVisible(false);

        menuRoot.getItem(0).getSubMenu().getItem(2).setTitle("系统设置");
        subMenuItem1 = menuRoot.getItem(1);
        subMenuItem1.setTitle("应用信息");
        subMenuItem1.getSubMenu().getItem(0).setTitle("联系我们");
        subMenuItem1.getSubMenu().getItem(1).setTitle("产品信息");
        subMenuItem1 = subMenuItem1.getSubMenu().getItem(2);
        subMenuItem1.setTitle("应用市场");
        // LogTimes is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException. Example: with LogTimes "5" and reminderHour 3, the market entry
        // is hidden.
        String logTimes = (String) MainApp.settings.settings.get("LogTimes");
        if ((logTimes != null && MainApp.settings.reminderHour < Integer.parseInt(logTimes)) ||
                (MainApp.adDisabled && !MainApp.cachedSettings.expired))
            subMenuItem1.setVisible(false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden; the custom title and subtitle views show the cached
            // book name and path instead.
            actionBar.setDisplayShowTitleEnabled(false);
            titleView = findViewById(R.id.tvBarTitle);
            subtitleView = findViewById(R.id.tvSubBarTitle);
            setTitleTexts(MainApp.cachedSettings.bookName, MainApp.cachedSettings.path);
            LinearLayout ll = findViewById(R.id.llTitleBar);
            ll.setOnClickListener(new MainClickListener(this, 1));
        } else Toast.makeText(this,"获取ActionBar失败", Toast.LENGTH_SHORT).show();

        // The guide dialog appears whenever the settings are not expired or the version is 0.
        if (!MainApp.cachedSettings.expired || MainApp.cachedSettings.version == 0) {
            DialogClickListener guide = new DialogClickListener(this);
            guide.showDialog();
        }

        AppBarLayout abl = findViewById(R.id.appbarmain);
        // Posting to the app bar runs the task after the view has been attached and laid out,
        // rather than during onCreate.
        abl.post(new TaskRunnable(this, abl, 17));

        // The request carries only funcid=52, and its reply is handled by the case-52 branch of
        // handleServerResponse. It runs on the shared cached executor with no arguments.
        NetworkTask activationTask = new NetworkTask(this);
        HashMap<String, String> yMap = new HashMap<>();
        int actid = 52;
        yMap.put("funcid", String.valueOf(actid));
        activationTask.buildRequest(yMap);
        activationTask.taskType = 1;
        activationTask.url = "https://app.vendor.example/v3/Serve/gethwkey";
        activationTask.executeOnExecutor(NetworkTask.cachedExecutor, new String[0]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The title is refreshed right after inflation so the item matches the current ad and page
        // state from the start.
        backMenuItem = menu.findItem(R.id.action_menu_back);
        refreshBackMenuTitle();
        return true;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // A true return consumes the up press without navigating while the loading popup is
        // visible.
        if (viewState.loadingPopup != null && viewState.loadingPopup.isShowing()) return true;
        playClickSound();
        // Each page name navigates forward to a fixed parent destination rather than popping the
        // stack; only SelectBook pops back.
        switch (viewState.pageName) {
            case "PDHome":
            case "PhoneticHome":
            case "HBHome":
            case "RhymeHome":
            case "GameHome":
            case "FindVideo":
            case "FavoriteList":
            case "DianduUnit":
            case "Diandu2Unit":
            case "ListeningUnit":
            case "LetterInduction":
            case "LetterUnit":
            case "AbdcUnit":
            case "WordBook":
            case "WordUnit":
            case "ExerBook":
            case "ExerUnit":
            case "SongUnit":
            case "TextbookUnit":
            case "WordvideoUnit":
            case "VideoUnit":
            case "NotesUnit":
            case "ClassUnit":
            case "PatternUnit":
            case "SpokenUnit":
            case "DictationUnit":
                navController.navigate(R.id.id_home);
                break;
            case "DianDuPage":
                navController.navigate(R.id.id_dianduunit);
                break;
            case "PageTrack":
                navController.navigate(R.id.id_diandupages);
                break;
            case "Diandu2Section":
                navController.navigate(R.id.id_diandu2unit);
                break;
            case "Diandu2Main":
                navController.navigate(R.id.id_diandu2section);
                break;
            case "LetterMain":
                navController.navigate(R.id.id_letterwords);
                break;
            case "LetterWords":
                navController.navigate(R.id.id_letterunit);
                break;
            case "AbdcMain":
                navController.navigate(R.id.id_abdcunit);
                break;
            case "SongMain":
                navController.navigate(R.id.id_songlist);
                break;
            case "SongList":
                navController.navigate(R.id.id_songunit);
                break;
            case "TextbookMain":
                navController.navigate(R.id.id_textbookunit);
                break;
            case "WordvideoList":
                navController.navigate(R.id.id_wordvideounit);
                break;
            case "VideoList":
                navController.navigate(R.id.id_videounit);
                break;
            case "VideoMain":
                // The video player's parent depends on the last unit's id: -300 leads to
                // id_findvideo, -200 to id_favoritelist, and any other value to id_videolist.
                int unitId = MainApp.cachedSettings.lastUnit._id;
                if (unitId == -300) navController.navigate(R.id.id_findvideo);
                else if (unitId == -200) navController.navigate(R.id.id_favoritelist);
                else navController.navigate(R.id.id_videolist);
                break;
            case "NotesMain":
                BookInfo.UnitInfo u = MainApp.cachedSettings.lastUnit;
                // When the last unit has exactly one note, the notes list is skipped and the user
                // returns straight to the notes unit.
                if (u != null && u.m_noteslist != null && u.m_noteslist.size() == 1)
                    navController.navigate(R.id.id_notesunit);
                else navController.navigate(R.id.id_noteslist);
                break;
            case "NotesList":
                navController.navigate(R.id.id_notesunit);
                break;
            case "ClassList":
                navController.navigate(R.id.id_classunit);
                break;
            case "ClassMain":
                navController.navigate(R.id.id_classlist);
                break;
            case "RhymeMain":
                navController.navigate(R.id.id_rhymelist);
                break;
            case "RhymeList":
                navController.navigate(R.id.id_rhymehome);
                break;
            case "PatternMain":
                navController.navigate(R.id.id_patternlist);
                break;
            case "PatternList":
                navController.navigate(R.id.id_patternunit);
                break;
            case "PatternFollow":
                navController.navigate(R.id.id_patternmain);
                break;
            case "SelectBook":
                navController.popBackStack();
                break;

            case "WordList":
                navController.navigate(R.id.id_wordunit);
                break;
            case "WordWrite":
            case "WordMain":
            case "WordRead":
            case "WordExercise1":
            case "WordExercise2":
                // Word pages return to the word book when the last unit id is -100, and to the
                // word list otherwise.
                if (MainApp.cachedSettings.lastUnit._id == -100)
                    navController.navigate(R.id.id_wordbook);
                else navController.navigate(R.id.id_wordlist);
                break;
            case "WordFinish":
                navController.navigate(R.id.id_wordlist);
                break;
            case "ExerStart":
                navController.navigate(R.id.id_exerciseunit);
                break;
            case "ExerType1":
            case "ExerType2":
            case "ExerType3":
            case "ExerType4":
            case "ExerType5":
            case "ExerType6":
            case "ExerType7":
            case "ExerType8":
            case "ExerType9":
            case "ExerType11":
            case "ExerType14":
            case "ExerType15":
            case "ExerType16":
            case "ExerFinish":
                // Exercise pages return to the exercise book when the last unit id is -400, and to
                // the exercise start page otherwise.
                if (MainApp.cachedSettings.lastUnit._id == -400)
                    navController.navigate(R.id.id_exerbook);
                else navController.navigate(R.id.id_exerstart);
                break;
            case "DTWordPaper":
            case "DTTextPaper":
            case "DTTextOnline":
            case "DTWordOnline":
                navController.navigate(R.id.id_dictationunit);
                break;
            case "GameUnit":
                navController.navigate(R.id.id_gamehome);
                break;
            case "GameCross":
            case "GameLink":
                navController.navigate(R.id.id_gameunit);
                break;
            default:
                // An unmapped page name falls back to standard NavigationUI up handling, then to
                // the activity's default behaviour.
                return NavigationUI.navigateUp(navController, appBarConfiguration)
                        || super.onSupportNavigateUp();
        }
        return true;
    }

    /**
     * The message is built from app_name; what the confirm button does is left to the callback
     * passed with code 9.
     */
    public final void showExitDialog() {
        String appName = getString(R.string.app_name);
        String msg1 = "您将退出" + appName + "。", msg2 = "确定要退出吗？";
        ConfirmDialog dialog = new ConfirmDialog(this, msg1, msg2, 9,
                new download.AudioDownloadCallback(11));
        dialog.show();
    }

    public final void refreshBackMenuTitle() {
        if (backMenuItem != null) {
            // The item reads "buy" while ads are enabled and the settings are not expired;
            // otherwise it reads "exit" on the HOME page and "home" on any other page.
            if (!MainApp.adDisabled && !MainApp.cachedSettings.expired)
                backMenuItem.setTitle("购买");
            else if (viewState.pageName.equals("HOME")) backMenuItem.setTitle("退出");
            else backMenuItem.setTitle("首页");
        }
    }
}
