/*
 * Robolectric tests that work through the exercise (测验) feature as a user would. Each test starts
 * the app with book 101 through AppRun.start, opens the unit list from the home page and enters a
 * unit. It then answers every exercise by taps, drags, key presses or a synthetic microphone, and
 * checks the scores, the results read back in a later session and the mistake book. The helpers
 * wait on main.viewState and idle the main looper after each input, so posted UI work is done
 * before the next step or assertion. answer picks its gesture from the exercise type in
 * ReadProgress.bookId and takes the right answer from item.meaning.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.exercise.exerBook;
import com.cysaren.xxword.columns.exercise.exerFinish;
import com.cysaren.xxword.columns.exercise.exerStart;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType15;
import com.cysaren.xxword.columns.exercise.exerType16;
import com.cysaren.xxword.columns.exercise.exerType3;
import com.cysaren.xxword.columns.exercise.exerType5;
import com.cysaren.xxword.columns.exercise.exerType6;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.exercise.exerType9;
import com.cysaren.xxword.columns.exercise.exerUnit;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import app.model.ReadProgress;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The fixed screen qualifiers give every view a real size and position, which drag needs to
 * compute the centres it touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class ExerciseJobsTest {

    // ---- helpers: what the user does ----

    /** Home tile 测验 -> the unit list; waits until its rows are shown. */
    private static exerUnit openUnitList(MainActivity main) throws Exception {
        HomeFragment home = (HomeFragment) main.viewState;
        // The tile may still be missing or hidden while the home page loads, and a click before
        // then would not be seen.
        AppRun.await(() -> home.evalLayout != null && home.evalLayout.getVisibility() == View.VISIBLE);
        home.evalLayout.performClick();
        return unitList(main);
    }

    private static exerUnit unitList(MainActivity main) throws Exception {
        AppRun.await(() -> main.viewState instanceof exerUnit && main.viewState.getView() != null);
        exerUnit list = (exerUnit) main.viewState;
        // The list counts as loaded only once its adapter is set and the loading popup is gone.
        AppRun.await(() -> list.unitListView.getAdapter() != null && list.loadingPopup == null);
        return list;
    }

    /** Taps row `row` of the unit list and waits for the start page with its list loaded. */
    private static exerStart openUnit(MainActivity main, exerUnit list, int row) throws Exception {
        ListView lv = list.unitListView;
        // The row view comes from the adapter, and the position is passed as both the position and
        // the id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        AppRun.await(() -> main.viewState instanceof exerStart && main.viewState.getView() != null);
        exerStart start = (exerStart) main.viewState;
        // The start button only becomes enabled once the unit's exercise list has loaded.
        AppRun.await(() -> start.startButton.isEnabled());
        return start;
    }

    /** Waits for the next page (another instance than `from`) to be up. */
    private static BaseFragment nextPage(MainActivity main, BaseFragment from) throws Exception {
        // The check is on identity, so a new instance of the same page class also counts as the
        // next page; the idle afterwards runs the page's posted setup.
        AppRun.await(() -> main.viewState != from && main.viewState != null && main.viewState.getView() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return main.viewState;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A finger tap on a view whose touch listener acts on it. */
    private static void touch(View v) {
        // (1, 1) is in the view's own coordinates, inside any non-empty view; the event goes
        // straight to the view, so its touch listener handles it rather than a click handler.
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag through the window from the centre of one view to the centre of another. */
    private static void drag(MainActivity main, View from, View to) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // Each centre is the window location plus half the size: a 100x60 view at (40, 300) gives
        // (90, 330).
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f;
        View decor = main.getWindow().getDecorView();
        // The events enter at the decor view, so they are routed as a real finger would be, and
        // the move through the midpoint lets the drag register movement before it reaches the
        // target.
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2));
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x1, y1));
        decor.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible tile in `group` showing `word`. */
    private static View tile(ViewGroup group, String word) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View c = group.getChildAt(i);
            // Hidden children are skipped and the first match is returned, so when a word repeats,
            // the earliest visible tile is the one used.
            if (c.getVisibility() == View.VISIBLE && c instanceof TextView && ((TextView) c).getText().toString().equals(word)) {
                return c;
            }
        }
        throw new AssertionError("no tile " + word);
    }

    /** Taps the letter keys of `layout` (rows of keys) to spell `word`. */
    private static void spell(ViewGroup layout, String word) {
        for (char ch : word.toCharArray()) {
            View key = null;
            // The rows are searched until one holds the key, and within that row the last matching
            // key is kept; a letter with no key fails with its name.
            for (int r = 0; r < layout.getChildCount() && key == null; r++) {
                ViewGroup row = (ViewGroup) layout.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    if (((TextView) row.getChildAt(k)).getText().toString().equals(String.valueOf(ch))) {
                        key = row.getChildAt(k);
                    }
                }
            }
            assertTrue("key " + ch, key != null);
            touch(key);
        }
    }

    /** The microphone: `seconds` of a voiced tone (16 kHz, 16 bit), then nothing more. */
    private static void speak(double seconds) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The budget is counted in bytes, at 16000 samples a second and 2 bytes a sample: 2.4 s
        // gives 38400 samples, so 76800 bytes.
        int[] left = {(int) (seconds * 16000) * 2};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Once the voice is used up, each read waits 2 ms and reports an error, so the
                // recorder gets no more audio and does not spin.
                if (left[0] <= 0) {
                    SystemClock.sleep(2);
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    // This is a 440 Hz sine wave with an amplitude of 12000, written little-endian
                    // with the low byte first; the phase follows the remaining byte count.
                    short v = (short) (12000 * Math.sin(2 * Math.PI * 440 * ((left[0] - i) / 2) / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                // The last read still returns a full buffer, so up to one buffer more than the
                // requested voice may be delivered.
                left[0] -= size;
                return size;
            }
        });
    }

    /** Answers the page's exercise right, the way a user does on that page. */
    private static void answer(MainActivity main, BaseFragment page, ReadProgress item) throws Exception {
        View root = page.rootView;
        // Answers with several parts are joined by '^'. parts is computed for every type but used
        // only by some of them.
        String[] parts = item.meaning.split("\\^");
        switch (item.bookId) {
            // For types 1 and 4, meaning is the index of the right option inside llItems.
            case 1:
            case 4: {
                ViewGroup options = root.findViewById(R.id.llItems);
                touch(options.getChildAt(Integer.parseInt(item.meaning)));
                break;
            }
            case 2: {
                // Type 2 lays out its options two to a row, so option k is in row k/2 at column
                // k%2; for example k=3 gives row 1, column 1.
                int k = Integer.parseInt(parts[0]);
                ViewGroup rows = root.findViewById(R.id.llQuestions);
                touch(((ViewGroup) rows.getChildAt(k / 2)).getChildAt(k % 2));
                break;
            }
            case 3: {
                exerType3 p = (exerType3) page;
                for (int i = 0; i < parts.length; i++) {
                    // Type 3 drags each part to the slot of the same index. Trailing punctuation
                    // is stripped first because tile needs an exact text match, so "you?" is
                    // looked up as "you".
                    drag(main, tile(p.answerView, parts[i].replaceAll("[.?!,]$", "")), p.questionView.getChildAt(i));
                }
                touch(root.findViewById(R.id.btOK));
                break;
            }
            case 5: {
                exerType5 p = (exerType5) page;
                for (int i = 0; i < parts.length; i++) {
                    // Type 5 drags each part unchanged into the blank of the same index.
                    drag(main, tile(p.answerWrap, parts[i]), (View) p.blanks.get(i));
                }
                touch(root.findViewById(R.id.btOK));
                break;
            }
            case 6: {
                exerType6 p = (exerType6) page;
                for (int i = 0; i < parts.length; i++) {
                    // Type 6 drags each part into the answer view of the same index.
                    drag(main, tile(p.answerLayout, parts[i]), p.answerViews.get(i));
                }
                touch(root.findViewById(R.id.btOK));
                break;
            }
            case 7:
            case 14:
            case 9:
            case 11: {
                ViewGroup letters = root.findViewById(R.id.llLetters);
                // For type 14, title is the word with '_' at the missing letters, and only the
                // letters of meaning at those positions are typed: title "c_t" with meaning "cat"
                // types "a".
                if (item.bookId == 14) {
                    String pattern = item.title;
                    StringBuilder missing = new StringBuilder();
                    for (int i = 0; i < pattern.length(); i++) {
                        if (pattern.charAt(i) == '_') missing.append(item.meaning.charAt(i));
                    }
                    spell(letters, missing.toString());
                } else if (item.bookId == 7) {
                    // Type 7 spells the whole word on the keys.
                    spell(letters, item.meaning);
                } else {
                    for (int i = 0; i < parts.length; i++) {
                        TextView blank = item.bookId == 9 ? ((exerType9) page).blankViews.get(i).titleView
                                : ((com.cysaren.xxword.columns.exercise.ChoiceOptions) ((exerType11) page).choices.get(i)).textView;
                        // For types 9 and 11, each blank is selected first, and the idle lets the
                        // selection take effect before its part is typed.
                        blank.performClick();
                        shadowOf(Looper.getMainLooper()).idle();
                        spell(letters, parts[i]);
                    }
                }
                touch(root.findViewById(R.id.btOK));
                break;
            }
            case 15:
            case 16: {
                ViewGroup questions = item.bookId == 15 ? ((exerType15) page).questionsLayout : ((exerType16) page).questionLayout;
                int q = 0;
                // Only tagged ViewGroup children are questions; q counts them, so the answer parts
                // line up with the questions and skip any other children.
                for (int i = 0; i < questions.getChildCount(); i++) {
                    View c = questions.getChildAt(i);
                    if (c instanceof ViewGroup && c.getTag() != null) {
                        touch(((ViewGroup) c).getChildAt(Integer.parseInt(parts[q++])));
                    }
                }
                touch(root.findViewById(R.id.btOK));
                break;
            }
            case 8: {
                // The child reads the sentence: the microphone gives 2.4 s of voice, then the
                // recording's countdown ends it and the server scores it.
                exerType8 p = (exerType8) page;
                speak(2.4);
                root.findViewById(R.id.rlRecord).performClick();
                // lastIndex becomes non-negative once the recording has been scored.
                AppRun.await(() -> item.lastIndex >= 0);
                assertTrue(p.scoreText.getText().toString().startsWith("得分："));
                break;
            }
            default:
                // An unknown type fails the test rather than being left unanswered.
                throw new AssertionError("type " + item.bookId);
        }
    }

    // ---- jobs ----

    @Test
    public void unitListShowsTheUnitsWithoutScores() throws Exception {
        // Book 101 has three units, and none of them has been tested yet.
        MainActivity main = AppRun.start(101);
        exerUnit list = openUnitList(main);
        ListView lv = list.unitListView;
        assertEquals(3, lv.getAdapter().getCount());
        View row2 = lv.getAdapter().getView(2, null, lv);
        assertEquals("Food", text(row2, R.id.tvUnitTitle));
        assertEquals("未测", text(row2, R.id.tvDone));
    }

    @Test
    public void everyExerciseTypeIsAnsweredAndTheScoreIsKept() throws Exception {
        MainActivity main = AppRun.start(101);
        exerStart start = openUnit(main, openUnitList(main), 0);
        // 13 exercises, one for each of the 13 types checked at the end.
        assertEquals("    本次测验共13题。", text(start.rootView, R.id.tvExerCount));
        BookInfo.UnitInfo unit = start.unit;
        start.startButton.performClick();
        BaseFragment page = start;
        TreeSet<Integer> types = new TreeSet<>();
        while (true) {
            page = nextPage(main, page);
            if (page instanceof exerFinish) break;
            // StudyingIndex points at the exercise being shown, so it is read before the page is
            // answered.
            ReadProgress item = unit.m_exerlist.get(unit.StudyingIndex);
            answer(main, page, item);
            page.rootView.findViewById(R.id.btNxt).performClick();
            // A lastIndex of 3 or more is taken as a right answer.
            assertTrue("type " + item.bookId + " scored " + item.lastIndex, item.lastIndex >= 3);
            types.add(item.bookId);
        }
        // A TreeSet is sorted and has no duplicates, so this string proves that each of the 13
        // exercises had a different type, whatever order they came in.
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 14, 15, 16]", types.toString());
        assertEquals("100.0", text(page.rootView, R.id.tvScore));
        assertEquals("100.0%", text(page.rootView, R.id.tvRightrate));
        // The unit list now shows the submitted score, read back from the server.
        page.rootView.findViewById(R.id.btPre).performClick();
        AppRun.await(() -> main.viewState instanceof exerStart && main.viewState.getView() != null);
        exerStart again = (exerStart) main.viewState;
        // The check button becomes enabled once the last result is available.
        AppRun.await(() -> again.checkButton.isEnabled());
        again.rootView.findViewById(R.id.ivBack).performClick();
        exerUnit list = unitList(main);
        ListView lv = list.unitListView;
        assertEquals("得分：100.0", text(lv.getAdapter().getView(0, null, lv), R.id.tvDone));

        // A later session loads the last exercises with their results from the server: 上次成绩
        // shows the same score, and each result opens its exercise with the answer given.
        MainActivity later = AppRun.start(101);
        exerStart reopened = openUnit(later, openUnitList(later), 0);
        AppRun.await(() -> reopened.checkButton.isEnabled());
        reopened.checkButton.performClick();
        BaseFragment finish = nextPage(later, reopened);
        assertEquals("100.0", text(finish.rootView, R.id.tvScore));
        int cells = 0;
        ViewGroup rows = finish.rootView.findViewById(R.id.llResult);
        for (int r = 0; r < rows.getChildCount(); r++) {
            if (rows.getChildAt(r) instanceof ViewGroup) {
                // The first child of each row is its header and is not counted.
                cells += ((ViewGroup) rows.getChildAt(r)).getChildCount() - 1; // after the row's header
            }
        }
        assertEquals(13, cells);
        for (int i = 0; i < cells; i++) {
            // The result cells are tagged 0 to cells-1, and each one opens its exercise for
            // review. Level 1 of the ivIfdo drawable is expected every time, and the page name
            // labels any failure.
            finish.rootView.findViewWithTag(i).performClick();
            BaseFragment review = nextPage(later, finish);
            assertEquals(review.pageName, 1, ((ImageView) review.rootView.findViewById(R.id.ivIfdo)).getDrawable().getLevel());
            review.rootView.findViewById(R.id.btGoback).performClick();
            finish = nextPage(later, review);
        }
    }

    @Test
    public void reopenedChoiceExercisesKeepTheirPicks() throws Exception {
        MainActivity main = AppRun.start(101);
        exerStart start = openUnit(main, openUnitList(main), 0);
        BookInfo.UnitInfo unit = start.unit;
        start.startButton.performClick();
        BaseFragment page = nextPage(main, start);
        while (!(page instanceof exerFinish)) {
            ReadProgress item = unit.m_exerlist.get(unit.StudyingIndex);
            answer(main, page, item);
            // For types 15 and 16 the test leaves the page and comes back, then presses OK again,
            // so the picks must survive the round trip.
            if (item.bookId == 15 || item.bookId == 16) {
                // Back and forth again, confirming once more still finds the right picks.
                page.rootView.findViewById(R.id.btPre).performClick();
                page = nextPage(main, page);
                page.rootView.findViewById(R.id.btNxt).performClick();
                page = nextPage(main, page);
                touch(page.rootView.findViewById(R.id.btOK));
                assertTrue("type " + item.bookId + " scored " + item.lastIndex, item.lastIndex >= 3);
            }
            page.rootView.findViewById(R.id.btNxt).performClick();
            page = nextPage(main, page);
        }
    }

    @Test
    public void anExerciseAddedToTheMistakeBookIsPractisedAndRemovedThere() throws Exception {
        MainActivity main = AppRun.start(101);
        exerStart start = openUnit(main, openUnitList(main), 0);
        start.startButton.performClick();
        BaseFragment page = nextPage(main, start);
        ReadProgress first = start.unit.m_exerlist.get(0);
        // The first exercise goes into the mistake book, and the toast confirms that it was added.
        page.rootView.findViewById(R.id.btAddexercise).performClick();
        AppRun.await(() -> "添加错题本成功。".equals(ShadowToast.getTextOfLatestToast()));

        // Back up to the home page and open the mistake book there.
        page.rootView.findViewById(R.id.ivBack).performClick();
        AppRun.await(() -> main.viewState instanceof exerStart && main.viewState.getView() != null);
        // The back press is only sent once the start page has finished loading.
        AppRun.await(() -> ((exerStart) main.viewState).loadingPopup == null);
        main.viewState.rootView.findViewById(R.id.ivBack).performClick();
        unitList(main);
        // From the unit list, navigating up returns to the home page.
        main.onSupportNavigateUp();
        AppRun.await(() -> main.viewState instanceof HomeFragment && main.viewState.getView() != null);
        ((HomeFragment) main.viewState).exerBookLayout.performClick();
        AppRun.await(() -> main.viewState instanceof exerBook && ((exerBook) main.viewState).loadingDone);
        exerBook book = (exerBook) main.viewState;
        assertEquals("您的错题本共1题。其中：", book.totalCountView.getText().toString());
        // pageIndex identifies the exercise, so the book holds exactly the one that was added.
        assertEquals(first.pageIndex, book.unitInfo.m_exerlist.get(0).pageIndex);

        // Practising from the book offers to take the exercise out again.
        book.startButton.performClick();
        BaseFragment fromBook = nextPage(main, book);
        Button remove = fromBook.rootView.findViewById(R.id.btAddexercise);
        // From the mistake book, the same button now offers to remove the exercise.
        assertEquals("移出错题本", remove.getText().toString());
        remove.performClick();
        AppRun.await(() -> "移出错题本成功。".equals(ShadowToast.getTextOfLatestToast()));

        // The next session reads the book from the server again: it is empty now.
        MainActivity later = AppRun.start(101);
        // The later session's home page must have its mistake-book tile before it can be clicked.
        AppRun.await(() -> ((HomeFragment) later.viewState).exerBookLayout != null);
        ((HomeFragment) later.viewState).exerBookLayout.performClick();
        AppRun.await(() -> later.viewState instanceof exerBook && ((exerBook) later.viewState).loadingDone);
        assertEquals("您的错题本中还没有记录。", ((exerBook) later.viewState).totalCountView.getText().toString());
    }
}
