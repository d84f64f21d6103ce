/*
 * Handles taps on the letter page, one instance per control, with action choosing what happens. It
 * starts the two videos and moves between units by matching the prev and next button labels. It
 * switches a unit into recording mode and starts recording after a permission request. It plays
 * word audio either directly or as a spelling, built by splicing per-letter clips from letterData
 * into one temporary file. It shares page state with CompletionListener and HighlightTimer:
 * itemCount, unitConfig, wordTimer, lastPosition and speechRecorder are written here and read
 * there.
 */
package video.player;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.abdc.ReadItem;
import com.cysaren.xxword.columns.letter.LetterMain;
import com.cysaren.xxword.utilitis.ResourceTables;

import pelvatro.DeviceHelper;
import app.callback.CallbackHolder;
import app.util.DispatchTask;
import app.util.MiscHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Click handler for the letter page. action picks the behaviour; any value outside 0 to 7 only
 * plays the click sound (the back button, 2, plays it and then navigates).
 */
public final class LetterClickListener implements View.OnClickListener {

    public final int action;
    public final LetterMain owner;


    public LetterClickListener(LetterMain page, int kind) {
        this.action = kind;
        this.owner = page;
    }

    @Override
    public final void onClick(View view) {
        LetterMain page = this.owner;
        switch (this.action) {
            case 0:
                // Cases 0 and 1 hide their play button; CompletionListener shows it again when
                // that video completes.
                page.brushVideoView.start();
                page.playVideoButton.setVisibility(View.GONE);
                return;
            case 1:
                page.playVideoButton2.setVisibility(View.GONE);
                page.wordVideoView.start();
                return;
            case 2:
                page.activity.playClickSound();
                page.activity.navController.navigate(R.id.id_letterwords);
                return;
            case 3:
                LetterMain.rotateWordImage(page);
                return;
            case 4:
                // Navigation follows the visible label: "返回" navigates to id_letterwords, "上一个"
                // shows the previous unit, and any other text does nothing.
                if (page.prevButton.getText().toString().equals("返回")) {
                    page.activity.navController.navigate(R.id.id_letterwords);
                } else if (page.prevButton.getText().toString().equals("上一个")) {
                    page.showUnit(page.currentIndex - 1);
                }
                return;
            case 5:
                // "继续" moves the unit into recording mode; every player, timer and recorder is
                // halted and cleared first so nothing from the video stage keeps running.
                if (page.nextButton.getText().toString().equals("继续")) {
                    page.brushVideoView.pause();
                    page.wordVideoView.pause();
                    if (page.recordPlayer != null) {
                        if (page.recordPlayer.isPlaying()) page.recordPlayer.stop();
                        page.recordPlayer.reset();
                    }
                    if (page.countdownTimer != null) {
                        page.countdownTimer.cancel();
                        page.countdownTimer = null;
                    }
                    if (page.speechRecorder != null) {
                        page.speechRecorder.cancel();
                        page.speechRecorder = null;
                    }
                    page.videoFrame2.setVisibility(View.GONE);
                    page.spellLayout.setVisibility(View.VISIBLE);
                    // On the last unit the next button reads "返回", so its next tap navigates away
                    // instead of calling showUnit past the end.
                    if (page.currentIndex == page.unitIds.size() - 1) {
                        page.nextButton.setText("返回");
                    } else {
                        page.nextButton.setText("下一个");
                    }
                    // Recording length in seconds grows with bookName: a 30-character name gives
                    // 30 / 12 + 2 = 4.
                    page.unitCount = page.currentUnit.bookName.length() / 12 + 2;
                    final String label = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", page.unitCount);
                    page.recordText.setText(label);
                    page.scoreText.setText("");
                    page.commentText.setText("");
                    page.recordImage.setImageResource(R.drawable.ic_record);
                    // Resetting lastPosition to 0 is what lets action 7 start a new recording.
                    page.lastPosition = 0;
                    final String audioPathname = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book").append(MainApp.cachedSettings.bookId).append("/audio/").append(MainApp.settings.userId).append("_"), page.currentUnit.pageIndex, ".wav");
                    final File file = new File(audioPathname);
                    // Level 1 marks that a non-empty recording already exists at this path, and
                    // level 0 that none does.
                    if (file.exists() && file.isFile() && file.length() > 0L) {
                        page.recordPlayButton.setImageLevel(1);
                    } else {
                        page.recordPlayButton.setImageLevel(0);
                    }
                    page.recordPlayButton.setTag(audioPathname);
                    page.recordPlayLayout.setOnClickListener(new ClickDispatcher(page, audioPathname,16));
                    final LetterClickListener listener = new LetterClickListener(page, 7);
                    page.recordLayout.setOnClickListener(listener);
                    page.recordPlayer.setOnCompletionListener(new ReadItem(page, label,4));
                } else if (page.nextButton.getText().toString().equals("返回")) {
                    page.activity.navController.navigate(R.id.id_letterwords);
                } else if (page.nextButton.getText().toString().equals("下一个")) {
                    page.showUnit(page.currentIndex + 1);
                }
                return;
            case 6:
                final LetterMain page2 = this.owner;
                // unitSelected acts as a gate: the spelling path clears it, so later taps are
                // ignored until it is set again; the direct path keeps it true.
                if (page2.audioPlayer != null && page2.unitSelected) {
                    if (page2.audioPlayer.isPlaying()) {
                        page2.audioPlayer.stop();
                        // Interrupting playback returns the previously tapped icon, whose id is in
                        // itemCount, to level 1 before itemCount is overwritten with this view's
                        // id.
                        final View prevView = page2.rootView.findViewById(page2.itemCount);
                        if (prevView instanceof ImageView) {
                            ((ImageView)prevView).setImageLevel(1);
                        }
                    }
                    page2.itemCount = view.getId();
                    final String path = (String)view.getTag();
                    // Only ivAudio0 and ivAudio1 with a tagged path of at least three characters
                    // play anything; other views only update itemCount.
                    if (path != null && path.length() >= 3 && (view.getId() == R.id.ivAudio1 || view.getId() == R.id.ivAudio0)) {
                        LetterMain.rotateWordImage(page2);
                        // Spelling applies only with sound on, the letter data and a word longer
                        // than one character; otherwise the tagged file plays directly.
                        if (page2.soundEnabled && page2.letterData != null && page2.wordText.getText().toString().length() > 1) {
                            final boolean isWordSpell = view.getId() == R.id.ivAudio1;
                            page2.unitSelected = false;
                            final String spell = page2.wordText.getText().toString();
                            final CallbackHolder cnf = new CallbackHolder(this, path, 28,false);
                            // ivAudio1 spells at 1100 ms per character, ivAudio0 at 700 ms; the
                            // timer runs one gap per character plus 100 ms, so "CAT" at 1100 gives
                            // 3400 ms.
                            final int gap = isWordSpell ? 1100 : 700;
                            page2.wordTimer = new HighlightTimer(page2, spell.length() * gap + 100, gap);
                            page2.unitConfig = cnf;
                            // Non-letters are dropped and the rest upper-cased, so each char maps
                            // to an index 0–25 below.
                            final String clean = spell.replaceAll("[^a-zA-Z]", "").toUpperCase();
                            final byte[] samples = new byte[320000];
                            final char[] chars = clean.toCharArray();
                            page2.wordTimer.start();
                            int pos = 0;
                            // Splice the per-letter clips into one buffer; the last letter uses its own clip set
                            for (int idx = 0; idx < chars.length; ++idx) {
                                final char ch = chars[idx];
                                // off picks one of four 26-entry groups in SAMPLE_OFFSETS: 0 or 1
                                // for ivAudio1, 2 or 3 otherwise. A clip runs from the letter's
                                // entry to the next entry, so "CAT" on ivAudio1 copies 2–3 for C,
                                // 0–1 for A and 45–46 for T. All clips together must fit in the
                                // 320000-byte buffer.
                                final int off = (isWordSpell ? 0 : 2) + (idx == chars.length - 1 ? 1 : 0);
                                final int i1 = ResourceTables.SAMPLE_OFFSETS[off * 26 + ch - 65];
                                final int i2 = ResourceTables.SAMPLE_OFFSETS[off * 26 + ch - 64];
                                System.arraycopy(page2.letterData, i1, samples, pos, i2 - i1);
                                pos += i2 - i1;
                            }
                            try {
                                final File file2 = new File(MainApp.filesPath + "/TempLetter");
                                // Only the first pos bytes are written, so the file holds just the
                                // spliced clips, and the stream is closed even if write fails.
                                file2.deleteOnExit();
                                final FileOutputStream streamWrite = new FileOutputStream(file2);
                                try {
                                    streamWrite.write(samples, 0, pos);
                                } finally {
                                    streamWrite.close();
                                }
                                // Playback of the file with cnf is posted to a Handler on this
                                // thread; if writing fails, cnf.playAudio() is called directly
                                // instead.
                                new Handler().post(new DispatchTask(page2, file2, cnf,6));
                            } catch (IOException e) {
                                e.printStackTrace();
                                cnf.playAudio();
                            }
                        } else {
                            // Clearing unitConfig means CompletionListener action 1 chains nothing
                            // after this direct playback.
                            page2.unitConfig = null;
                            page2.unitSelected = true;
                            if (page2.audioPlayer != null) {
                                try {
                                    page2.audioPlayer.reset();
                                    page2.audioPlayer.setDataSource(path);
                                    page2.audioPlayer.prepare();
                                    page2.audioPlayer.start();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            case 7:
                // lastPosition 1 marks recording in progress: a second tap is ignored, and
                // HighlightTimer mode 1 shows its countdown only in this state.
                if (this.owner.lastPosition == 0) {
                    this.owner.lastPosition = 1;
                    this.owner.activity.requestPermissions(9, new DeviceHelper(12, this), "android.permission.RECORD_AUDIO");
                    return;
                }
                return;
            default:
                page.activity.playClickSound();
        }
    }

}
