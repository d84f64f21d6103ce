/*
 * Drives the word-learning pages and the word book end to end under Robolectric, starting each
 * test from a fresh launch through AppRun.start. Tests steer by clicks, touches and waits on
 * MainActivity.viewState, the page currently shown. The private helpers chain: unitList reaches
 * the unit list from the home page, openUnit and wordList open a unit and wait for its rows, and
 * openWord opens one word card of the first unit. Each navigation goes through await, which polls
 * until a page of the wanted class is current and its view exists, so assertions never run against
 * a fragment without a view. Tests that check stored scores launch a second time and read the
 * values back through MainApp.cachedSettings or the rebuilt list.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.word.WordExercise1;
import com.cysaren.xxword.columns.word.WordExercise2;
import com.cysaren.xxword.columns.word.WordFinish;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.word.WordMain;
import com.cysaren.xxword.columns.word.WordRead;
import com.cysaren.xxword.columns.word.WordUnit;
import com.cysaren.xxword.columns.word.WordWrite;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Word learning (unit list, word list, learn, read, spell, exercises, finish) and the word book. */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {

    // ---- unit list and word list ----

    @Test
    public void unitListOpensTheFreeUnitsWords() throws Exception {
        MainActivity main = AppRun.start(101);
        WordUnit units = unitList(main);
        // Three units are loaded; index 0 opens its words freely, while index 1 is locked, as the
        // next test shows.
        assertEquals(3, units.unitList.getAdapter().getCount());
        click(units.unitList, 0);
        WordList list = wordList(main);
        ListView rows = list.wordListView;
        assertEquals(5, rows.getAdapter().getCount());
        // Rows are built straight from the adapter with no view to reuse, so their text can be
        // read without laying out the list.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("red", text(first, R.id.tvWord));
        // The second line of a row begins with the phonetic, here "/red/".
        assertTrue(text(first, R.id.tvWordcn).startsWith("/red/"));
    }

    @Test
    public void lockedUnitShowsTheBuyDialog() throws Exception {
        MainActivity main = AppRun.start(101);
        WordUnit units = unitList(main);
        click(units.unitList, 1);
        // A locked unit opens a dialog instead of navigating: its button reads "购买" and the unit
        // list stays current.
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("购买", text(buy.getWindow().getDecorView(), R.id.btSelect));
        assertTrue(main.viewState instanceof WordUnit);
    }

    // ---- learning one word ----

    @Test
    public void learnWordShowsItsCardThenReadingThenSpelling() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 0);
        View v = card.rootView;
        // The title counts the word's place in the unit, 1 of 5 for row 0.
        assertEquals("单词（第1/5个）", text(v, R.id.tvTitle));
        assertEquals("red", text(v, R.id.tvWorden));
        assertEquals("/red/", text(v, R.id.tvPhonetic));
        assertEquals("红色的", text(v, R.id.tvWordcn));
        assertEquals(View.VISIBLE, v.findViewById(R.id.llExample).getVisibility());
        // The example sentence is the second child of llExample.
        assertEquals("The apple is red.", ((TextView) ((ViewGroup) v.findViewById(R.id.llExample)).getChildAt(1)).getText().toString());

        // Next on each page moves one step along card, then reading, then spelling.
        card.nextButton.performClick();
        WordRead read = await(main, WordRead.class);
        assertEquals("读音（第1/5个）", text(read.rootView, R.id.tvTitle));
        assertEquals("red", read.wordText.getText().toString());
        read.nextButton.performClick();
        WordWrite write = await(main, WordWrite.class);
        assertEquals("拼写（第1/5个）", text(write.rootView, R.id.tvTitle));
        // One "_ " per letter of the three-letter word.
        assertEquals("_ _ _ ", write.wordText.getText().toString());
        // Reached from the learning flow, the button reads "继续"; in dictation mode the same page
        // shows "下一个" or, on the last word, "结束".
        assertEquals("继续", write.nextButton.getText().toString());
    }

    @Test
    public void wordVideoPlaysInPlaceOfThePicture() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 0);
        // Each click swaps video and picture visibility and flips the label, so two clicks restore
        // the start state.
        assertEquals(View.VISIBLE, card.playVideoText.getVisibility());
        assertEquals("播放视频", card.playVideoText.getText().toString());
        card.playVideoText.performClick();
        assertEquals("回到图片", card.playVideoText.getText().toString());
        assertEquals(View.VISIBLE, card.videoView.getVisibility());
        assertEquals(View.GONE, card.wordImage.getVisibility());
        card.playVideoText.performClick();
        assertEquals("播放视频", card.playVideoText.getText().toString());
        assertEquals(View.VISIBLE, card.wordImage.getVisibility());
        assertEquals(View.GONE, card.videoView.getVisibility());
    }

    @Test
    public void backFromAWordTheListIsLiveAgain() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        click(list.wordListView, 0);
        await(main, WordMain.class);
        main.onBackPressed();
        // Going back restores the very same WordList instance rather than a rebuilt one, and it is
        // not marked destroyed.
        assertSame(list, await(main, WordList.class));
        assertFalse(list.destroyed);
    }

    @Test
    public void continuousReadingMovesOnByItselfUntilPaused() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        View readAll = list.rootView.findViewById(R.id.btRead);
        readAll.performClick();
        // The read-all button is clicked twice before the first card appears; that card shows "暂停"
        // on the left button instead of a previous button.
        readAll.performClick();
        WordMain first = await(main, WordMain.class);
        assertEquals("red", first.wordText.getText().toString());
        assertEquals("暂停", first.prevButton.getText().toString());
        assertEquals("下一个", first.nextButton.getText().toString());

        // No click happens here: the wait ends only when a different WordMain is current, so the
        // app moved to the next word by itself.
        AppRun.await(() -> main.viewState instanceof WordMain && main.viewState != first && main.viewState.getView() != null);
        WordMain second = (WordMain) main.viewState;
        assertEquals("blue", second.wordText.getText().toString());
        // Pausing relabels the left button "继续"; 3000 ms of looper time then pass without a move
        // to another word.
        second.prevButton.performClick();
        assertEquals("继续", second.prevButton.getText().toString());
        idle(3000);
        assertTrue(main.viewState == second);
    }

    @Test
    public void wordSettingsAreSavedAndTurnOffMovingOn() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        list.rootView.findViewById(R.id.ivMenu).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        View v = settings.getWindow().getDecorView();
        android.widget.Switch autoNext = v.findViewById(R.id.swAutonext);
        assertTrue(autoNext.isChecked());
        // Turning the switch off and setting the bar to 2 gives a repeat count of 3, which is the
        // progress plus one.
        autoNext.performClick();
        ((android.widget.SeekBar) v.findViewById(R.id.sbRepeat)).setProgress(2);
        assertEquals("重复次数：3次", text(v, R.id.tvRepeat));
        v.findViewById(R.id.btOK).performClick();
        assertTrue(!settings.isShowing());
        // OK writes both values to the "SZWSFiles" preferences; the defaults true and 1 make the
        // asserts fail if nothing was written.
        android.content.SharedPreferences prefs = main.getSharedPreferences("SZWSFiles", android.content.Context.MODE_PRIVATE);
        assertTrue(!prefs.getBoolean("AutoNext", true));
        assertEquals(3, prefs.getInt("AutoNextRepeat", 1));

        View readAll = list.rootView.findViewById(R.id.btRead);
        readAll.performClick();
        readAll.performClick();
        WordMain first = await(main, WordMain.class);
        // With auto-next off, the left button is the plain previous button rather than pause, and
        // 3000 ms later the first card is still shown.
        assertEquals("上一个", first.prevButton.getText().toString());
        idle(3000);
        assertTrue(main.viewState == first);
    }

    @Test
    public void similarWordsAndWordGroupOpenTheirNotes() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 0);
        LinearLayout synonym = card.rootView.findViewById(R.id.llSynonym);
        assertEquals(View.VISIBLE, synonym.getVisibility());
        // The dialog shown before the click is kept so the wait can spot the new one by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        // Child 1 of llSynonym opens the comparison note for red, read and bread.
        synonym.getChildAt(1).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != before);
        Dialog similar = ShadowDialog.getLatestDialog();
        assertEquals("近义词辨析:red / read / bread", text(similar.getWindow().getDecorView(), R.id.tvTitle));
        similar.dismiss();

        LinearLayout group = card.rootView.findViewById(R.id.llWordgroup);
        // Five entries follow one leading child; child 2 opens the note for blue.
        assertEquals(1 + 5, group.getChildCount());
        group.getChildAt(2).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != similar);
        assertEquals("blue 蓝色的", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void readingAloudIsScoredAndTheBestScoreIsKept() throws Exception {
        // Recording needs the microphone permission granted and a source feeding
        // ShadowAudioRecord.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A voice-like 220 Hz tone at 16 kHz, 16-bit, delivered about as fast as a microphone would.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 220 * sample / 16000.0));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                // At 16,000 two-byte samples a second, 32 bytes last one millisecond, so a
                // 3200-byte read sleeps 100 ms, about the pace of a real microphone.
                SystemClock.sleep(size / 32);
                return size;
            }
        });
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 2);
        card.nextButton.performClick();
        WordRead read = await(main, WordRead.class);
        assertEquals("green", read.wordText.getText().toString());
        // The prompt says recording stops on its own two seconds after the click.
        assertEquals("点击录音，2秒后自动结束", read.recordText.getText().toString());
        read.rootView.findViewById(R.id.rlRecord).performClick();
        AppRun.await(() -> read.scoreLayout.getVisibility() == View.VISIBLE);
        assertTrue(read.scoreText.getText().toString().startsWith("得分："));
        // substring(3) drops the three-character "得分：" prefix, leaving for example "87.5".
        double score = Double.parseDouble(read.scoreText.getText().toString().substring(3));
        assertTrue(score > 0);
        assertEquals(View.VISIBLE, read.shieldLayout.getVisibility());
        int best = read.currentWord.lineIndex;
        // The best reading score is kept in lineIndex times ten, so 87.5 becomes 875.
        assertEquals((int) (score * 10), best);

        // A new launch reads the kept best reading score back.
        MainActivity again = AppRun.start(101);
        openUnit(again, 0);
        // After a relaunch and reopening unit 0, the third word's stored entry still holds that
        // value.
        assertEquals(best, ((app.model.ReadingState) MainApp.cachedSettings.lastUnit.m_wordlist.get(2)).lineIndex);
    }

    // ---- spelling, exercises, finish ----

    @Test
    public void spellingIsGradedAndTheBestScoreIsKept() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        // Dictation mode makes a row click open the spelling page directly, where next reads
        // "下一个".
        list.rootView.findViewById(R.id.btDictation).performClick();
        click(list.wordListView, 0);
        WordWrite write = await(main, WordWrite.class);
        assertEquals("下一个", write.nextButton.getText().toString());
        for (String letter : new String[]{"r", "e", "d"}) {
            // Letters are entered with touch events on the on-screen keys found by letterKey.
            touch(letterKey(write, letter));
        }
        // Each typed letter replaces one blank and keeps its trailing space.
        assertEquals("r e d ", write.wordText.getText().toString());
        // OK grades the word: all three letters right gives 100.0, which also becomes the personal
        // best.
        touch(write.rootView.findViewById(R.id.btOK));
        assertEquals("得分：100.0", text(write.rootView, R.id.tvScore));
        assertEquals("本人最高得分：100.0", text(write.rootView, R.id.tvHisScore));

        // A new launch reads the kept score back: the spelling star of "red" is lit.
        MainActivity again = AppRun.start(101);
        WordList relaunched = openUnit(again, 0);
        View red = relaunched.wordListView.getAdapter().getView(0, null, relaunched.wordListView);
        // After the relaunch, star 2 of red's row is drawn from ic_star_on, so the spelling score
        // was saved.
        assertEquals(R.drawable.ic_star_on, shadowImage(red, R.id.ivStar2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the exercise picture is set from a file URI, which only native graphics decode
    public void exercisesAfterSpellingScoreAndMoveToTheNextWord() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 0);
        card.nextButton.performClick();
        await(main, WordRead.class).nextButton.performClick();
        WordWrite write = await(main, WordWrite.class);
        // Next on the spelling page, with nothing typed, still moves on to the first exercise.
        write.nextButton.performClick();

        WordExercise1 ex1 = await(main, WordExercise1.class);
        assertEquals("The apple is _____.", text(ex1.rootView, R.id.tvQuestion));
        assertEquals(3, ex1.itemsLayout.getChildCount());
        // question.meaning holds the right option's index as text; options are lettered from A, so
        // index 2 would read "C. red".
        int right = Integer.parseInt(ex1.question.meaning);
        assertEquals((char) ('A' + right) + ". red", ((TextView) ex1.itemsLayout.getChildAt(right)).getText().toString());
        touch(ex1.itemsLayout.getChildAt(right));
        assertEquals("继续", ex1.nextButton.getText().toString());
        ex1.nextButton.performClick();

        WordExercise2 ex2 = await(main, WordExercise2.class);
        assertEquals("red", text(ex2.rootView, R.id.tvQuestion));
        // The first character of meaning is the right picture's index in a two-column grid: index
        // 3 sits in row 3 / 2 = 1, column 3 % 2 = 1.
        int picture = Integer.parseInt(ex2.question.meaning.substring(0, 1));
        touch(((ViewGroup) ex2.questionsLayout.getChildAt(picture / 2)).getChildAt(picture % 2));
        assertEquals("下一个", ex2.nextButton.getText().toString());
        ex2.nextButton.performClick();

        WordMain next = await(main, WordMain.class);
        assertEquals("blue", next.wordText.getText().toString());
        // Clean runs of both exercises leave 1000 in endPos and in unitIndex of the first word's
        // entry.
        assertEquals(1000, ((app.model.ReadingState) next.unitInfo.m_wordlist.get(0)).endPos);
        assertEquals(1000, ((app.model.ReadingState) next.unitInfo.m_wordlist.get(0)).unitIndex);

        MainActivity again = AppRun.start(101);
        openUnit(again, 0);
        app.model.ReadingState red = (app.model.ReadingState) MainApp.cachedSettings.lastUnit.m_wordlist.get(0);
        // After the relaunch red's stored entry holds 5 in startPos and lastPos; the yellow test
        // gets 4 after a mistake.
        assertEquals(5, red.startPos);
        assertEquals(5, red.lastPos);
    }

    @Test
    public void spellingScoresWrongLettersAndPeeksAndKeepsOnlyABetterScore() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        list.rootView.findViewById(R.id.btDictation).performClick();
        click(list.wordListView, 1);
        WordWrite write = await(main, WordWrite.class);
        // "blu" then a second "u": 3 of 4 letters right gives 75.0.
        for (String letter : new String[]{"b", "l", "u", "u"}) {
            touch(letterKey(write, letter));
        }
        touch(write.rootView.findViewById(R.id.btOK));
        assertEquals("得分：75.0", text(write.rootView, R.id.tvScore));
        assertEquals("本人最高得分：75.0", text(write.rootView, R.id.tvHisScore));

        // Cleared and spelled right after one peek: 4 right of 5 letters used.
        touch(write.rootView.findViewById(R.id.btClear));
        // Clicking the peek text reveals the whole word in place.
        write.spyText.performClick();
        assertEquals("blue", write.spyText.getText().toString());
        for (String letter : new String[]{"b", "l", "u", "e"}) {
            touch(letterKey(write, letter));
        }
        touch(write.rootView.findViewById(R.id.btOK));
        assertEquals("得分：80.0", text(write.rootView, R.id.tvScore));
        assertEquals("本人最高得分：80.0", text(write.rootView, R.id.tvHisScore));

        touch(write.rootView.findViewById(R.id.btClear));
        // A single wrong letter scores 0.0, and the lower score leaves the best at 80.0.
        touch(letterKey(write, "e"));
        touch(write.rootView.findViewById(R.id.btOK));
        assertEquals("得分：0.0", text(write.rootView, R.id.tvScore));
        assertEquals("本人最高得分：80.0", text(write.rootView, R.id.tvHisScore));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exerciseScoreDropsForAWrongPickOrAHint() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 3);
        card.nextButton.performClick();
        await(main, WordRead.class).nextButton.performClick();
        await(main, WordWrite.class).nextButton.performClick();
        WordExercise1 ex1 = await(main, WordExercise1.class);
        // Next with no pick only shows a toast asking for a choice and stays on the page.
        ex1.nextButton.performClick();
        assertEquals("请选择正确选项。", ShadowToast.getTextOfLatestToast());
        assertTrue(main.viewState == ex1);
        int right = Integer.parseInt(ex1.question.meaning);
        // A wrong pick comes first: (right + 1) % 3 is another option, for example 0 when right is
        // 2.
        touch(ex1.itemsLayout.getChildAt((right + 1) % 3));
        touch(ex1.itemsLayout.getChildAt(right));
        ex1.nextButton.performClick();
        // After exercise 1, endPos holds 800 and startPos 4, against 1000 and 5 for a clean run.
        app.model.ReadingState yellow = ex1.currentWord;
        assertEquals("yellow", yellow.bookName);
        assertEquals(800, yellow.endPos);
        assertEquals(4, yellow.startPos);

        WordExercise2 ex2 = await(main, WordExercise2.class);
        // The hint shows the Chinese meaning, and using it leaves 800 and 4 in unitIndex and
        // lastPos after exercise 2.
        ex2.tipsView.performClick();
        assertEquals("黄色的", ex2.tipsView.getText().toString());
        int picture = Integer.parseInt(ex2.question.meaning.substring(0, 1));
        touch(((ViewGroup) ex2.questionsLayout.getChildAt(picture / 2)).getChildAt(picture % 2));
        ex2.nextButton.performClick();
        assertEquals(800, yellow.unitIndex);
        assertEquals(4, yellow.lastPos);
        // With word 4 done, the flow opens word 5, black.
        assertEquals("black", await(main, WordMain.class).wordText.getText().toString());
    }

    @Test
    public void lastWordEndsOnTheFinishPageWhoseNextUnitIsLockedAndWhoseMenuReopensAWord() throws Exception {
        MainActivity main = AppRun.start(101);
        WordList list = openUnit(main, 0);
        list.rootView.findViewById(R.id.btDictation).performClick();
        // Dictation mode with row 4 opens the last word's spelling page.
        click(list.wordListView, 4);
        WordWrite write = await(main, WordWrite.class);
        assertEquals("拼写（第5/5个）", text(write.rootView, R.id.tvTitle));
        assertEquals("结束", write.nextButton.getText().toString());
        write.nextButton.performClick();

        WordFinish finish = await(main, WordFinish.class);
        assertEquals("Unit 1 Colours", text(finish.rootView, R.id.tvTitle));
        assertEquals("恭喜完成本单元！", text(finish.rootView, R.id.tvWorden));
        assertEquals("下一单元", finish.nextButton.getText().toString());
        // The next unit is locked, so the buy dialog opens and the finish page stays current.
        finish.nextButton.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("购买", text(buy.getWindow().getDecorView(), R.id.btSelect));
        assertTrue(main.viewState instanceof WordFinish);
        buy.dismiss();

        finish.rootView.findViewById(R.id.ivMenu).performClick();
        PopupMenu words = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, words.getMenu().size());
        MenuItem green = words.getMenu().getItem(2);
        assertEquals("green", green.getTitle().toString());
        // The popup's item listener is invoked directly through its shadow.
        shadowOf(words).getOnMenuItemClickListener().onMenuItemClick(green);
        WordMain card = await(main, WordMain.class);
        assertEquals("green", card.wordText.getText().toString());
        // A word opened from the menu keeps its place in the unit, 3 of 5 for green.
        assertEquals("单词（第3/5个）", text(card.rootView, R.id.tvTitle));
    }

    // ---- word book ----

    @Test
    public void wordAddedToTheWordBookIsStudiedAndRemovedThere() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 2);
        assertEquals("green", card.wordText.getText().toString());
        card.rootView.findViewById(R.id.btAddword).performClick();
        // The toast confirming the add is awaited before the book is opened.
        AppRun.await(() -> "添加单词“green”成功。".equals(ShadowToast.getTextOfLatestToast()));

        WordBook book = openWordBook(main);
        // Counts and rows are read from the list rather than assumed, since the test allows the
        // book to hold more than green.
        int count = book.listView.getAdapter().getCount();
        int at = rowOf(book.listView, "green");
        // The title shows page 1 of totalPages(count).
        assertEquals(String.format("单词本（1/%d页）", WordBook.totalPages(count)), book.titleView.getText().toString());

        click(book.listView, at);
        WordMain inBook = await(main, WordMain.class);
        // Inside the book the title counts the place in the book, at + 1 of count, and the card
        // names the unit the word came from.
        assertEquals(String.format("单词本（第%d/%d个）", at + 1, count), text(inBook.rootView, R.id.tvTitle));
        assertEquals("green", inBook.wordText.getText().toString());
        assertEquals("(来自：示例英语 三年级上册 Unit 1）", text(inBook.rootView, R.id.tvWordfrom));
        TextView remove = inBook.rootView.findViewById(R.id.btAddword);
        // Inside the book the add button becomes a remove button.
        assertEquals("移出单词本", remove.getText().toString());
        remove.performClick();
        AppRun.await(() -> "移出单词“green”成功。".equals(ShadowToast.getTextOfLatestToast()));

        inBook.rootView.findViewById(R.id.ivBack).performClick();
        WordBook after = await(main, WordBook.class);
        // Back in the book, the test waits for the reload popup to clear before reading the list.
        AppRun.await(() -> after.loadingPopup == null);
        // If green was the only word, the title shows the empty-book message; otherwise the list
        // has one row fewer and no green row.
        if (count == 1) {
            assertEquals("您尚未添加单词到单词本。", after.titleView.getText().toString());
        } else {
            assertEquals(count - 1, after.listView.getAdapter().getCount());
            assertEquals(-1, rowOf(after.listView, "green"));
        }
    }

    @Test
    public void wordBookSpellingStaysInTheBook() throws Exception {
        MainActivity main = AppRun.start(101);
        WordMain card = openWord(main, 0);
        card.rootView.findViewById(R.id.btAddword).performClick();
        AppRun.await(() -> "添加单词“red”成功。".equals(ShadowToast.getTextOfLatestToast()));
        WordBook book = openWordBook(main);
        int count = book.listView.getAdapter().getCount();
        int at = rowOf(book.listView, "red");
        // Dictation from the book starts spelling at the book's first word, with the star row
        // hidden.
        book.rootView.findViewById(R.id.btDictation).performClick();
        WordWrite write = await(main, WordWrite.class);
        assertEquals(String.format("单词本-拼写（第1/%d个）", count), text(write.rootView, R.id.tvTitle));
        assertEquals(View.GONE, write.rootView.findViewById(R.id.llStar).getVisibility());
        // Next is pressed once per row before red, each time waiting for a new WordWrite to
        // replace the one shown.
        for (int i = 0; i < at; i++) {
            WordWrite shown = write;
            write.nextButton.performClick();
            AppRun.await(() -> main.viewState != shown && main.viewState.getView() != null);
            write = (WordWrite) main.viewState;
        }
        assertEquals("red", write.currentWord.bookName);
        for (String letter : new String[]{"r", "e", "d"}) {
            touch(letterKey(write, letter));
        }
        // The button reads "结束" only when red is the book's last word.
        assertEquals(at == count - 1 ? "结束" : "下一个", write.nextButton.getText().toString());
        write.nextButton.performClick();
        // The score is read from the page that was current when next was clicked.
        assertEquals("得分：100.0", text(write.rootView, R.id.tvScore));
        // Only when red was last does the flow return to the book, so the rest is checked only
        // then.
        if (at < count - 1) {
            return;
        }
        WordBook back = await(main, WordBook.class);
        AppRun.await(() -> back.listView.getAdapter() != null);
        // Spelling in the book does not remove red from it.
        assertTrue(rowOf(back.listView, "red") >= 0);
    }

    // ---- helpers ----

    private static WordUnit unitList(MainActivity main) throws InterruptedException {
        HomeFragment home = await(main, HomeFragment.class);
        // The vocabulary entry is clicked only after all three units are loaded into
        // cachedSettings.
        AppRun.await(() -> MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() == 3);
        home.vocabLayout.performClick();
        WordUnit units = await(main, WordUnit.class);
        // The page can be current before its adapter is set, so this second wait follows.
        AppRun.await(() -> units.unitList.getAdapter() != null);
        return units;
    }

    private static WordList openUnit(MainActivity main, int pos) throws InterruptedException {
        click(unitList(main).unitList, pos);
        return wordList(main);
    }

    private static WordList wordList(MainActivity main) throws InterruptedException {
        WordList list = await(main, WordList.class);
        // Rows are ready once the adapter is set and the loading popup has been cleared to null.
        AppRun.await(() -> list.wordListView.getAdapter() != null && list.loadingPopup == null);
        return list;
    }

    private static WordMain openWord(MainActivity main, int pos) throws InterruptedException {
        // Always opens from unit 0, the unit that opens without purchase.
        WordList list = openUnit(main, 0);
        click(list.wordListView, pos);
        return await(main, WordMain.class);
    }

    private static WordBook openWordBook(MainActivity main) throws InterruptedException {
        // Navigating home first lets the word-book entry be clicked from whatever page is current.
        main.navController.navigate(R.id.id_home);
        HomeFragment home = await(main, HomeFragment.class);
        home.rootView.findViewById(R.id.llWordBook).performClick();
        WordBook book = await(main, WordBook.class);
        AppRun.await(() -> book.loadingPopup == null);
        return book;
    }

    @SuppressWarnings("unchecked")
    private static <T extends BaseFragment> T await(MainActivity main, Class<T> page) throws InterruptedException {
        // The unchecked cast holds because the wait checked isInstance on the same viewState.
        AppRun.await(() -> page.isInstance(main.viewState) && main.viewState.getView() != null);
        return (T) main.viewState;
    }

    /** Lets the main looper run for the given time of the app's clock. */
    private static void idle(long millis) {
        // Advances the main looper's clock, running the delayed work that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(android.widget.AdapterView<?> list, int pos) {
        // The row view is built from the adapter, and pos is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static void touch(View v) {
        // Sends down then up at the same time and point (0, 0), driving the view through its touch
        // handling rather than performClick.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static int rowOf(ListView list, String word) {
        // Returns the first row whose tvWord equals word, or -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (word.equals(text(list.getAdapter().getView(i, null, list), R.id.tvWord))) {
                return i;
            }
        }
        return -1;
    }

    private static View letterKey(WordWrite write, String letter) {
        // llLetters holds rows of key views, and each key's text is its letter.
        ViewGroup rows = write.rootView.findViewById(R.id.llLetters);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++) {
                if (letter.equals(((TextView) row.getChildAt(k)).getText().toString())) {
                    return row.getChildAt(k);
                }
            }
        }
        // The missing letter is named so the failing test shows which key was absent.
        throw new AssertionError("no key " + letter);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shadowImage(View root, int id) {
        // Returns the resource id the drawable was created from, for comparison with R.drawable
        // constants.
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
