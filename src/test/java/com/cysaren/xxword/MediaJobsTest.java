package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.ganhuo.AudioFragment;
import com.cysaren.xxword.columns.ganhuo.FullScreenClass;
import com.cysaren.xxword.columns.ganhuo.classList;
import com.cysaren.xxword.columns.ganhuo.classMain;
import com.cysaren.xxword.columns.ganhuo.classUnit;
import com.cysaren.xxword.columns.rhyme.rhymeHome;
import com.cysaren.xxword.columns.rhyme.rhymeList;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.songList;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.song.songUnit;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.video.favoriteList;
import com.cysaren.xxword.columns.video.findVideo;
import com.cysaren.xxword.columns.video.videoList;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.video.videoUnit;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.columns.wordvideo.WordvideoList;
import com.cysaren.xxword.columns.wordvideo.WordvideoUnit;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

/** Songs, rhymes, videos, word videos and lessons, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

    /** The texts a list's rows show, one string per row. */
    static List<String> rows(AdapterView<?> list) {
        // Each row is rendered afresh by getView with a null convertView, so the result reflects
        // the adapter's data rather than what is on screen. When there is no adapter the loop
        // never runs and the list comes back empty. Each row's texts are joined with a trailing
        // space that trim removes, so a row with the visible TextViews "Unit 1" and "Colours"
        // gives "Unit 1 Colours".
        List<String> rows = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            StringBuilder b = new StringBuilder();
            texts(a.getView(i, null, (ViewGroup) list), b);
            rows.add(b.toString().trim());
        }
        return rows;
    }

    /**
     * Walks the view tree depth first and appends the text of each visible TextView, followed by
     * one space. Buttons and edit fields count as well, since they are TextViews. Visibility is
     * checked only on TextViews, so the text of a visible TextView inside a hidden group is still
     * collected. A TextView is never descended into.
     */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    static void click(AdapterView<?> list, int position) {
        // Fires the item-click listener with a null row view and the adapter's id for the
        // position, so a listener that reads the clicked view gets null. MiscJobsTest.tap builds
        // the row view first for listeners that need it.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Opens a page the way the app's listeners do (navigate), once its own view is up. */
    static <T extends BaseFragment> T open(MainActivity main, int id, Class<T> type) throws InterruptedException {
        // Navigates with no arguments bundle, so the page starts only from what it reads itself.
        // AppRun.page then returns the fragment shown at that destination as type, once its view
        // exists.
        main.navController.navigate(id);
        return AppRun.page(main, id, type);
    }

    /** The stand-in's bytes for a proxy URL (what the player would read). */
    static int fetch(String url) throws Exception {
        // Sends a plain GET and fails the test unless the reply is 200.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // The body is copied in 8 KB chunks and only its length is returned, so a caller can check
        // that something was served but not what.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream. The test for more than zero also stops on
            // a zero-length read.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.size();
    }

    static void assertPlaysThroughProxy(String path, String file) throws Exception {
        assertNotNull(path);
        // The path must point at the loopback address on some port and name the expected file. The
        // path itself is the failure message, so a wrong URL shows in the report. A null path
        // fails the assertNotNull above before the string checks could throw.
        assertTrue(path, path.startsWith("http://127.0.0.1:") && path.contains(file));
        // The proxy must also serve a non-empty body for the path, so a URL of the right shape
        // that serves nothing still fails.
        assertTrue(fetch(path) > 0);
    }

    /** The platform's player reports the clip prepared (Robolectric's VideoView prepares nothing). */
    static void prepared(CustomVideoView view) throws Exception {
        // A fresh MediaPlayer on the view's path goes through setDataSource and prepare, so it is
        // in the prepared state when it is handed on.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(view.path);
        player.prepare();
        // The page must already have set view.path and registered its prepared listener, or the
        // shadow has no listener to call. After this, code the page runs on prepare, such as
        // seeking, acts as it would on a device.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    private static HomeFragment home(MainActivity main) throws InterruptedException {
        // Waits until the settings hold the book's three units before treating the current page as
        // the home fragment, so a tile tapped next acts on a page whose units are in.
        AppRun.await(() -> MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() == 3);
        return (HomeFragment) main.viewState;
    }

    // ---- songs ----

    @Test
    public void songTileListsUnitsAndTheFreeUnitsSongs() throws Exception {
        MainActivity main = AppRun.start(101);
        // videoDialogLayout is the home tile that leads to the song units, as the id_songunit page
        // awaited next shows.
        home(main).videoDialogLayout.performClick();
        songUnit units = AppRun.page(main, R.id.id_songunit, songUnit.class);
        assertEquals(3, rows(units.unitListView).size());
        // The row's text is the failure message, so a failure shows what the row held instead.
        assertTrue(rows(units.unitListView).get(0), rows(units.unitListView).get(0).contains("Unit 1 Colours"));

        // Unit 1 is free, so its tap navigates to the song list. The next test shows that unit 2's
        // tap raises a dialog instead.
        click(units.unitListView, 0);
        songList songs = AppRun.page(main, R.id.id_songlist, songList.class);
        // The song list gets its adapter only once its data has arrived, so its rows are read
        // after that.
        AppRun.await(() -> songs.songListView.getAdapter() != null);
        assertEquals(2, rows(songs.songListView).size());
        assertTrue(rows(songs.songListView).get(0).contains("The Colour Song"));
        assertTrue(rows(songs.songListView).get(1).contains("Rainbow Colours"));
    }

    @Test
    public void lockedSongUnitShowsTheBuyDialog() throws Exception {
        MainActivity main = AppRun.start(101);
        home(main).videoDialogLayout.performClick();
        songUnit units = AppRun.page(main, R.id.id_songunit, songUnit.class);
        // Row 1 is the second unit, which is locked: the latest dialog must be showing with its
        // btSelect button labelled 购买.
        click(units.unitListView, 1);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertNotNull(buy);
        assertTrue(buy.isShowing());
        assertEquals("购买", ((TextView) buy.findViewById(R.id.btSelect)).getText().toString());
        // The destination check proves the locked tap did not also open the song list behind the
        // dialog.
        assertEquals(R.id.id_songunit, main.navController.getCurrentDestination().getId());
    }

    /**
     * Goes through the home tile, the first unit and the first song.
     */
    private static songMain openFirstSong(MainActivity main) throws Exception {
        home(main).videoDialogLayout.performClick();
        click(AppRun.page(main, R.id.id_songunit, songUnit.class).unitListView, 0);
        songList songs = AppRun.page(main, R.id.id_songlist, songList.class);
        AppRun.await(() -> songs.songListView.getAdapter() != null);
        click(songs.songListView, 0);
        songMain song = AppRun.page(main, R.id.id_songmain, songMain.class);
        // Waits for songCount to reach 3, the number of lyric lines the first song has here, so
        // callers read a full track list and a set video path.
        AppRun.await(() -> song.songCount == 3);
        return song;
    }

    @Test
    public void openingASongPlaysItThroughTheProxyWithItsLyrics() throws Exception {
        MainActivity main = AppRun.start(101);
        songMain song = openFirstSong(main);
        assertEquals(3, rows(song.trackList).size());
        assertTrue(rows(song.trackList).get(0), rows(song.trackList).get(0).contains("Red and blue,"));
        // The first song's path must name song301_12s.mp4.
        assertPlaysThroughProxy(song.videoView.path, "song301_12s.mp4");
    }

    @Test
    public void songSetToPlayTheNextOneGoesOnToItWhenItEnds() throws Exception {
        MainActivity main = AppRun.start(101);
        songMain song = openFirstSong(main);
        // The settings dialog's rbPlayNext, confirmed with btOK, sets onCompleteMode to 2, which
        // the page reads when a clip ends.
        song.rootView.findViewById(R.id.btSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rbPlayNext).performClick();
        settings.findViewById(R.id.btOK).performClick();
        assertEquals(2, song.onCompleteMode);

        // The completion listener is fired by hand with a null player, so the page's handler must
        // not use that argument. With onCompleteMode 2 the next song opens as a new songMain, so
        // the wait requires a different instance whose songCount is 2, the second song's line
        // count.
        shadowOf(song.videoView).getOnCompletionListener().onCompletion(null);
        AppRun.await(() -> main.viewState != song && main.viewState instanceof songMain && ((songMain) main.viewState).songCount == 2);
        songMain next = (songMain) main.viewState;
        assertTrue(rows(next.trackList).get(1), rows(next.trackList).get(1).contains("colours of the rainbow."));
        assertPlaysThroughProxy(next.videoView.path, "song304_8s.mp4");
    }

    @Test
    public void tappingALyricLineJumpsTheSongThere() throws Exception {
        MainActivity main = AppRun.start(101);
        songMain song = openFirstSong(main);
        // The clip is reported prepared before the line is tapped, so the seek the tap makes
        // reaches the view.
        prepared(song.videoView);

        click(song.trackList, 1);
        assertEquals(4000, song.videoView.getCurrentPosition());
        assertEquals(1, song.playingIndex);
        assertEquals(1, song.songAdapter.selectedPosition);
    }

    // ---- rhymes ----

    @Test
    public void rhymeUnitsListTheirRhymeWhichPlays() throws Exception {
        MainActivity main = AppRun.start(101);
        // The rhyme home has no home tile in these tests, so it is reached by navigate.
        rhymeHome rhymes = open(main, R.id.id_rhymehome, rhymeHome.class);
        AppRun.await(() -> rhymes.listView.getAdapter() != null);
        List<String> units = rows(rhymes.listView);
        // units.toString() is the failure message, so a wrong count prints the rows that were
        // found.
        assertEquals(units.toString(), 3, units.size());

        click(rhymes.listView, 0);
        rhymeList list = AppRun.page(main, R.id.id_rhymelist, rhymeList.class);
        AppRun.await(() -> list.listView.getAdapter() != null);
        assertEquals(2, rows(list.listView).size());
        // The first rhyme unit lists the same songs as the first song unit, and its first rhyme
        // plays the same file, song301_12s.mp4.
        assertTrue(rows(list.listView).get(0).contains("The Colour Song"));

        click(list.listView, 0);
        rhymeMain rhyme = AppRun.page(main, R.id.id_rhymemain, rhymeMain.class);
        // The rhyme's path is set only after its data loads, so waiting for a non-null path keeps
        // the proxy check from failing on null.
        AppRun.await(() -> rhyme.videoView.path != null);
        assertPlaysThroughProxy(rhyme.videoView.path, "song301_12s.mp4");
    }

    // ---- videos ----

    /** Unit 1 (two videos) opens its video list. */
    private static videoList openVideoList(MainActivity main) throws Exception {
        // The video unit page is reached by navigate. Three unit rows are required before unit 1
        // is tapped, and the returned list page already has its adapter.
        videoUnit units = open(main, R.id.id_videounit, videoUnit.class);
        AppRun.await(() -> units.listView.getAdapter() != null);
        assertEquals(3, rows(units.listView).size());
        click(units.listView, 0);
        videoList list = AppRun.page(main, R.id.id_videolist, videoList.class);
        AppRun.await(() -> list.listView.getAdapter() != null);
        return list;
    }

    private static videoMain openFirstVideo(MainActivity main) throws Exception {
        click(openVideoList(main).listView, 0);
        videoMain video = AppRun.page(main, R.id.id_videomain, videoMain.class);
        // lineCount 3 belongs to the first video, while the second video, opened in the next test,
        // has 2.
        AppRun.await(() -> video.lineCount == 3);
        return video;
    }

    @Test
    public void videoUnitListsItsVideosAndOneOpensAndPlaysThroughTheProxy() throws Exception {
        MainActivity main = AppRun.start(101);
        videoList list = openVideoList(main);
        List<String> shown = rows(list.listView);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("The Colour Song"));
        assertTrue(shown.get(1), shown.get(1).contains("Rainbow Colours"));

        // Row 1 opens the second video, Rainbow Colours, whose second caption line and file
        // song304_8s.mp4 are then checked.
        click(list.listView, 1);
        videoMain video = AppRun.page(main, R.id.id_videomain, videoMain.class);
        AppRun.await(() -> video.lineCount == 2);
        assertTrue(rows(video.trackList).get(1).contains("colours of the rainbow."));
        assertPlaysThroughProxy(video.videoView.path, "song304_8s.mp4");
    }

    @Test
    public void tappingAVideoLineJumpsThere() throws Exception {
        MainActivity main = AppRun.start(101);
        videoMain video = openFirstVideo(main);
        prepared(video.videoView);
        click(video.trackList, 2);
        assertEquals(8000, video.videoView.getCurrentPosition());
        assertEquals(2, video.currentLine);
    }

    @Test
    public void searchFindsTheStandInsSong() throws Exception {
        MainActivity main = AppRun.start(101);
        MainApp.cachedSettings.lastUnit = MainApp.cachedSettings.prevUnit;
        findVideo find = open(main, R.id.id_findvideo, findVideo.class);
        ((EditText) find.rootView.findViewById(R.id.edInput)).setText("animal");
        // btQuery runs the search for the typed word. The result list gets an adapter only when
        // matches come back, and "animal" is expected to find the one song, Animal Friends.
        find.rootView.findViewById(R.id.btQuery).performClick();
        AppRun.await(() -> find.sectionList.getAdapter() != null);
        List<String> found = rows(find.sectionList);
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).contains("Animal Friends"));

        // A search result opens the same video page as the unit lists, here with two caption lines
        // and song302_10s.mp4.
        click(find.sectionList, 0);
        videoMain video = AppRun.page(main, R.id.id_videomain, videoMain.class);
        AppRun.await(() -> video.lineCount == 2);
        assertPlaysThroughProxy(video.videoView.path, "song302_10s.mp4");
    }

    @Test
    public void searchWithNoMatchShowsTheTip() throws Exception {
        MainActivity main = AppRun.start(101);
        MainApp.cachedSettings.lastUnit = MainApp.cachedSettings.prevUnit;
        findVideo find = open(main, R.id.id_findvideo, findVideo.class);
        ((EditText) find.rootView.findViewById(R.id.edInput)).setText("zebra");
        find.rootView.findViewById(R.id.btQuery).performClick();
        // With no match the page shows tipsText instead of results, so the wait is on its
        // visibility rather than on an adapter.
        AppRun.await(() -> find.tipsText.getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关的视频。", find.tipsText.getText().toString());
        // A search with no match may leave the adapter unset, so null counts as zero rows instead
        // of being passed to rows.
        assertEquals(0, find.sectionList.getAdapter() == null ? 0 : rows(find.sectionList).size());
    }

    /** Adds the video on show to the favourites, or removes it when opened from them. */
    private static void toggleFavourite(videoMain video, String toast) throws Exception {
        // Clearing the recorded toasts first means the wait can only be met by the toast this
        // click raises, not by one left from an earlier toggle with the same text.
        ShadowToast.reset();
        video.addButton.performClick();
        // The video page's add button both adds and removes: the expected toast tells which of the
        // two happened.
        AppRun.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The favourites page's rows (no page opens it: it is opened at its destination with its unit). */
    private static List<String> favourites(MainActivity main) throws Exception {
        // lastUnit is set to firstUnit before navigating. Each call pushes a new favourites page
        // and returns its rows once its adapter is set.
        MainApp.cachedSettings.lastUnit = MainApp.cachedSettings.firstUnit;
        favoriteList favs = open(main, R.id.id_favoritelist, favoriteList.class);
        AppRun.await(() -> favs.sectionList.getAdapter() != null);
        return rows(favs.sectionList);
    }

    @Test
    public void favouritesListShowsEachAddedVideoAndDropsARemovedOne() throws Exception {
        MainActivity main = AppRun.start(101);
        // Favourites open for a user who bought the book: set here, as the stand-in takes no payment.
        MainApp.cachedSettings.expired = true;
        videoMain video = openFirstVideo(main);
        // Opened from the unit list, the button reads 收藏, and after the toggle the favourites page
        // lists this one video.
        assertEquals("收藏", video.addButton.getText().toString());
        toggleFavourite(video, "收藏成功。");
        List<String> shown = favourites(main);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("The Colour Song"));

        // From the favourites page, openVideoList goes back through the video units. Its second
        // row is the second video, which is added next, giving two favourites in the order added.
        click(openVideoList(main).listView, 1);
        toggleFavourite(AppRun.page(main, R.id.id_videomain, videoMain.class), "收藏成功。");
        shown = favourites(main);
        assertEquals(2, shown.size());
        assertTrue(shown.get(1), shown.get(1).contains("Rainbow Colours"));

        // Opened from the favourites, the first one is removed; back on the favourites it is gone.
        click(((favoriteList) main.viewState).sectionList, 0);
        videoMain favourite = AppRun.page(main, R.id.id_videomain, videoMain.class);
        // Opened from the favourites, the same button reads 取消, and its toggle raises the removal
        // toast.
        assertEquals("取消", favourite.addButton.getText().toString());
        toggleFavourite(favourite, "取消收藏成功。");
        // Navigating up pops the video page back to the favourites page under it. That page
        // reloads its list, which must now hold only the second video.
        main.onSupportNavigateUp();
        favoriteList favs = AppRun.page(main, R.id.id_favoritelist, favoriteList.class);
        AppRun.await(() -> favs.sectionList.getAdapter() != null);
        shown = rows(favs.sectionList);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("Rainbow Colours"));
    }

    @Test
    public void fullScreenButtonStartsTheFullScreenPlayer() throws Exception {
        MainActivity main = AppRun.start(101);
        videoMain video = openFirstVideo(main);
        // The button starts an activity instead of navigating. The shadow records the intent
        // without launching it, so the test builds the activity from that intent itself.
        video.fullScreenButton.performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        // The intent's url extra carries the same proxy path the page was playing. The full-screen
        // player must show the video's title and hand that path to its own view.
        assertEquals(video.videoView.path, full.getStringExtra("url"));
        FilmPlayOnActivity player = Robolectric.buildActivity(FilmPlayOnActivity.class, full).setup().get();
        assertTrue(!player.isFinishing());
        assertEquals("The Colour Song", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals(video.videoView.path, shadowOf(player.videoView).getVideoPath());
    }

    // ---- word videos ----

    @Test
    public void wordVideoUnitListsWordsAndAWordPlaysInPortrait() throws Exception {
        MainActivity main = AppRun.start(101);
        // Word videos are reached by navigate. Unit 1 must list five words, with the word list
        // printed on failure.
        WordvideoUnit units = open(main, R.id.id_wordvideounit, WordvideoUnit.class);
        AppRun.await(() -> units.unitListView.getAdapter() != null);
        assertEquals(3, rows(units.unitListView).size());
        click(units.unitListView, 0);

        WordvideoList words = AppRun.page(main, R.id.id_wordvideolist, WordvideoList.class);
        AppRun.await(() -> words.wordListView.getAdapter() != null);
        List<String> shown = rows(words.wordListView);
        assertEquals(shown.toString(), 5, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("red"));

        // A word row starts FilmPlayPortrait rather than a page. Its url extra is the first word's
        // clip, wv1_3s.mp4, served by the proxy.
        click(words.wordListView, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(FilmPlayPortrait.class.getName(), play.getComponent().getClassName());
        assertPlaysThroughProxy(play.getStringExtra("url"), "wv1_3s.mp4");
        // The portrait player is built from the recorded intent and must stay open, show the word
        // red as its title and play the same URL.
        FilmPlayPortrait player = Robolectric.buildActivity(FilmPlayPortrait.class, play).setup().get();
        assertTrue(!player.isFinishing());
        assertEquals("red", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertEquals(play.getStringExtra("url"), shadowOf(player.videoView).getVideoPath());
    }

    // ---- lessons ----

    @Test
    public void lessonTileListsLessonsAndTheFreeLessonPlaysWithSlides() throws Exception {
        MainActivity main = AppRun.start(101);
        // ganhuoLayout is the home tile for lessons, which lists three units in a grid.
        home(main).ganhuoLayout.performClick();
        classUnit units = AppRun.page(main, R.id.id_classunit, classUnit.class);
        AppRun.await(() -> units.unitGrid.getAdapter() != null);
        assertEquals(3, rows(units.unitGrid).size());
        click(units.unitGrid, 0);

        classList lessons = AppRun.page(main, R.id.id_classlist, classList.class);
        AppRun.await(() -> lessons.sectionListView.getAdapter() != null);
        List<String> shown = rows(lessons.sectionListView);
        assertEquals(2, shown.size());
        // Unit 1 lists two lessons, and their rows carry the lesson titles.
        assertTrue(shown.get(0), shown.get(0).contains("Lesson 1 Colours"));
        assertTrue(shown.get(1), shown.get(1).contains("Lesson 2 More Colours"));
        // The second lesson is not free: it shows the buy dialog and the page stays.
        click(lessons.sectionListView, 1);
        assertEquals("购买", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btSelect)).getText().toString());
        assertEquals(R.id.id_classlist, main.navController.getCurrentDestination().getId());
        // The buy dialog is dismissed so that it is not left showing when the free lesson opens.
        ShadowDialog.getLatestDialog().dismiss();

        click(lessons.sectionListView, 0);
        classMain lesson = AppRun.page(main, R.id.id_classmain, classMain.class);
        // The lesson page is taken as loaded once it holds its two slides. By then
        // currentVideoPath names the lesson's file, lesson401_12s.mp4.
        AppRun.await(() -> lesson.slideList != null && lesson.slideList.size() == 2);
        assertPlaysThroughProxy(lesson.currentVideoPath, "lesson401_12s.mp4");
    }

    /**
     * Walks the same path as the lesson test without its checks. It returns as soon as the lesson
     * page is up, so each caller awaits what it needs: exercises, slides or playback.
     */
    private static classMain openFirstLesson(MainActivity main) throws Exception {
        home(main).ganhuoLayout.performClick();
        classUnit units = AppRun.page(main, R.id.id_classunit, classUnit.class);
        AppRun.await(() -> units.unitGrid.getAdapter() != null);
        click(units.unitGrid, 0);
        classList lessons = AppRun.page(main, R.id.id_classlist, classList.class);
        AppRun.await(() -> lessons.sectionListView.getAdapter() != null);
        click(lessons.sectionListView, 0);
        return AppRun.page(main, R.id.id_classmain, classMain.class);
    }

    @Test
    public void lessonExerciseComesAtItsTimeAndTheRightChoiceIsMarked() throws Exception {
        MainActivity main = AppRun.start(101);
        // The lesson's sound lasts 20 s, so that its exercises (every 3 s) come up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        classMain lesson = openFirstLesson(main);
        AppRun.await(() -> lesson.exerciseLoaded);
        // The lesson must load six exercises.
        assertEquals(6, lesson.exerciseList.size());

        // The seek is made as a drag would make it: start tracking, set progress to 2500, stop
        // tracking. This brings up the exercise dialog as pendingTask and pauses the lesson's
        // sound.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(lesson.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(lesson.seekBar);
        lesson.seekBar.setProgress(2500);
        seek.onStopTrackingTouch(lesson.seekBar);
        AppRun.await(() -> lesson.pendingTask != null && lesson.pendingTask.dialog.isShowing());
        assertTrue(!lesson.audioPlayer.isPlaying());

        AudioFragment exercise = lesson.pendingTask;
        TextView question = exercise.contentView.findViewById(R.id.tvQuestion);
        assertTrue(question.getText().toString(), question.getText().toString().startsWith("The apple is"));
        // The first exercise asks about the apple and offers three choices, A being red.
        assertEquals(3, exercise.itemContainer.getChildCount());
        TextView red = (TextView) exercise.itemContainer.getChildAt(0);
        assertEquals("A. red", red.getText().toString());
        // Choice A is pressed with a DOWN then UP touch. The right-answer icon is compared by
        // constant state, because getDrawable returns a new Drawable each time while their shared
        // state is equal.
        red.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        red.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(main.getDrawable(R.drawable.ic_right).getConstantState(),
                red.getCompoundDrawables()[0].getConstantState());

        // btBack closes the exercise, which clears pendingTask and starts the sound again.
        // exerciseStartTime is then expected at 6000.
        exercise.contentView.findViewById(R.id.btBack).performClick();
        AppRun.await(() -> lesson.pendingTask == null && lesson.audioPlayer.isPlaying());
        assertEquals(6000, lesson.exerciseStartTime);
    }

    @Test
    public void lessonBackFromTheLastSlideShowsTheSlideBefore() throws Exception {
        MainActivity main = AppRun.start(101);
        // The lesson's sound lasts 20 s, past the second slide's start (6 s).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        classMain lesson = openFirstLesson(main);
        // Both loads, the two slides and currentIndex 1 are awaited before the slide buttons are
        // pressed.
        AppRun.await(() -> lesson.exerciseLoaded && lesson.slideList != null && lesson.slideList.size() == 2 && lesson.currentIndex == 1);
        // ibtNext shows the second slide and moves the sound to its start at 6000 ms or later.
        // ibtPrevious then shows the first slide and brings the sound back before 6000 ms.
        lesson.rootView.findViewById(R.id.ibtNext).performClick();
        assertTrue(lesson.slideImagePath.endsWith("slide401_2.png"));
        AppRun.await(() -> lesson.audioPlayer.getCurrentPosition() >= 6000);
        lesson.rootView.findViewById(R.id.ibtPrevious).performClick();
        assertTrue(lesson.slideImagePath.endsWith("slide401_1.png"));
        AppRun.await(() -> lesson.audioPlayer.getCurrentPosition() < 6000);
    }

    @Test
    public void aLessonWhoseSoundFailsToLoadIsNotStarted() throws Exception {
        MainActivity main = AppRun.start(101);
        classMain lesson = openFirstLesson(main);
        // The lesson is first allowed to play, so currentVideoPath names the source.
        AppRun.await(() -> lesson.audioPlayer.isPlaying());
        // An IOException is registered for that exact source. Tapping the same lesson in
        // lessonList reloads it, and its prepare then fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(lesson.currentVideoPath), new IOException("unavailable"));
        click(lesson.lessonList, 0);
        // Slides and exercises still load, and the player must stay IDLE rather than start.
        AppRun.await(() -> lesson.slideLoaded && lesson.exerciseLoaded);
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(lesson.audioPlayer).getState());
    }

    @Test
    public void lessonFullScreenStarts() throws Exception {
        MainActivity main = AppRun.start(101);
        classMain lesson = openFirstLesson(main);
        // The full-screen button is pressed only once it is visible.
        AppRun.await(() -> lesson.fullScreenButton.getVisibility() == View.VISIBLE);
        lesson.fullScreenButton.performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenClass.class.getName(), full.getComponent().getClassName());
        // The full-screen lesson activity is built from the recorded intent and must stay open. It
        // plays the same URL as the page and holds the same two slides.
        FullScreenClass player = Robolectric.buildActivity(FullScreenClass.class, full).setup().get();
        assertTrue(!player.isFinishing());
        assertEquals(lesson.currentVideoPath, player.mediaUrl);
        assertEquals(2, player.slideList.size());
    }
}
