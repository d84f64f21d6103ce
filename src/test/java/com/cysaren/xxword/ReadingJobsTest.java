/*
 * Robolectric tests that walk a user through point reading, point reading 2, textbook text and
 * dictation for book 101, with media playback handled by the SpeedMediaPlayer shadow. Each test
 * starts the app and navigates with a helper: fromHome, openPage, openDialogue, openTextbook or
 * chooseDictation. These helpers all end in landed, which waits until MainActivity.viewState is
 * the destination's fragment with its view created. Taps go through performItemClick, performClick
 * or synthetic MotionEvents, and AppRun.await polls until UI text, adapters or
 * MainApp.cachedSettings settle. The scoring tests record through SilentMicrophone, then post the
 * same recording straight to the StandIn server with standInScore and expect the app to show that
 * exact reply.
 */
package com.cysaren.xxword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.fragment.FragmentNavigator;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.HomeFragment;
import com.cysaren.xxword.columns.diandu.DianduUnit;
import com.cysaren.xxword.columns.diandu.PageInfo;
import com.cysaren.xxword.columns.diandu.dianduPagesFragment;
import com.cysaren.xxword.columns.diandu.trackFragment;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.diandu2.Diandu2Section;
import com.cysaren.xxword.columns.diandu2.Diandu2Unit;
import com.cysaren.xxword.columns.textbook.TextbookMain;
import com.cysaren.xxword.columns.textbook.TextbookUnit;
import com.cysaren.xxword.columns.tingxie.DictationUnit;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Point reading (点读, 点读2), textbook text (课文详解) and dictation (听写助手), as a user does them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeedMediaPlayer.class)
public class ReadingJobsTest {

    // ---- point reading (columns/diandu) ----

    @Test
    public void pointReadingListsUnitsAndALockedOneAsksToBuy() throws Exception {
        MainActivity main = AppRun.start(101);
        DianduUnit list = (DianduUnit) fromHome(main, R.id.lldiandu, R.id.id_dianduunit);
        // There are three units, the same count fromHome waits for in
        // MainApp.cachedSettings.units.
        assertEquals(3, list.unitList.getAdapter().getCount());
        // Unit index 1 is locked. Tapping it opens the buy dialog instead of navigating, so the
        // current destination stays the unit list.
        click(list.unitList, 1);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("购买", ((Button) buy.findViewById(R.id.btSelect)).getText().toString());
        assertEquals(R.id.id_dianduunit, main.navController.getCurrentDestination().getId());
    }

    @Test
    public void aFreeUnitShowsItsPagesAndAPageItsHotspots() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        // The page data comes from the cached lastUnit. rows holds the page's hotspots, which
        // tapHotspot addresses by index.
        PageInfo page = MainApp.cachedSettings.lastUnit.m_pagelist.get(0);
        assertEquals(3, page.rows.length);
        assertEquals("Unit 1", ((TextView) track.rootView.findViewById(R.id.tvTitle)).getText().toString());

        tapHotspot(track, 1);
        Dialog reading = ShadowDialog.getLatestDialog();
        assertTrue(reading.isShowing());
        String text = ((TextView) reading.findViewById(R.id.tvText)).getText().toString();
        // Under the default text mode, the popup shows the English sentence and its Chinese line
        // together.
        assertTrue(text, text.contains("What colour is it?") && text.contains("它是什么颜色？"));
        // The sentence's 2.5 s are read, then the popup closes.
        AppRun.await(() -> !reading.isShowing());
    }

    @Test
    public void pageArrowsAndASwipeTurnThePages() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        View previous = track.rootView.findViewById(R.id.ivPre);
        View next = track.rootView.findViewById(R.id.ivNext);
        assertEquals(View.GONE, previous.getVisibility());
        next.performClick();
        // The unit has two pages, as openPage waits for. On page index 1, the next arrow hides and
        // the previous arrow shows.
        AppRun.await(() -> track.viewPager.getCurrentItem() == 1);
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        tapHotspot(track, 0);
        Dialog reading = ShadowDialog.getLatestDialog();
        String text = ((TextView) reading.findViewById(R.id.tvText)).getText().toString();
        assertTrue(text, text.contains("I like green and blue."));
        AppRun.await(() -> !reading.isShowing());

        // A swipe to the right turns back to the first page.
        int width = track.viewPager.getWidth();
        long t = SystemClock.uptimeMillis();
        track.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.1f, 100, 0));
        for (int i = 1; i <= 8; i++) {
            track.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width * (0.1f + i * 0.1f), 100, 0));
        }
        track.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, width * 0.9f, 100, 0));
        AppRun.await(() -> track.viewPager.getCurrentItem() == 0);
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void repeatPlayLoopsTheChosenRangeOfSentences() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        // In repeat mode, two hotspot taps mark the ends of the range. Tapping row 2 and then row
        // 0 still yields rows 0, 1 and 2, played in page order.
        track.repeatButton.performClick();
        tapHotspot(track, 2);
        tapHotspot(track, 0);
        Dialog reading = ShadowDialog.getLatestDialog();
        TextView text = reading.findViewById(R.id.tvText);
        List<String> heard = new ArrayList<>();
        // Each poll adds the popup text only when it differs from the last entry. Four entries
        // therefore mean the three sentences played and the loop came back to the first.
        AppRun.await(() -> {
            String now = text.getText().toString();
            if (heard.isEmpty() || !heard.get(heard.size() - 1).equals(now)) {
                heard.add(now);
            }
            return heard.size() == 4;
        });
        assertTrue(heard.get(0), heard.get(0).startsWith("Hello, I am Lily."));
        assertTrue(heard.get(1), heard.get(1).startsWith("What colour is it?"));
        assertTrue(heard.get(2), heard.get(2).startsWith("It is red."));
        // The fourth text equals the first, which shows the range loops back to its start.
        assertEquals(heard.get(0), heard.get(3));
    }

    @Test
    public void repeatPlayOfOneSentenceWithItsOwnRecordingKeepsPlayingIt() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        // The user's recording of the third sentence (1 s, as every sound here).
        Files.write(new File(MainApp.filesPath + "/book101/mp3/unit1001_12s2.wav").toPath(), new byte[44]);
        track.repeatButton.performClick();
        tapHotspot(track, 2);
        // Tapping the same hotspot twice makes the repeat range a single sentence.
        tapHotspot(track, 2);
        Dialog reading = ShadowDialog.getLatestDialog();
        // After 3500 ms the popup is still up, whereas a plain tap closes it once its sentence has
        // played. So repeat keeps replaying the one sentence and its recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(reading.isShowing());
    }

    @Test
    public void continuousPlayReadsThePageAndTheServerMarksItDone() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        PageInfo page = MainApp.cachedSettings.lastUnit.m_pagelist.get(0);
        assertEquals(0, page.pageType);
        track.successiveButton.performClick();
        // pageType changes from 0 to 1 on the client once continuous play has read the whole page.
        AppRun.await(() -> page.pageType == 1);
        // A later page list of the unit has the page done.
        AppRun.await(() -> {
            try {
                // standIn returns element 4 of the reply. Its first entry describes page one, and
                // that entry's field 4 is 1 once the server has stored the page as done.
                return standIn("/v3/bookdata/unitpages", "unitid", "1001").getJSONArray(0).getInt(4) == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void myReadRecordsASentenceAndShowsTheStandInScore() throws Exception {
        MainActivity main = AppRun.start(101);
        // The microphone permission and SilentMicrophone must be in place before recording starts,
        // so both are set up before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        trackFragment track = openPage(main);
        track.myReadButton.performClick();
        // The myRead button switches playMode to 10, and a hotspot tap then opens the popup with
        // its record control.
        AppRun.await(() -> track.playMode == 10);
        tapHotspot(track, 2);
        Dialog reading = ShadowDialog.getLatestDialog();
        TextView score = reading.findViewById(R.id.tvScore);
        reading.findViewById(R.id.ivRecord).performClick();
        awaitScore(score);
        String text = ((TextView) reading.findViewById(R.id.tvText)).getText().toString();
        File wav = new File(MainApp.filesPath + "/book101/mp3/unit1001_12s2.wav");
        // The expected score comes from posting the recording the app just wrote, with the
        // sentence text, to the server. The shown line joins the score and the message with a dash
        // pair.
        JSONArray expected = standInScore(wav, text);
        assertEquals("得分：" + expected.getString(0) + "——" + expected.getString(1), score.getText().toString());
    }

    @Test
    public void pointReadingSettingsShowEnglishOnlyFromThenOn() throws Exception {
        MainActivity main = AppRun.start(101);
        trackFragment track = openPage(main);
        track.rootView.findViewById(R.id.ivMenu).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rbEn).performClick();
        settings.findViewById(R.id.btOK).performClick();
        // Choosing English-only sets showTextMode to 1 and resets playMode to 0. The choice is
        // saved under DDShowTextMode in the SZWSFiles preferences, so it applies from then on.
        assertEquals(1, track.showTextMode);
        assertEquals(0, track.playMode);
        assertEquals(1, main.getSharedPreferences("SZWSFiles", 0).getInt("DDShowTextMode", 0));
        tapHotspot(track, 1);
        Dialog reading = ShadowDialog.getLatestDialog();
        assertEquals("What colour is it?", ((TextView) reading.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void pagesTheServerRefusesSendTheUserHome() throws Exception {
        MainActivity main = AppRun.start(101);
        DianduUnit list = (DianduUnit) fromHome(main, R.id.lldiandu, R.id.id_dianduunit);
        ((BookInfo.UnitInfo) list.unitList.getAdapter().getItem(0))._id = 9999;
        click(list.unitList, 0);
        landed(main, R.id.id_home);
        assertEquals("读取点读信息出错，请检查您是否已购买本书。", ShadowToast.getTextOfLatestToast());
    }

    // ---- point reading 2: dialogues by section (columns/diandu2) ----

    @Test
    public void dialogueSectionPlaysTheConversation() throws Exception {
        MainActivity main = AppRun.start(101);
        Diandu2Main dialogue = openDialogue(main);
        // The role line lists each role letter followed by "; ".
        assertEquals("角色：L; M; ", dialogue.roleTextView.getText().toString());
        assertEquals("暂停", dialogue.playButton.getText().toString());
        // Playback starts on its own when the section opens, so the button already shows its pause
        // label and the first line is current.
        assertEquals("Hello, I am Lily.", dialogue.currentItem.code);
        // Each line joins the conversation as it is read; the last one stops the reading.
        AppRun.await(() -> "播放".equals(dialogue.playButton.getText().toString()));
        // The list grows as lines are read and ends with all three; the last line stays current
        // after playback stops.
        assertEquals(3, dialogue.dialogListView.getAdapter().getCount());
        assertEquals("It is red.", dialogue.currentItem.code);
    }

    @Test
    public void rolePlayRecordingOfALineShowsTheStandInScore() throws Exception {
        MainActivity main = AppRun.start(101);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        Diandu2Main dialogue = openDialogue(main);
        // The test waits for the conversation to finish, so recording starts while nothing is
        // playing.
        AppRun.await(() -> "播放".equals(dialogue.playButton.getText().toString()));
        dialogue.recordButton.performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        ListView roleList = roles.findViewById(R.id.lvRoles);
        // Row 1 of the role dialog is role M. Checking its box and confirming sets roleFilter to
        // "M".
        assertEquals("M", ((TextView) row(roleList, 1).findViewById(R.id.tvrolename)).getText().toString());
        row(roleList, 1).findViewById(R.id.cbSelect).performClick();
        roles.findViewById(R.id.btOK).performClick();
        AppRun.await(() -> "M".equals(dialogue.roleFilter));

        // Conversation row 1 is M's line. With M chosen, that row shows its user-record area.
        View mikesLine = row(dialogue.dialogListView, 1);
        View record = mikesLine.findViewById(R.id.llUserRecord);
        assertEquals(View.VISIBLE, record.getVisibility());
        record.performClick();
        Dialog reading = ShadowDialog.getLatestDialog();
        TextView score = reading.findViewById(R.id.tvScore);
        reading.findViewById(R.id.ivRecord).performClick();
        awaitScore(score);
        // The recording is stored under audioDir as the user id plus "_2.wav". It is scored here
        // with empty text.
        JSONArray expected = standInScore(new File(dialogue.audioDir + MainApp.settings.userId + "_2.wav"), "");
        assertEquals("得分：" + expected.getString(0) + "——" + expected.getString(1), score.getText().toString());
    }

    // ---- textbook text (columns/textbook) ----

    @Test
    public void textbookUnitShowsItsSentencesAndReadsOnFromATappedOne() throws Exception {
        MainActivity main = AppRun.start(101);
        TextbookMain text = openTextbook(main);
        assertEquals(3, text.sentenceList.getAdapter().getCount());
        assertEquals("Unit 1 Colours", text.sectionText.getText().toString());
        click(text.sentenceList, 1);
        // Tapping row 1 makes it the current sentence and starts the player. The total time shows
        // the sentence's 2.5 s in m:ss.mmm form.
        assertEquals(1, text.currentSentenceIndex);
        assertTrue(text.mediaPlayer.isPlaying());
        assertEquals("0:02.500", text.totalTimeText.getText().toString());
        // Reading goes on sentence by sentence (the default) and stops after the section's last one.
        AppRun.await(() -> text.currentSentenceIndex == 2 && !text.mediaPlayer.isPlaying());
        // The adapter's highlighted row follows the sentence being read.
        assertEquals(2, text.sentenceAdapter.selectedPosition);

        // Back from choosing a book, the same page's new player plays the same sound file again.
        main.navController.navigate(R.id.id_selectBook);
        landed(main, R.id.id_selectBook);
        main.onSupportNavigateUp();
        // assertSame shows that navigating back returns to the same TextbookMain instance. The
        // test then waits for its new mediaPlayer and for the loading popup to clear before
        // tapping.
        assertSame(text, landed(main, R.id.id_textbookmain));
        AppRun.await(() -> text.mediaPlayer != null && text.loadingPopup == null);
        click(text.sentenceList, 0);
        assertTrue(text.mediaPlayer.isPlaying());
    }

    @Test
    public void textbookNextAndPreviousSectionSwapTheSentences() throws Exception {
        MainActivity main = AppRun.start(101);
        TextbookMain text = openTextbook(main);
        // The first section has no previous one, so that button is invisible. The next section has
        // a single sentence and no following section.
        assertEquals(View.INVISIBLE, text.prevButton.getVisibility());
        text.nextButton.performClick();
        assertEquals(1, text.unitSentences.size());
        assertEquals("I like green and blue.", ((TextView) row(text.sentenceList, 0).findViewById(R.id.tven)).getText().toString());
        assertEquals(View.VISIBLE, text.prevButton.getVisibility());
        assertEquals(View.INVISIBLE, text.nextButton.getVisibility());
        text.prevButton.performClick();
        assertEquals(3, text.unitSentences.size());
        assertEquals("Hello, I am Lily.", ((TextView) row(text.sentenceList, 0).findViewById(R.id.tven)).getText().toString());
        assertEquals(View.INVISIBLE, text.prevButton.getVisibility());
    }

    @Test
    public void textbookSettingsShowEnglishOnly() throws Exception {
        MainActivity main = AppRun.start(101);
        TextbookMain text = openTextbook(main);
        text.rootView.findViewById(R.id.btSettings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rbEn).performClick();
        settings.findViewById(R.id.btOK).performClick();
        // The textbook keeps its text mode under ShowTextMode, separate from point reading's
        // DDShowTextMode.
        assertEquals(1, main.getSharedPreferences("SZWSFiles", 0).getInt("ShowTextMode", 0));
        View first = row(text.sentenceList, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tven).getVisibility());
        // In English-only mode, rows keep the English view and hide the Chinese one.
        assertEquals(View.GONE, first.findViewById(R.id.tvcn).getVisibility());
    }

    @Test
    public void aTextTheServerRefusesSendsTheUserHome() throws Exception {
        MainActivity main = AppRun.start(101);
        TextbookUnit list = (TextbookUnit) fromHome(main, R.id.lltextbook, R.id.id_textbookunit);
        AbsListView units = list.rootView.findViewById(R.id.gvUnitlist);
        ((BookInfo.UnitInfo) units.getAdapter().getItem(0))._id = 9999;
        click(units, 0);
        landed(main, R.id.id_home);
        assertEquals("无法读取单元信息，请检查您是否已购买本书。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readAlongRecordingShowsTheStandInScore() throws Exception {
        MainActivity main = AppRun.start(101);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SilentMicrophone.install();
        TextbookMain text = openTextbook(main);
        text.pronunButton.performClick();
        // The pronunciation button reveals pronunLayout. Tapping a sentence then loads that
        // sentence's text into pronunText.
        assertEquals(View.VISIBLE, text.pronunLayout.getVisibility());
        click(text.sentenceList, 1);
        assertEquals("What colour is it?", text.pronunText.getText().toString());
        text.rootView.findViewById(R.id.llRecord).performClick();
        awaitScore(text.scoreText);
        // Read-along recordings are named by user id plus "_102.wav" under audioBaseDir. The score
        // line here separates score and message with a space.
        File wav = new File(text.audioBaseDir + MainApp.settings.userId + "_102.wav");
        JSONArray expected = standInScore(wav, "What colour is it?");
        assertEquals("得分：" + expected.getString(0) + " " + expected.getString(1), text.scoreText.getText().toString());
    }

    // ---- dictation (columns/tingxie) ----

    @Test
    public void wordPaperDictationListsAndPlaysTheWords() throws Exception {
        MainActivity main = AppRun.start(101);
        DtWordPaper paper = (DtWordPaper) chooseDictation(main, R.id.btWordPaper, R.id.id_dtwordpaper);
        // The word list loads after navigation, so the test waits for the adapter and for the
        // loading popup to close.
        AppRun.await(() -> paper.wordAdapter != null && paper.loadingPopup == null);
        assertEquals(5, paper.wordListView.getAdapter().getCount());
        View first = paper.wordListView.getAdapter().getView(0, null, paper.wordListView);
        assertEquals("red", ((TextView) first.findViewById(R.id.tvShowen)).getText().toString());
        assertEquals("红色的", ((TextView) first.findViewById(R.id.tvTxtcn)).getText().toString());
        paper.actionButton.performClick();
        assertEquals("暂停", paper.actionButton.getText().toString());
        assertTrue(paper.mediaPlayer.isPlaying());
        // Each word is read three times (the default), then the next; after the last it stops.
        List<String> heard = new ArrayList<>();
        AppRun.await(() -> {
            // currentWord.author holds the word being read. Repeats of a word are merged, so the
            // list records the order of words until currentWord becomes null after the last one.
            if (paper.currentWord != null && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(paper.currentWord.author))) {
                heard.add(paper.currentWord.author);
            }
            return paper.currentWord == null;
        });
        assertEquals(Arrays.asList("red", "blue", "green", "yellow", "black"), heard);
        assertEquals("播放", paper.actionButton.getText().toString());
    }

    @Test
    public void dictationSettingsAreShownAndKept() throws Exception {
        MainActivity main = AppRun.start(101);
        DtWordPaper paper = (DtWordPaper) chooseDictation(main, R.id.btWordPaper, R.id.id_dtwordpaper);
        assertEquals("重复次数：3次", paper.repeatText.getText().toString());
        // Repeat progress 0 shows one repetition and saves DTWordRepeat=1. Speed progress 9 shows
        // 1.2 and saves DTWordSpeed=12 in SZWSFiles.
        paper.repeatSeekBar.setProgress(0);
        paper.speedSeekBar.setProgress(9);
        assertEquals("重复次数：1次", paper.repeatText.getText().toString());
        assertEquals("语速：1.2 稍快", paper.speedText.getText().toString());
        assertEquals(1, main.getSharedPreferences("SZWSFiles", 0).getInt("DTWordRepeat", 0));
        assertEquals(12, main.getSharedPreferences("SZWSFiles", 0).getInt("DTWordSpeed", 0));
    }

    @Test
    public void wordOnlineDictationChecksTheSpellingAndMovesOn() throws Exception {
        MainActivity main = AppRun.start(101);
        DtWordOnline online = (DtWordOnline) chooseDictation(main, R.id.btWordOnline, R.id.id_dtwordonline);
        AppRun.await(() -> online.wordAdapter != null && online.loadingPopup == null);
        online.actionButton.performClick();
        assertEquals("red", online.currentWord.author);
        // The hint holds one "_ " per letter, so "red" gives three blanks.
        assertEquals("_ _ _ ", online.wordHintText.getText().toString());
        for (char c : "red".toCharArray()) {
            // Keys are found by the text they show and pressed with raw touch events.
            touch(letter(online.letterContainer, String.valueOf(c)));
        }
        assertEquals("r e d ", online.wordHintText.getText().toString());
        // Confirming a correct spelling moves on to "blue", whose four letters give four blanks.
        touch(online.rootView.findViewById(R.id.btOK));
        AppRun.await(() -> "blue".equals(online.currentWord.author));
        assertEquals("_ _ _ _ ", online.wordHintText.getText().toString());
    }

    @Test
    public void textPaperDictationPlaysATappedSentence() throws Exception {
        MainActivity main = AppRun.start(101);
        DtTextPaper paper = (DtTextPaper) chooseDictation(main, R.id.btTextPaper, R.id.id_dttextpaper);
        AppRun.await(() -> paper.adapter != null && paper.loadingPopup == null);
        assertEquals(4, paper.listView.getAdapter().getCount());
        click(paper.listView, 3);
        assertEquals("I like green and blue.", paper.currentItem.grade);
        assertTrue(paper.mediaPlayer.isPlaying());
    }

    @Test
    public void textOnlineDictationChecksTheTypedSentence() throws Exception {
        MainActivity main = AppRun.start(101);
        DtTextOnline online = (DtTextOnline) chooseDictation(main, R.id.btTextOnline, R.id.id_dttextonline);
        AppRun.await(() -> online.adapter != null && online.loadingPopup == null);
        online.actionButton.performClick();
        String sentence = online.currentItem.grade;
        // The regex "." matches every character, spaces and punctuation included. So "It is red."
        // becomes ten underscores, and letter must find a key for each character.
        assertEquals(sentence.replaceAll(".", "_"), online.wordText.getText().toString());
        for (char c : sentence.toCharArray()) {
            touch(letter(online.letterContainer, String.valueOf(c)));
        }
        assertEquals(sentence, online.wordText.getText().toString());
        touch(online.rootView.findViewById(R.id.btOK));
        Spanned checked = (Spanned) online.wordText.getText();
        ForegroundColorSpan[] marks = checked.getSpans(0, checked.length(), ForegroundColorSpan.class);
        // After confirming, each typed character carries one colour span, and a correct answer
        // makes every span green.
        assertEquals(sentence.length(), marks.length);
        for (ForegroundColorSpan mark : marks) {
            assertEquals(Color.GREEN, mark.getForegroundColor());
        }
    }

    // ---- helpers ----

    /** Waits for a score line ("得分：..."), naming what shows instead when none comes. */
    private static void awaitScore(TextView score) throws Exception {
        // On timeout, the error is rethrown with the text the score view shows instead.
        try {
            AppRun.await(() -> score.getText().toString().startsWith("得分："));
        } catch (AssertionError e) {
            throw new AssertionError("no score, shows: " + score.getText());
        }
    }

    /** Clicks a home tile once the unit list is in, and returns the column's page. */
    private static BaseFragment fromHome(MainActivity main, int tile, int destination) throws Exception {
        // Right after start, viewState is the home fragment. The tiles are pressed only once all
        // three units are cached.
        HomeFragment home = (HomeFragment) main.viewState;
        AppRun.await(() -> MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() == 3);
        home.rootView.findViewById(tile).performClick();
        return landed(main, destination);
    }

    /** The page of the destination, once its view is up. */
    private static BaseFragment landed(MainActivity main, int destination) throws Exception {
        // The destination's fragment class name is read from the navigation graph. The wait also
        // needs viewState to be that class with a view, because the destination id can change
        // before the new fragment is up.
        String page = ((FragmentNavigator.Destination) main.navController.getGraph().findNode(destination)).getClassName();
        AppRun.await(() -> main.navController.getCurrentDestination().getId() == destination
                && main.viewState != null && main.viewState.getClass().getName().equals(page)
                && main.viewState.getView() != null);
        return main.viewState;
    }

    /** Taps a row of a list or grid, scrolled into view. */
    private static void click(AbsListView list, int position) throws Exception {
        // The clicked row is first scrolled into view by row, so the handler receives a laid-out
        // view.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        AppRun.await(() -> true);
    }

    /** The view of a row of a list or grid, scrolled into view. */
    private static View row(AbsListView list, int position) throws Exception {
        // setSelection scrolls the list, and idling the main looper lets it lay out. The wait then
        // covers the case where the position is still outside the visible range.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.await(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
                && list.getLastVisiblePosition() >= position);
        // Children are indexed from the first visible row. With the first visible row at 3,
        // position 5 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** 点读: unit 1 from the list, then its first page. */
    private static trackFragment openPage(MainActivity main) throws Exception {
        DianduUnit list = (DianduUnit) fromHome(main, R.id.lldiandu, R.id.id_dianduunit);
        click(list.unitList, 0);
        dianduPagesFragment pages = (dianduPagesFragment) landed(main, R.id.id_diandupages);
        // The grid must show both pages of unit 1 before the first one is tapped.
        AppRun.await(() -> pages.loadingPopup == null && pages.gridView.getAdapter().getCount() == 2);
        click(pages.gridView, 0);
        return (trackFragment) landed(main, R.id.id_tracks);
    }

    /** Taps the middle of a hotspot of the page on show. */
    private static void tapHotspot(trackFragment track, int row) throws Exception {
        // The page view shown is taken from pageViews at the ViewPager's current item, and the
        // test waits until it has been measured.
        View page = track.pageViews.get(track.viewPager.getCurrentItem());
        AppRun.await(() -> page.getWidth() > 0);
        Object[] spot = (Object[]) MainApp.cachedSettings.lastUnit.m_pagelist.get(track.viewPager.getCurrentItem()).rows[row];
        // Hotspot fields 3 and 4 bound x, and fields 5 and 6 bound y, as fractions of the page
        // view. With x from 0.2 to 0.4 on a 500-pixel page, the tap lands at x=150.
        float x = page.getWidth() * (float) (((Double) spot[3] + (Double) spot[4]) / 2);
        float y = page.getHeight() * (float) (((Double) spot[5] + (Double) spot[6]) / 2);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.await(() -> true);
    }

    /** 点读2 (no home tile): unit 1, then its first section. */
    private static Diandu2Main openDialogue(MainActivity main) throws Exception {
        // Point reading 2 has no home tile, so the test navigates straight to its unit list once
        // the units are loaded.
        AppRun.await(() -> MainApp.cachedSettings.units != null && MainApp.cachedSettings.units.size() == 3);
        main.navController.navigate(R.id.id_diandu2unit);
        Diandu2Unit units = (Diandu2Unit) landed(main, R.id.id_diandu2unit);
        ListView unitList = units.rootView.findViewById(R.id.lvUnitlist);
        click(unitList, 0);
        Diandu2Section sections = (Diandu2Section) landed(main, R.id.id_diandu2section);
        AbsListView sectionList = sections.rootView.findViewById(R.id.gvSectionlist);
        // Unit 1 has one section, and the test waits for it before tapping it.
        AppRun.await(() -> sectionList.getAdapter() != null && sectionList.getAdapter().getCount() == 1);
        click(sectionList, 0);
        Diandu2Main dialogue = (Diandu2Main) landed(main, R.id.id_diandu2main);
        AppRun.await(() -> dialogue.loadingPopup == null && dialogue.dialogItems != null);
        return dialogue;
    }

    /** 课文详解: unit 1 from the list. */
    private static TextbookMain openTextbook(MainActivity main) throws Exception {
        TextbookUnit list = (TextbookUnit) fromHome(main, R.id.lltextbook, R.id.id_textbookunit);
        click(list.rootView.findViewById(R.id.gvUnitlist), 0);
        TextbookMain text = (TextbookMain) landed(main, R.id.id_textbookmain);
        // The page is ready once the loading popup is gone and all three sentences of the first
        // section are loaded.
        AppRun.await(() -> text.loadingPopup == null && text.unitSentences.size() == 3);
        return text;
    }

    /** 听写助手: unit 1, then one of the four ways in the dialog. */
    private static BaseFragment chooseDictation(MainActivity main, int button, int destination) throws Exception {
        DictationUnit list = (DictationUnit) fromHome(main, R.id.lltingxie, R.id.id_dictationunit);
        click(list.rootView.findViewById(R.id.lvUnitlist), 0);
        Dialog ways = ShadowDialog.getLatestDialog();
        assertTrue(ways.isShowing());
        View way = ways.findViewById(button);
        // The button's parent row must be visible, which shows this way of dictating is offered
        // for the unit.
        assertEquals(View.VISIBLE, ((View) way.getParent()).getVisibility());
        way.performClick();
        return landed(main, destination);
    }

    /**
     * Dispatches a raw down and up at (1,1) inside the view itself, for views that react to touch
     * events.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The letter key showing the given text. */
    private static View letter(ViewGroup keys, String text) {
        // Each child of keys is a row, and each child of a row is a TextView key. The first key
        // whose text matches is returned, and no match fails the test.
        for (int r = 0; r < keys.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keys.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                    return row.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no key " + text);
    }

    /** The payload of a stand-in reply to a plain request as this user. */
    private static JSONArray standIn(String path, String... keyValues) throws Exception {
        // userid and bookid 101 are always sent. keyValues is read as name and value pairs, so an
        // odd count throws on the missing value.
        JSONObject params = new JSONObject().put("userid", MainApp.settings.userId).put("bookid", 101);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // StandIn.start().url() gives the server's base URL, and the path is appended to it.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.start().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The reply is a JSON array, and element 4 is returned as the payload.
        return new JSONArray(read(c.getInputStream())).getJSONArray(4);
    }

    /** What the stand-in scores for this recording and text, uploaded as RevealInfo does: [score, message, level, detail]. */
    private static JSONArray standInScore(File recording, String text) throws Exception {
        assertTrue(recording + " missing", recording.isFile());
        // System.nanoTime makes the boundary unlikely to appear inside the recorded bytes.
        String b = "----reading" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.start().url() + "/v3/Ufiles/audioscore").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            // The body has three parts: JsonData with funcid "21" and format "pcm", FileText with
            // the sentence, and AudioScore carrying the file bytes.
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"JsonData\"\r\n\r\n"
                    + new JSONObject().put("funcid", "21").put("format", "pcm") + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"FileText\"\r\n\r\n" + text + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"AudioScore\";filename=\"" + recording.getName() + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(recording.toPath()));
            // The closing boundary ends with "--", which marks the last part.
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        JSONArray reply = new JSONArray(read(c.getInputStream()));
        // A reply code of 0 at index 0 is required before the payload is used.
        assertEquals(0, reply.getInt(0));
        return reply.getJSONArray(4);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // InputStream.read returns -1 at the end, so the loop stops there; it also stops on a read
        // of 0.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
