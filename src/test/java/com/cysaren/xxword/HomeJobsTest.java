/*
 * Robolectric tests that drive the app's jobs the way a user reaches them, from the home page's
 * entries and the drawer menu: book choice, dictionary, translation by text, voice and photo,
 * settings, update, info pages, app market, activation, exit and sharing. Most tests call
 * AppRun.start(101), then navigate with the static helpers drawer or openDictionary, which return
 * the page once it is current and has a view. Assertions read the app's shared state directly: the
 * static MainApp settings, the "SZWSFiles" preferences, and the static TextViewUtils.listenerList,
 * which only grows. Several checks rely on Robolectric's "latest" toast or dialog, so a test that
 * needs a new dialog takes a snapshot of the latest one before the click.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.AppMarket;
import com.cysaren.xxword.columns.Dictionary;
import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.MediaEntryInfo;
import com.cysaren.xxword.columns.selectBook;
import com.cysaren.xxword.columns.settings.productInfo;
import com.cysaren.xxword.columns.settings.sysInfo;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.login.ContactUs;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import app.ui.textcompat.TextViewUtils;
import translate.ui.TranslateRecord;

/** Jobs reached from the home page and the drawer menu: books, dictionary, translation, settings, info pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** Taps a drawer menu item as the user does; the item must be shown. */
    static BaseFragment drawer(MainActivity main, int itemId, Class<? extends BaseFragment> page) throws InterruptedException {
        // Asserting visibility first makes a hidden entry fail the test instead of running a
        // handler the user could not reach; performIdentifierAction then runs the same menu
        // handler as a tap.
        assertTrue(main.navigationView.getMenu().findItem(itemId).isVisible());
        main.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // The page swap can finish after the call returns, so the wait needs both the expected
        // page class in viewState and a created view before the page's fields are used.
        AppRun.await(() -> page.isInstance(main.viewState) && main.viewState.getView() != null);
        return main.viewState;
    }

    static SharedPreferences prefs() {
        // Every preference assertion in this class reads this file, so a key the app writes
        // elsewhere would not be seen here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
    }

    @Test
    public void selectBookFromDrawerRestartsThroughAdvertWithThatBook() throws Exception {
        MainActivity main = AppRun.start(101);
        selectBook page = (selectBook) drawer(main, R.id.menu_selectbook, selectBook.class);
        assertEquals("选择课本", main.subtitleView.getText().toString());
        // Book types: two groups as tabs, the primary-school one selected, its names listed, the first one's books shown.
        AppRun.await(() -> page.tabLayout.getTabCount() == 2 && page.bookList.size() == 1);
        assertEquals("小学英语", page.tabLayout.getTabAt(page.tabLayout.getSelectedTabPosition()).getText().toString());
        // The first row of baseLayout holds the type names as TextViews, two here, with the sample
        // book's name first.
        LinearLayout row = (LinearLayout) page.baseLayout.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals("三年级上册（示例）", ((TextView) row.getChildAt(0)).getText().toString());
        GridView grid = page.rootView.findViewById(R.id.gvBooks);
        // Passing a null convertView makes the adapter build a fresh cell, so the texts checked
        // are those bound for position 0.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("示例英语 三年级上册", ((TextView) cell.findViewById(R.id.tvBook)).getText().toString());
        assertEquals("￥19.90元", ((TextView) cell.findViewById(R.id.tvPrice)).getText().toString());

        // CurBook is reset to 0 first, so reading 101 after the click proves that the click wrote
        // it rather than the earlier start.
        prefs().edit().putInt("CurBook", 0).commit();
        grid.performItemClick(cell, 0, 0);
        assertEquals(101, prefs().getInt("CurBook", 0));
        // Choosing a book restarts the app: this activity finishes and the next started activity
        // must be Advert.
        assertTrue(main.isFinishing());
        Intent toAdvert = shadowOf(main).getNextStartedActivity();
        assertEquals(Advert.class.getName(), toAdvert.getComponent().getClassName());
        // Advert is built from the exact intent MainActivity sent, and in turn starts
        // MainActivity; building that one shows the cached settings now carry book 101 and the
        // restart lands on the home page.
        Advert advert = Robolectric.buildActivity(Advert.class, toAdvert).setup().get();
        AppRun.await(() -> shadowOf(advert).peekNextStartedActivity() != null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(advert).getNextStartedActivity()).setup().get();
        assertEquals(101, MainApp.cachedSettings.bookId);
        assertEquals("HOME", again.viewState.pageName);
    }

    @Test
    public void aBookCellShowsTheCoverOfTheBookItShowsNow() throws Exception {
        MainActivity main = AppRun.start(101);
        selectBook page = (selectBook) drawer(main, R.id.menu_selectbook, selectBook.class);
        AppRun.await(() -> page.bookList.size() == 1);
        MediaEntryInfo first = (MediaEntryInfo) page.bookList.get(0);
        // The cover path is the cache folder and the summary joined as plain strings, the same
        // form used for the second cover below.
        File firstCover = new File(page.cacheDir + first.summary);
        AppRun.await(firstCover::exists);
        // A second book whose cover is cached, and the first one's cover not yet.
        MediaEntryInfo second = new MediaEntryInfo();
        second.summary = "second.png";
        second.label = "示例英语 三年级下册";
        // Files.copy without options fails if the target exists, so this relies on second.png not
        // being cached yet.
        Files.copy(firstCover.toPath(), new File(page.cacheDir + second.summary).toPath());
        page.bookList.add(second);
        // Deleting the first cover makes the cell for position 0 start loading it again when it is
        // built.
        firstCover.delete();

        GridView grid = page.rootView.findViewById(R.id.gvBooks);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Scrolled on before the first cover is in, the cell shows the second book.
        grid.getAdapter().getView(1, cell, grid);
        ImageView cover = cell.findViewById(R.id.ivBook);
        Drawable secondCover = cover.getDrawable();
        assertNotNull(secondCover);
        // The first cover comes in meanwhile.
        AppRun.await(firstCover::exists);
        // The sleep and the main looper drain let any pending delivery of the first cover run
        // before the check.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks the identical Drawable object, so a late load of the first book's
        // cover must not overwrite the image of the book the recycled cell now shows.
        assertSame(secondCover, cover.getDrawable());
    }

    static Dictionary openDictionary(MainActivity main) throws InterruptedException {
        // The cast requires the home page to be current; from any other page it throws
        // ClassCastException.
        HomeFragment home = (HomeFragment) main.viewState;
        home.dictionaryLayout.performClick();
        AppRun.await(() -> main.viewState instanceof Dictionary && main.viewState.getView() != null);
        return (Dictionary) main.viewState;
    }

    /**
     * Nothing is awaited here, so callers wait on the result they expect.
     */
    static void lookUp(Dictionary dict, String word) {
        dict.inputEdit.setText(word);
        dict.rootView.findViewById(R.id.btQuery).performClick();
    }

    @Test
    public void dictionaryLooksUpABookWordAndAddsItToTheWordBook() throws Exception {
        MainActivity main = AppRun.start(101);
        Dictionary dict = openDictionary(main);
        lookUp(dict, "hello");
        // The result panel becomes visible only after the look-up completes, so later reads of the
        // word and cards are stable.
        AppRun.await(() -> dict.queryScroll.getVisibility() == View.VISIBLE);
        assertTrue(dict.wordText.getText().toString().startsWith("hello 美: /həˈləʊ/"));
        LinearLayout card = (LinearLayout) dict.definitionLayout.getChildAt(0);
        assertEquals("【释义】", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("int. 你好", ((TextView) card.getChildAt(1)).getText().toString());
        // The add button shows only for a word that was found; the unknown word in the next test
        // leaves it GONE.
        assertEquals(View.VISIBLE, dict.addWordButton.getVisibility());

        dict.addWordButton.performClick();
        // The toast text names the word that was added, so the wait also confirms which word went
        // to the word book.
        AppRun.await(() -> "添加单词“hello”成功。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the word's cards, a line each, in order. */
    static String cards(Dictionary dict) {
        // Only the direct TextView children of each card are read, and other children are skipped;
        // with no cards the result is an empty string.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < dict.definitionLayout.getChildCount(); i++) {
            LinearLayout card = (LinearLayout) dict.definitionLayout.getChildAt(i);
            for (int j = 0; j < card.getChildCount(); j++) {
                if (card.getChildAt(j) instanceof TextView) {
                    b.append(((TextView) card.getChildAt(j)).getText()).append('\n');
                }
            }
        }
        return b.toString();
    }

    @Test
    public void dictionaryAsksTheTranslatorForAWordItLacksThenSaysNotFound() throws Exception {
        MainActivity main = AppRun.start(101);
        Dictionary dict = openDictionary(main);
        // A word only the translator knows: its meaning, then its example.
        lookUp(dict, "rabbit");
        // The example sentence arrives after the meaning, so waiting on it guarantees every card
        // is in place before the order is checked.
        AppRun.await(() -> cards(dict).contains("The rabbit is white."));
        // The card text is the failure message, so a mismatch shows exactly what was rendered.
        assertTrue(cards(dict), cards(dict).startsWith("【释义】\nn. 兔子\n【例句】\n"));
        assertTrue(cards(dict), cards(dict).contains("这只兔子是白色的。"));
        // A word nobody knows: the translator and the picture dictionary are asked, then "not found".
        lookUp(dict, "zebra");
        // The expected text has two spaces between the word and the apology; an exact match means
        // the not-found branch ran only after the other sources were tried.
        AppRun.await(() -> dict.wordText.getText().toString().equals("zebra  抱歉，没有查到这个单词。"));
        assertEquals(View.GONE, dict.addWordButton.getVisibility());
    }

    @Test
    public void translateTypedTextShowsTheTranslation() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).translateLayout.performClick();
        AppRun.await(() -> main.viewState instanceof TranslateFragment && main.viewState.getView() != null);
        TranslateFragment page = (TranslateFragment) main.viewState;
        assertEquals("输入：自动", page.inputLabel.getText().toString());
        // listenerList is static and keeps entries from earlier tests, so every index and count
        // below is taken relative to this size.
        int before = TextViewUtils.listenerList.size();
        page.inputEdit.setText("hello");
        page.rootView.findViewById(R.id.btSend).performClick();
        // The input box is cleared synchronously on send, before any reply arrives.
        assertEquals("", page.inputEdit.getText().toString());
        // Two records are expected: the typed source text first, then the reply, at before and
        // before + 1.
        AppRun.await(() -> TextViewUtils.listenerList.size() == before + 2);
        assertEquals("hello", ((TranslateRecord) TextViewUtils.listenerList.get(before)).sourceText);
        assertEquals("你好", ((TranslateRecord) TextViewUtils.listenerList.get(before + 1)).sourceText);
        ListView list = page.rootView.findViewById(R.id.lvContent);
        // The list's adapter count matches the whole static list, which shows it reads that same
        // list.
        assertEquals(before + 2, list.getAdapter().getCount());
    }

    @Test
    public void translateHeldVoiceButtonSendsTheRecording() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).translateLayout.performClick();
        AppRun.await(() -> main.viewState instanceof TranslateFragment && main.viewState.getView() != null);
        TranslateFragment page = (TranslateFragment) main.viewState;
        // The input toggle swaps the text box for the hold-to-speak button.
        page.rootView.findViewById(R.id.vInput).performClick();
        assertEquals(View.VISIBLE, page.speakButton.getVisibility());
        assertEquals(View.GONE, page.inputEdit.getVisibility());
        int before = TextViewUtils.listenerList.size();
        // RECORD_AUDIO is granted before the press, so the touch can create a recorder instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the down
        // event starts recording.
        page.speakButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.await(() -> page.recorder != null);
        // Waiting for the recorder and then holding 500 ms gives the recording some length before
        // the release at event time 500 ends it.
        Thread.sleep(500);
        page.speakButton.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
        // The stand-in hears no voice in the silent recording.
        AppRun.await(() -> TextViewUtils.listenerList.size() == before + 1);
        assertEquals("抱歉，我没听出来，您可以再试试", ((TranslateRecord) TextViewUtils.listenerList.get(before)).sourceText);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cropped photo with ImageDecoder
    public void translatePhotoTakenAndCroppedIsSentAndAnswered() throws Exception {
        // Native graphics reads file descriptors: needs surefire's --add-opens java.base/java.io=ALL-UNNAMED.
        Assume.assumeTrue(Object.class.getModule().isOpen("java.io", HomeJobsTest.class.getModule()));
        MainActivity main = AppRun.start(101);
        // A device with a camera app that can crop.
        ComponentName cropper = new ComponentName("com.example.camera", "com.example.camera.Crop");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        crop.addDataType("image/*");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(cropper, crop);
        // CAMERA is granted up front so choosing the camera goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        ((HomeFragment) main.viewState).translateLayout.performClick();
        AppRun.await(() -> main.viewState instanceof TranslateFragment && main.viewState.getView() != null);
        TranslateFragment page = (TranslateFragment) main.viewState;
        View photoButton = page.rootView.findViewById(R.id.vSend);
        assertEquals(View.VISIBLE, photoButton.getVisibility());
        int before = TextViewUtils.listenerList.size();

        photoButton.performClick();
        // The dialog opened by the photo button is the latest one; its OK button chooses the
        // camera.
        Dialog choose = ShadowDialog.getLatestDialog();
        assertEquals("请上传图片", ((TextView) choose.findViewById(R.id.tvTitle)).getText().toString());
        choose.findViewById(R.id.btOK).performClick();
        // peek waits without consuming; the following get consumes the request, so the next peek
        // sees only the crop request.
        AppRun.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the photo where the app asked.
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), page.photoUri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 bitmap, JPEG at quality 90, gives a real decodable image with no
            // text in it.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both results come back with null data, so the app must read the photo from its own file
        // rather than from the returned intent.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AppRun.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, null);

        // The photo shows at once; the stand-in reads no text in it.
        AppRun.await(() -> TextViewUtils.listenerList.size() == before + 2);
        assertNotNull(((TranslateRecord) TextViewUtils.listenerList.get(before)).image);
        assertEquals("抱歉，我可能有点看不清楚，您可以再试试。", ((TranslateRecord) TextViewUtils.listenerList.get(before + 1)).sourceText);
    }

    @Test
    public void settingsCheckUpdateSetNicknameAndClearCache() throws Exception {
        MainActivity main = AppRun.start(101);
        sysInfo page = (sysInfo) drawer(main, R.id.menu_sysinfo, sysInfo.class);
        assertEquals("用户ID：" + MainApp.settings.userId, ((TextView) page.rootView.findViewById(R.id.tvUser)).getText().toString());

        // Update check: in-app update, storage allowed, the server has nothing newer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
        page.rootView.findViewById(R.id.tvUpdate).performClick();
        // The positive button confirms the in-app check; the toast then reports that no newer
        // version exists.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> "当前已是最新版本。".equals(ShadowToast.getTextOfLatestToast()));

        // Nickname: typed in the dialog, saved, shown on the page and in the drawer header's source.
        page.rootView.findViewById(R.id.tvSetNick).performClick();
        AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nick.findViewById(R.id.editText1)).setText("小明");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close ensures the save has run before the preference and the
        // page text are read.
        AppRun.await(() -> !nick.isShowing());
        assertEquals("小明", prefs().getString("USER_NICK", ""));
        assertEquals("昵称：小明", page.nickText.getText().toString());

        // Clear cache: confirmed, the downloaded files go.
        File cached = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/audio/old.mp3");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        page.rootView.findViewById(R.id.tvClearCache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btOK).performClick();
        AppRun.await(() -> !cached.exists());

        // The nickname is kept on the phone: the next start's login doesn't blank it.
        sysInfo again = (sysInfo) drawer(AppRun.start(101), R.id.menu_sysinfo, sysInfo.class);
        assertEquals("昵称：小明", again.nickText.getText().toString());
    }

    /** Starts the splash screen against a stand-in whose data says version 1.1.6 is out (the app is 1.1.5). */
    static SplashActivity startWithNewerVersion() throws Exception {
        // The data folder lives in the app's cache directory and is reused across calls, so the
        // copy replaces an existing book.json.
        File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "newer");
        data.mkdirs();
        Files.copy(Paths.get("stubs/server/data/book.json"), data.toPath().resolve("book.json"), StandardCopyOption.REPLACE_EXISTING);
        // site.json is rewritten by an exact literal replace; if the source file's spacing
        // differed, nothing would change and the version dialog assertion below would fail.
        Files.write(data.toPath().resolve("site.json"), new String(Files.readAllBytes(Paths.get("stubs/server/data/site.json")),
                StandardCharsets.UTF_8).replace("\"versionCode\": 10100500, \"versionName\": \"1.1.5\"",
                "\"versionCode\": 10100600, \"versionName\": \"1.1.6\"").getBytes(StandardCharsets.UTF_8));
        // StandIn.start receives the folder holding this modified data.
        StandIn.start(data);
        // Privacy agreement and book 101 are preset so the splash proceeds to its version check
        // without the first-run steps.
        prefs().edit().putInt("AgreePrivacy", 1).putInt("CurBook", 101).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The offer dialog must name 1.1.6, which confirms the modified data was read.
        assertEquals("发现新版本 1.1.6，是否现在更新？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail)).getText().toString());
        return splash;
    }

    static void assertInstalls(Activity activity) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call on the same activity waits
        // for a new start.
        AppRun.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent is a VIEW of the downloaded file with the APK MIME type, and its
        // URI must end in the update file's name.
        assertTrue(install.getData().toString().endsWith("/xxword_update.apk"));
    }

    @Test
    @Config(shadows = SystemDownloads.class)
    public void newerVersionIsOfferedAtTheStartAndByCheckUpdateThenDownloadedAndInstalled() throws Exception {
        // (One test: the platform's FileProvider keeps the first test's folders for the whole run.)
        SplashActivity splash = startWithNewerVersion();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        assertInstalls(splash);
        // The progress bar reads 100 once the download has finished and the install started.
        assertEquals(100, splash.progressBar.getProgress());

        // Put off at the next start, it is found again by 系统设置's 检查更新.
        splash = startWithNewerVersion();
        // Cancel puts off the update; AppRun.enter then takes the splash through to the main
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        MainActivity main = AppRun.enter(splash);
        sysInfo page = (sysInfo) drawer(main, R.id.menu_sysinfo, sysInfo.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION");
        page.rootView.findViewById(R.id.tvUpdate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This toast differs from the no-update case, so it shows that the check found 1.1.6 and
        // started downloading.
        AppRun.await(() -> "发现新版本 1.1.6，正在下载。".equals(ShadowToast.getTextOfLatestToast()));
        assertInstalls(main);
    }

    @Test
    public void soundSettingsSwitchesAndBarsAreSaved() throws Exception {
        MainActivity main = AppRun.start(101);
        sysInfo info = (sysInfo) drawer(main, R.id.menu_sysinfo, sysInfo.class);
        info.rootView.findViewById(R.id.tvSoundSetting).performClick();
        AppRun.await(() -> main.viewState != null && "SoundSetting".equals(main.viewState.pageName) && main.viewState.getView() != null);
        View page = main.viewState.rootView;
        Switch sound = page.findViewById(R.id.swSound);
        // The switch's checked state must mirror MainApp.settings.vibrate when the page opens.
        boolean was = MainApp.settings.vibrate;
        assertEquals(was, sound.isChecked());
        sound.performClick();
        assertEquals(!was, MainApp.settings.vibrate);
        // The default passed to getBoolean is the old value, so the assertion passes only if the
        // new value was actually written.
        assertEquals(!was, prefs().getBoolean("OpenAudio", was));
        ((Switch) page.findViewById(R.id.swAutonext)).setChecked(false);
        // The default true means reading false proves the switch wrote the key.
        assertFalse(prefs().getBoolean("AutoNext", true));

        ((SeekBar) page.findViewById(R.id.sbInterval)).setProgress(3);
        assertEquals("读音间隔：3秒", ((TextView) page.findViewById(R.id.tvInterval)).getText().toString());
        assertEquals(3, MainApp.settings.fontSize);
        assertEquals(3, prefs().getInt("AutoNextInterval", 0));
        ((SeekBar) page.findViewById(R.id.sbRepeat)).setProgress(4);
        assertEquals("重复次数：5次", ((TextView) page.findViewById(R.id.tvRepeat)).getText().toString());
        assertEquals(5, prefs().getInt("AutoNextRepeat", 1));
    }

    @Test
    public void productInfoShowsTheBookAndOpensTheLicence() throws Exception {
        MainActivity main = AppRun.start(101);
        productInfo page = (productInfo) drawer(main, R.id.menu_productinfo, productInfo.class);
        assertTrue(((TextView) page.rootView.findViewById(R.id.tvBook)).getText().toString()
                .startsWith("当前课本：" + MainApp.cachedSettings.bookName));
        // The user line ends with the user id, "-B" and the current book id, here 101.
        assertTrue(((TextView) page.rootView.findViewById(R.id.tvUser)).getText().toString()
                .endsWith(MainApp.settings.userId + "-B101"));
        // The latest dialog is saved first, so the wait below detects a newly opened dialog rather
        // than one already on screen.
        Dialog before = ShadowDialog.getLatestDialog();
        page.rootView.findViewById(R.id.llLicense).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The licence text may sit anywhere in the dialog's view tree, so all TextView text under
        // the decor view is searched.
        assertTrue(allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户协议（替身服务器）"));
        // The product row leads to the book picker.
        page.rootView.findViewById(R.id.llProduct).performClick();
        AppRun.await(() -> main.viewState instanceof selectBook);
    }

    static String allText(View v) {
        // Depth-first walk: a TextView's text is appended before any children are visited, a line
        // each; views of other types add nothing.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(allText(g.getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void contactUsShowsWechatEmailServiceCodeAndReportText() throws Exception {
        MainActivity main = AppRun.start(101);
        ContactUs page = (ContactUs) drawer(main, R.id.menu_contactus, ContactUs.class);
        // The WeChat layout becomes visible once the contact details have loaded, so the texts and
        // the image are read after that.
        AppRun.await(() -> page.wxLayout.getVisibility() == View.VISIBLE);
        assertEquals("standin-wechat", page.wxCodeText.getText().toString());
        assertEquals("standin@localhost", page.emailText.getText().toString());
        assertNotNull(page.wxCodeImage.getDrawable());

        page.rootView.findViewById(R.id.llService).performClick();
        // The tag turning 1 marks the code as shown; the code must be six digits with no leading
        // zero.
        AppRun.await(() -> Integer.valueOf(1).equals(page.serviceText.getTag()));
        assertTrue(page.serviceText.getText().toString().matches("[1-9]\\d{5}"));
        // Tapping again hides the code.
        page.rootView.findViewById(R.id.llService).performClick();
        // A second tap masks it as six asterisks, synchronously.
        assertEquals("******", page.serviceText.getText().toString());

        page.rootView.findViewById(R.id.llReport).performClick();
        AppRun.await(() -> page.reportText.getVisibility() == View.VISIBLE);
        // The report text contains the contact email.
        assertTrue(page.reportText.getText().toString().contains("standin@localhost"));
    }

    @Test
    public void appMarketListsTheAppsFromTheThirdLoginOn() throws Exception {
        // The drawer entry shows once the login count reaches the LogTimes setting (3).
        AppRun.start(101);
        AppRun.start(101);
        MainActivity main = AppRun.start(101);
        AppMarket page = (AppMarket) drawer(main, R.id.menu_market, AppMarket.class);
        // Both an adapter and a cleared loading popup are needed, since the list is filled only
        // after the app list loads.
        AppRun.await(() -> page.listView.getAdapter() != null && page.loadingPopup == null);
        assertEquals(1, page.listView.getAdapter().getCount());
        View row = page.listView.getAdapter().getView(0, null, page.listView);
        assertEquals("示例口算", ((TextView) row.findViewById(R.id.tvAppTitle)).getText().toString());
        // 应用市场 opens the store page of the entry's package.
        row.findViewById(R.id.btMarket).performClick();
        // The store button opens a market URI built from the entry's package name.
        assertEquals("market://details?id=com.example.kousuan", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void deviceActivationStaysRefusedAndTheGuideDialogCloses() throws Exception {
        MainActivity main = AppRun.start(101);
        // The guide dialog is already showing at start, with a select button.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertNotNull(guide.findViewById(R.id.btSelect));
        // Request 52 (gethwkey) is answered without a key: nothing is activated.
        AppRun.await(() -> main.accountId != null);
        assertFalse(main.keyReady);
        // The access token stays empty because no key came back.
        assertEquals("", main.accessToken);
        guide.findViewById(R.id.btClose).performClick();
        assertFalse(guide.isShowing());
        assertEquals("HOME", main.viewState.pageName);
    }

    @Test
    public void backKeyOnHomeWarnsThenAsksBeforeExiting() throws Exception {
        MainActivity main = AppRun.start(101);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press gives no check; the second must show the press-again toast; the third
        // opens the exit dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键将退出程序。", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出吗？", ((TextView) exit.findViewById(R.id.tvTitle)).getText().toString());
        // Cancel closes the dialog and leaves the activity running on the home page.
        exit.findViewById(R.id.btCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertEquals("HOME", main.viewState.pageName);
    }

    @Test
    public void wechatLoginStopsAtTheMissingWechatAndAnUnknownCodeFindsNoPurchase() throws Exception {
        AppRun.start(101);
        // The token is preset so the activity shows its login part, and the reply below can carry
        // the same value as its state.
        MainApp.settings.token = "ReLoginabcdefgh";
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.container).getVisibility());
        assertEquals("微信账号授权", login.loginButton.getText().toString());
        login.loginButton.performClick();
        // No WeChat app is installed under Robolectric, so the tap stops with the missing-WeChat
        // toast.
        assertEquals("未检测到微信，请先下载安装微信。", ShadowToast.getTextOfLatestToast());
        // WeChat's answer with the matching state: the code goes to the server, which finds no purchase.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.state = MainApp.settings.token;
        resp.code = "code1";
        // onResp is called directly with errCode 0 and the matching state, so the code goes on to
        // the server as if WeChat had answered.
        login.onResp(resp);
        AppRun.await(() -> "未找到您的付费信息，请确认您选择的课本是否正确。".equals(ShadowToast.getTextOfLatestToast()));
        // With no purchase found, the login screen stays open and the book is not marked expired.
        assertFalse(login.isFinishing());
        assertFalse(MainApp.cachedSettings.expired);
    }

    @Test
    public void shareFromContactUsAndProductInfoStopsAtTheMissingWechat() throws Exception {
        MainActivity main = AppRun.start(101);
        ContactUs contact = (ContactUs) drawer(main, R.id.menu_contactus, ContactUs.class);
        AppRun.await(() -> contact.wxLayout.getVisibility() == View.VISIBLE);
        // The token is cleared before each share tap, so the match proves that this tap set a new
        // "Share" token with eight word characters.
        MainApp.settings.token = "";
        contact.wxCodeImage.performClick();
        assertTrue(MainApp.settings.token.matches("Share\\w{8}"));
        productInfo info = (productInfo) drawer(main, R.id.menu_productinfo, productInfo.class);
        MainApp.settings.token = "";
        info.rootView.findViewById(R.id.llRecommend).performClick();
        assertTrue(MainApp.settings.token.matches("Share\\w{8}"));
        // WeChat would come back to WXEntryActivity: for a share it shows no login part.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Built after a share token was set, WXEntryActivity hides its login container.
        assertEquals(View.GONE, entry.findViewById(R.id.container).getVisibility());
    }
}
