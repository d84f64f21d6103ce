/*
 * Covers book 101's pattern, notes, letter, word-round and game pages. Each test walks from a home
 * tile through unit and item lists, checks the texts and dialogs shown and, where a page records
 * and scores speech, waits for the score with awaitLong. tap, touch and touchAt deliver clicks and
 * touches the way a finger would, and ask reads the server's later replies for the signed-in user,
 * so a test can see that a result was stored. The game helpers chain together: gameUnits or
 * otherGame reaches a unit list, linkRound or crossRound plays unit 1, and result checks the
 * dialog and the stored score before returning to the list.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.countdown.AbdcMain;
import com.cysaren.xxword.columns.countdown.AbdcUnit;
import com.cysaren.xxword.columns.games.gameCross;
import com.cysaren.xxword.columns.games.gameHome;
import com.cysaren.xxword.columns.games.gameLink;
import com.cysaren.xxword.columns.games.gameUnit;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.columns.letter.LetterUnit;
import com.cysaren.xxword.columns.letter.LetterWords;
import com.cysaren.xxword.columns.notes.notesList;
import com.cysaren.xxword.columns.notes.notesMain;
import com.cysaren.xxword.columns.notes.notesUnit;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.pattern.patternList;
import com.cysaren.xxword.columns.pattern.patternMain;
import com.cysaren.xxword.columns.pattern.patternUnit;
import com.cysaren.xxword.utilitis.BaseFragment;

import app.game.ui.CellTag;
import app.game.ui.ClueItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /** As AppRun.await, for a recording's score: recording, upload and scoring take up to a minute here. */
    private static void awaitLong(BooleanSupplier done) throws Exception {
        // Each pass advances the main looper's clock by 100 ms and sleeps 50 ms of real time, so
        // 1200 passes give at most 60 s of real waiting and 120 s of looper time.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one met on the last pass passes
        // and one never met fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the list's adapter to hold n rows. */
    private static void awaitRows(AdapterView<?> list, int n) throws Exception {
        // Requires exactly n rows, so a list that overshoots n never satisfies the wait.
        AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** Taps a row the way the list does. */
    private static void tap(AdapterView<?> list, int position) {
        // Unlike MediaJobsTest.click, the row view is built from the adapter and passed on, so a
        // listener that reads the clicked view gets a real row. The adapter must be a ListAdapter,
        // or the cast throws.
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        View row = adapter.getView(position, null, list);
        list.performItemClick(row, position, adapter.getItemId(position));
    }

    /** A later reply of the stand-in for this user. */
    private static String ask(String pathAndQuery) {
        try {
            // pathAndQuery must already carry a query string, since userid is appended after an
            // ampersand. The id comes from MainApp.settings, so the question is asked as the
            // test's user.
            URL url = new URL(StandIn.start().url() + pathAndQuery + "&userid=" + MainApp.settings.userId);
            try (InputStream in = url.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including an error status that openStream reports as an IOException,
            // becomes an AssertionError. That error is unchecked, so ask can be called inside an
            // await condition and still fail the test.
            throw new AssertionError(e);
        }
    }

    private static String text(View root, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses and releases a view, as a finger tap does. */
    private static void touch(View v) {
        // DOWN at time 0 and UP at 10 ms, both at (1, 1) in the view's own coordinates, so a touch
        // listener sees a complete press.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A touch at this screen point, as the drag area receives it. */
    private static void touchAt(View area, int action, float x, float y) {
        // Sends one event at (x, y) to the drag area's dispatchTouchEvent. A DOWN then an UP at
        // another point make a drag with no moves between.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Adds half the size to the on-screen position: a view at (40, 100) that is 80 by 30 gives
        // (80, 115).
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** The spelling dialog's tile for this letter. */
    private static View letterTile(ViewGroup rows, String letter) {
        // Scans two levels, rows and then their children, and returns the first TextView whose
        // text equals the letter. A letter shown on two tiles therefore always gives the first,
        // and a letter on no tile fails the test.
        for (int r = 0; r < rows.getChildCount(); r++) {
            if (rows.getChildAt(r) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof TextView && ((TextView) row.getChildAt(i)).getText().toString().equals(letter)) {
                        return row.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    /** The colour of each letter slot, in order. */
    private static List<Integer> colours(Spanned text) {
        // Collects the foreground colour of each ForegroundColorSpan over the whole text, in the
        // order getSpans returns them. Text with no such spans gives an empty list.
        List<Integer> r = new ArrayList<Integer>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            r.add(span.getForegroundColor());
        }
        return r;
    }

    /** Home games tile, then the link game or the crossword: the game unit list. */
    private static gameUnit gameUnits(MainActivity main, boolean link) throws Exception {
        // The current page must be home, and its games tile must be visible before it is tapped.
        HomeFragment home = (HomeFragment) main.viewState;
        assertEquals(View.VISIBLE, home.gamesLayout.getVisibility());
        home.gamesLayout.performClick();
        gameHome games = AppRun.page(main, R.id.id_gamehome, gameHome.class);
        // paramsLoaded is awaited before the game tile is chosen.
        AppRun.await(() -> MainApp.cachedSettings.paramsLoaded);
        (link ? games.linkLinkLayout : games.crossWordLayout).performClick();
        return unitList(main);
    }

    /** The game's unit list, once its results are in. */
    private static gameUnit unitList(MainActivity main) throws Exception {
        gameUnit units = AppRun.page(main, R.id.id_gameunit, gameUnit.class);
        // The wait for loadingPopup to be null means items and continueCountText are filled by the
        // time the page is returned.
        AppRun.await(() -> units.loadingPopup == null);
        return units;
    }

    /** A round's result dialog shows its rate and the stand-in has it for the game type; 返回 goes back to the unit list. */
    private static gameUnit result(MainActivity main, String rate, int gameType, String stored) throws Exception {
        // The latest dialog is the round's result, and its rate line is the label and the rate
        // joined by two spaces.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("正确率  " + rate, text(result.getWindow().getDecorView(), R.id.tvRate));
        // The server's game-unit reply for this book and game type is fetched again and again
        // until it holds stored. This confirms the score was saved before btBack returns to a unit
        // list that reloads its results.
        AppRun.await(() -> ask("/v3/game/gameunit?bookid=101&gametype=" + gameType).contains(stored));
        result.getWindow().getDecorView().findViewById(R.id.btBack).performClick();
        return unitList(main);
    }

    /** Home tile, first unit, its pattern list. */
    private static patternList patterns(MainActivity main) throws Exception {
        ((HomeFragment) main.viewState).jxLayout.performClick();
        // Opens the first of three pattern units and returns its list once it holds two patterns.
        patternUnit units = AppRun.page(main, R.id.id_patternunit, patternUnit.class);
        awaitRows(units.listView, 3);
        tap(units.listView, 0);
        patternList list = AppRun.page(main, R.id.id_patternlist, patternList.class);
        awaitRows(list.listView, 2);
        return list;
    }

    @Test
    public void lockedPatternUnitShowsTheBuyDialog() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).jxLayout.performClick();
        patternUnit units = AppRun.page(main, R.id.id_patternunit, patternUnit.class);
        awaitRows(units.listView, 3);
        // Row 1 is the second, locked unit: the buy dialog shows and the destination stays
        // id_patternunit.
        tap(units.listView, 1);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("购买", text(buy.getWindow().getDecorView(), R.id.btSelect));
        assertEquals(R.id.id_patternunit, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void patternUnitsListPatternsOfAUnitAndOpenOne() throws Exception {
        MainActivity main = AppRun.start(101);
        patternList list = patterns(main);
        // Row 0 is rendered directly to read its English line from tvShowen and its Chinese line
        // from tvTxtcn.
        View row = list.listView.getAdapter().getView(0, null, list.listView);
        assertEquals("What colour is it?", text(row, R.id.tvShowen));
        assertEquals("它是什么颜色？", text(row, R.id.tvTxtcn));

        tap(list.listView, 0);
        patternMain one = AppRun.page(main, R.id.id_patternmain, patternMain.class);
        assertEquals("What colour is it?", text(one.getView(), R.id.tvWorden));
        assertEquals("它是什么颜色？", text(one.getView(), R.id.tvWordcn));
        assertTrue(text(one.getView(), R.id.tvnotes).contains("What colour is ...?"));
        assertEquals("继续", text(one.getView(), R.id.btNxt));

        // The pattern page's btNxt, labelled 继续, opens the follow-reading page for the same
        // pattern, which holds one line with the pattern's text.
        one.getView().findViewById(R.id.btNxt).performClick();
        patternFollow follow = AppRun.page(main, R.id.id_patternfollow, patternFollow.class);
        assertEquals(1, follow.items.size());
        assertEquals("What colour is it?", follow.items.get(0).text);
        // 下一个 opens the unit's next pattern; after the last one the list comes back.
        assertEquals("下一个", text(follow.getView(), R.id.btNxt));
        follow.getView().findViewById(R.id.btNxt).performClick();
        // The next pattern opens as a new patternMain, so the wait requires a different instance
        // whose view exists.
        AppRun.await(() -> main.viewState != one && main.viewState instanceof patternMain && main.viewState.getView() != null);
        patternMain two = (patternMain) main.viewState;
        assertEquals("I like green and blue.", text(two.getView(), R.id.tvWorden));
        two.getView().findViewById(R.id.btNxt).performClick();
        patternFollow last = AppRun.page(main, R.id.id_patternfollow, patternFollow.class);
        assertEquals("返回列表", text(last.getView(), R.id.btNxt));
        // On the unit's last pattern the follow page's button reads 返回列表, and pressing it brings
        // back the pattern list with both rows.
        last.getView().findViewById(R.id.btNxt).performClick();
        patternList again = AppRun.page(main, R.id.id_patternlist, patternList.class);
        awaitRows(again.listView, 2);
    }

    @Test
    public void patternReadingAndFollowReadingAreScored() throws Exception {
        MainActivity main = AppRun.start(101);
        // The RECORD_AUDIO grant and SilentMicrophone.install must both be in place before the
        // record area is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        tap(patterns(main).listView, 0);
        patternMain one = AppRun.page(main, R.id.id_patternmain, patternMain.class);
        one.getView().findViewById(R.id.rlRecord).performClick();
        // The score line starts with 得分： once the recording has been scored, and the comment line
        // must also hold text.
        awaitLong(() -> one.scoreTextView.getText().toString().startsWith("得分："));
        assertTrue(one.commentTextView.getText().length() > 0);

        one.getView().findViewById(R.id.btNxt).performClick();
        patternFollow follow = AppRun.page(main, R.id.id_patternfollow, patternFollow.class);
        // pronunButton shows pronunLayout, the part of the follow page that holds its recording
        // controls.
        follow.pronunButton.performClick();
        assertEquals(View.VISIBLE, follow.pronunLayout.getVisibility());
        // Robolectric draws no video: its player reports ready as the device's would.
        MediaPlayer video = new MediaPlayer();
        video.setDataSource(shadowOf(follow.videoView).getVideoPath());
        video.prepare();
        shadowOf(follow.videoView).getOnPreparedListener().onPrepared(video);
        // The only line lasts as long as the video.
        assertEquals(follow.videoView.duration / 1000.0, follow.items.get(0).endTime, 0.001);
        // Tapping the only line puts its text in pronunText, and llRecord then records it.
        tap(follow.listView, 0);
        assertEquals("What colour is it?", follow.pronunText.getText().toString());
        follow.getView().findViewById(R.id.llRecord).performClick();
        // The wait is for the line's index to reach 0 or more. The score text then holds the
        // line's title and audioPath joined by a space, shieldLayout is visible and recordingState
        // is back to 0.
        awaitLong(() -> follow.items.get(0).index >= 0);
        PatternItemInfo line = follow.items.get(0);
        assertEquals(line.title + " " + line.audioPath, follow.scoreText.getText().toString());
        assertEquals(View.VISIBLE, follow.shieldLayout.getVisibility());
        assertEquals(0, follow.recordingState);
        // At the video's end the line read (the first) is no longer marked.
        assertTrue(follow.items.get(0).played);
        shadowOf(follow.videoView).getOnCompletionListener().onCompletion(video);
        assertFalse(follow.items.get(0).played);
    }

    @Test
    public void notesUnitsListNotesOfAUnitAndOpenOne() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).xbLayout.performClick();
        notesUnit units = AppRun.page(main, R.id.id_notesunit, notesUnit.class);
        awaitRows(units.unitListView, 3);
        tap(units.unitListView, 0);
        notesList list = AppRun.page(main, R.id.id_noteslist, notesList.class);
        awaitRows(list.listView, 2);
        assertEquals("颜色单词", text(list.listView.getAdapter().getView(0, null, list.listView), R.id.tvSectionName));

        // Row 1 is the unit's second and last note, so btNext returns to the list and btPre reads
        // 上一篇笔记. btPre moves to the first note, whose buttons swap roles: btPre returns to the
        // list and btNext reads 下一篇笔记. Pressing btPre again must land on the notes list.
        tap(list.listView, 1);
        notesMain note = AppRun.page(main, R.id.id_notesmain, notesMain.class);
        assertEquals("颜色的问答", note.titleView.getText().toString());
        assertEquals("返回笔记列表", text(note.getView(), R.id.btNext));
        assertEquals("上一篇笔记", text(note.getView(), R.id.btPre));
        note.getView().findViewById(R.id.btPre).performClick();
        assertEquals("颜色单词", note.titleView.getText().toString());
        assertEquals("返回笔记列表", text(note.getView(), R.id.btPre));
        assertEquals("下一篇笔记", text(note.getView(), R.id.btNext));
        note.getView().findViewById(R.id.btPre).performClick();
        AppRun.page(main, R.id.id_noteslist, notesList.class);
    }

    @Test
    public void lettersListWordsOfALetterAndOpenOne() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).zmLayout.performClick();
        LetterUnit letters = AppRun.page(main, R.id.id_letterunit, LetterUnit.class);
        // The letter grid holds six letters. Row 1, the second letter, opens a word list of four
        // words. loadingPopup is awaited too, so the words are in before one is tapped.
        awaitRows(letters.unitGrid, 6);
        tap(letters.unitGrid, 1);
        LetterWords words = AppRun.page(main, R.id.id_letterwords, LetterWords.class);
        awaitRows(words.gvWords, 4);
        AppRun.await(() -> words.loadingPopup == null);

        tap(words.gvWords, 0);
        LetterMain word = AppRun.page(main, R.id.id_lettermain, LetterMain.class);
        assertEquals("blue", word.wordText.getText().toString());
        assertEquals("蓝色的", word.chineseText.getText().toString());
        // The title counts the word's place among the letter's four words: first of 4 here, second
        // of 4 after 下一个.
        assertEquals("爱背单词（第1/4个）", word.titleText.getText().toString());
        // 继续 shows the spelling and recording part, then 下一个 the next word.
        word.nextButton.performClick();
        assertEquals(View.VISIBLE, word.spellLayout.getVisibility());
        assertEquals("下一个", word.nextButton.getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        // The grant and the microphone are set just before recording. 下一个 is pressed only once a
        // score is shown.
        word.recordLayout.performClick();
        awaitLong(() -> word.scoreText.getText().toString().startsWith("得分："));
        word.nextButton.performClick();
        assertEquals("black", word.wordText.getText().toString());
        assertEquals("爱背单词（第2/4个）", word.titleText.getText().toString());
    }

    @Test
    public void letterIntroductionPlaysTheFirstLettersThenAsksToBuy() throws Exception {
        MainActivity main = AppRun.start(101);
        // AppRun.open returns the page at that destination, cast here. The grid holds six letters,
        // and the first, Aa, plays letter1_6s.mp4 on arrival.
        LetterInduction intro = (LetterInduction) AppRun.open(main, R.id.id_letterinduction);
        awaitRows(intro.gridView, 6);
        assertEquals("Aa", intro.titleView.getText().toString());
        MediaJobsTest.assertPlaysThroughProxy(intro.videoPath, "letter1_6s.mp4");

        tap(intro.gridView, 1);
        assertEquals("Bb", intro.titleView.getText().toString());
        MediaJobsTest.assertPlaysThroughProxy(intro.videoPath, "letter2_6s.mp4");
        // The page's videoPath and the path given to its video view must agree, and the view must
        // be playing after the tap.
        assertEquals(intro.videoPath, shadowOf(intro.videoView).getVideoPath());
        assertTrue(intro.videoView.isPlaying());
        // From the fourth letter on, an unbought book shows the buy dialog.
        tap(intro.gridView, 3);
        assertEquals("购买", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btSelect));
        assertEquals("Bb", intro.titleView.getText().toString());
    }

    @Test
    public void abdcRoundMarksAWordKnownAndTheServerKeepsIt() throws Exception {
        MainActivity main = AppRun.start(101);
        ((HomeFragment) main.viewState).abdcLayout.performClick();
        AbdcUnit units = AppRun.page(main, R.id.id_abdcunit, AbdcUnit.class);
        awaitRows(units.unitListView, 3);
        tap(units.unitListView, 0);
        // Checking level1Box on unit 1 selects five words, as the count text shows.
        units.level1Box.setChecked(true);
        assertEquals("您已经选择了5个单词。", units.selectedCountText.getText().toString());

        units.getView().findViewById(R.id.btStart).performClick();
        AbdcMain round = AppRun.page(main, R.id.id_abdcmain, AbdcMain.class);
        // currentWord is set once the round has loaded. The first word is red, first of five.
        AppRun.await(() -> round.currentWord != null);
        assertEquals("red", round.wordView.getText().toString());
        assertEquals("爱背单词（第1/5个）", round.titleView.getText().toString());

        // Reading it aloud: the recording is scored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        round.readButton.performClick();
        // readButton opens a dialog showing the word. Its rlRecord records, and the score lands in
        // the dialog's tvScore before btBack closes it.
        View read = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("red", text(read, R.id.tvWorden));
        read.findViewById(R.id.rlRecord).performClick();
        awaitLong(() -> text(read, R.id.tvScore).startsWith("得分："));
        read.findViewById(R.id.btBack).performClick();

        // Spelling it: each tapped letter fills the next blank; 确定 colours right letters green, wrong ones red.
        round.spellButton.performClick();
        View spell = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView word = spell.findViewById(R.id.tvWorden);
        // One blank, followed by a space, for each of the three letters of red.
        assertEquals("_ _ _ ", word.getText().toString());
        for (String letter : new String[]{"r", "d", "d"}) {
            touch(letterTile(spell.findViewById(R.id.llLetters), letter));
        }
        // Three taps fill the three blanks in order, putting d in the second slot where e belongs.
        assertEquals("r d d ", word.getText().toString());
        touch(spell.findViewById(R.id.btOK));
        // 确定 colours each slot by comparing it with red: r right, d wrong, d right, giving opaque
        // green (0xFF00FF00), red (0xFFFF0000) and green.
        assertEquals(Arrays.asList(0xFF00FF00, 0xFFFF0000, 0xFF00FF00), colours((Spanned) word.getText()));
        // btDel empties only the last filled slot, while btClear empties them all.
        touch(spell.findViewById(R.id.btDel));
        assertEquals("r d _ ", word.getText().toString());
        touch(spell.findViewById(R.id.btClear));
        assertEquals("_ _ _ ", word.getText().toString());
        spell.findViewById(R.id.btBack).performClick();

        // level3Button marks red and moves on: blue is shown next, and the round now counts four
        // words.
        round.level3Button.performClick();
        assertEquals("blue", round.wordView.getText().toString());
        assertEquals("爱背单词（第1/4个）", round.titleView.getText().toString());
        // The server's word list for the units and levels in that query must then include red, so
        // the mark was stored.
        AppRun.await(() -> ask("/v3/abdc/abdcwords?units=(1001)&levels=(5)").contains("\"red\""));

        // Back on the unit list the word counts as very familiar.
        round.getView().findViewById(R.id.ivBack).performClick();
        AbdcUnit back = AppRun.page(main, R.id.id_abdcunit, AbdcUnit.class);
        awaitRows(back.unitListView, 3);
        tap(back.unitListView, 0);
        // level4Box now selects exactly one word, the one just marked.
        back.level4Box.setChecked(true);
        assertEquals("您已经选择了1个单词。", back.selectedCountText.getText().toString());
    }

    /** From a game's unit list, up to the game home, then the other game's unit list. */
    private static gameUnit otherGame(MainActivity main, boolean link) throws Exception {
        // Navigating up pops the unit list back to the game home, where the other game's tile is
        // tapped. unitList then waits for the new list's results.
        main.onSupportNavigateUp();
        gameHome games = AppRun.page(main, R.id.id_gamehome, gameHome.class);
        (link ? games.linkLinkLayout : games.crossWordLayout).performClick();
        return unitList(main);
    }

    /** A link-game round on unit 1 with one wrong pair (83%); back on the unit list when done. */
    private static gameUnit linkRound(MainActivity main, gameUnit units) throws Exception {
        tap((GridView) units.getView().findViewById(R.id.gvGameUnit), 0);
        gameLink round = AppRun.page(main, R.id.id_gamelink, gameLink.class);
        AppRun.await(() -> round.loadingPopup == null);
        // Unit 1 deals ten cards, five pairs, which is why five matches finish the round.
        assertEquals(10, round.cards.size());
        // A wrong pair counts as a try but not a match.
        ClueItem first = (ClueItem) round.cards.get(0);
        // other is the first card whose hint differs from the first card's, so the two cannot
        // match. If every card shared that hint, other would stay null and the touch would throw.
        ClueItem other = null;
        for (Object o : round.cards) {
            if (!((ClueItem) o).hint.equals(first.hint)) {
                other = (ClueItem) o;
                break;
            }
        }
        touch(first.container);
        touch(other.container);
        assertEquals(1, round.totalCount);
        assertEquals(0, round.correctCount);
        // The wait holds until the first card's index is 0 and it has a container again, so the
        // matching loop below can use it.
        AppRun.await(() -> first.index == 0 && first.container != null);
        // Then every word with its meaning.
        for (Object o : new ArrayList<Object>(round.cards)) {
            ClueItem a = (ClueItem) o;
            if (!a.filled || a.index != 0) {
                continue;
            }
            for (Object p : round.cards) {
                ClueItem b = (ClueItem) p;
                if (!b.filled && b.hint.equals(a.hint)) {
                    touch(a.container);
                    touch(b.container);
                }
            }
        }
        assertEquals(5, round.correctCount);
        // Six tries with five right give 5 / 6 = 83.33%, shown on the page and in the dialog. The
        // server's reply holds it as 8333, and the unit list shows 83%.
        assertEquals("正确率  83.33%", round.rateText.getText().toString());
        return result(main, "83.33%", 0, "8333");
    }

    /** A crossword round on unit 1, every tile on its blank (100%); back on the unit list when done. */
    private static gameUnit crossRound(MainActivity main, gameUnit units) throws Exception {
        tap((GridView) units.getView().findViewById(R.id.gvGameUnit), 0);
        gameCross round = AppRun.page(main, R.id.id_gamecross, gameCross.class);
        AppRun.await(() -> round.loadingPopup == null);
        // placedCount starts equal to the number of answer tiles, and correctCount must reach it
        // once every blank is filled.
        assertEquals("红色的", round.bookTitle);
        assertTrue(round.answerViews.size() > 0);
        assertEquals(round.answerViews.size(), round.placedCount);
        // Each letter tile is dragged onto a blank that takes its letter.
        for (Object c : new ArrayList<Object>(round.cellViews)) {
            TextView cell = (TextView) c;
            CellTag blank = (CellTag) cell.getTag();
            if (blank.state != 1) {
                continue;
            }
            for (Object t : round.answerViews) {
                TextView tile = (TextView) t;
                if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(blank.text)) {
                    float[] from = centre(tile), to = centre(cell);
                    touchAt(round.dragLayout, MotionEvent.ACTION_DOWN, from[0], from[1]);
                    touchAt(round.dragLayout, MotionEvent.ACTION_UP, to[0], to[1]);
                    break;
                }
            }
            assertEquals(3, blank.state);
        }
        assertEquals(round.placedCount, round.correctCount);
        // A full round is 100.00% in the dialog, 10000 in the server's reply and 100% on the unit
        // list.
        return result(main, "100.00%", 1, "10000");
    }

    @Test
    public void linkGameRoundMatchesEveryWordAndItsResultShowsOnTheUnitList() throws Exception {
        MainActivity main = AppRun.start(101);
        gameUnit units = gameUnits(main, true);
        assertEquals(3, units.items.size());
        // The list has three units, and for this user the continue count reads zero.
        assertEquals("已连过0关", units.continueCountText.getText().toString());
        // Unit 2 is not free: its game shows the buy dialog and the page stays.
        tap((GridView) units.getView().findViewById(R.id.gvGameUnit), 1);
        assertEquals("购买", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btSelect));
        assertEquals(R.id.id_gameunit, main.navController.getCurrentDestination().getId());
        ShadowDialog.getLatestDialog().dismiss();

        // linkRound returns the reloaded unit list, whose first unit now shows 83%.
        assertEquals("83%", linkRound(main, units).items.get(0).answer);
        // A crossword round after it keeps each game's own result.
        assertEquals("100%", crossRound(main, otherGame(main, false)).items.get(0).answer);
        assertEquals("83%", otherGame(main, true).items.get(0).answer);
    }

    @Test
    public void crosswordRoundFillsTheBlanksAndItsResultShowsOnTheUnitList() throws Exception {
        MainActivity main = AppRun.start(101);
        // The same two rounds in the other order: the crossword's 100% stays on its own list after
        // a link round, and the link game's list shows 83%.
        assertEquals("100%", crossRound(main, gameUnits(main, false)).items.get(0).answer);
        // A link-game round after it keeps each game's own result.
        assertEquals("83%", linkRound(main, otherGame(main, true)).items.get(0).answer);
        assertEquals("100%", otherGame(main, false).items.get(0).answer);
    }
}
