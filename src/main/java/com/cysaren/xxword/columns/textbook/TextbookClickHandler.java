/*
 * Turns clicks on the textbook screen's buttons into changes on one shared TextbookMain host. The
 * handler keeps only its action code and host. Every branch reads and writes host fields: the
 * current sentence index, the extraValue flag, the media player and the sentence list. Several
 * branches act only while extraValue is 0, and case 3 sets it to 3 while it sets up the user's
 * recording. Each audio branch runs the same sequence: stopPlayback, reset, setDataSource,
 * prepare, then startPlayback with setupPlayRange(0.0, 0.0).
 */
package com.cysaren.xxword.columns.textbook;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import app.model.VocabularyItem;
import app.util.MiscHelper;

/**
 * Each instance serves one button, chosen by action: 0 previous sentence, 1 next sentence, 2 reset
 * and refresh, 3 replay own recording, 4 previous section, 5 read-along panel, 6 record, 8 word
 * audio, 9 play/pause, 10 row details. Action 7 (word details) is not handled.
 */
public final class TextbookClickHandler implements View.OnClickListener {
    /**
     * Fixed at construction and selects the switch branch; 7 and any other unlisted value reach
     * default and do nothing.
     */
    public final int action;
    /**
     * Screen whose fields every branch reads and changes; the handler holds nothing else.
     */
    public final TextbookMain host;

    public TextbookClickHandler(TextbookMain main, int action) {
        this.action = action;
        this.host = main;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Index 0 gives -1 and fails, and so does -1 (set by case 4), so there is no step
                // back from the first or an unset sentence.
                if (this.host.currentSentenceIndex - 1 >= 0) {
                    // The row is placed at MainApp.reserved * 0.3, cut to an int; a reserved of
                    // 1000 gives 300.
                    this.host.sentenceList.setSelectionFromTop(this.host.currentSentenceIndex - 1, (int) (MainApp.reserved * 0.3));
                    this.host.stopPlayback();
                    TextbookMain.playSentence(this.host, this.host.currentSentenceIndex - 1);
                    // Invalidating the adapter makes the list rebuild its rows after the sentence
                    // change.
                    this.host.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;
            case 1:
                // With 5 sentences and index 4 the test is 5 < 5, so the last sentence stays put.
                if (this.host.currentSentenceIndex + 1 < this.host.unitSentences.size()) {
                    this.host.sentenceList.setSelectionFromTop(this.host.currentSentenceIndex + 1, (int) (MainApp.reserved * 0.3));
                    this.host.stopPlayback();
                    TextbookMain.playSentence(this.host, this.host.currentSentenceIndex + 1);
                    this.host.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;
            case 2:
                host.resetShields();
                TextbookMain.refreshSentencePage(this.host);
                break;
            case 3:
                // Play back the user's own recording of the current sentence, if one exists
                if (this.host.extraValue == 0 && this.host.mediaPlayer != null) {
                    this.host.extraValue = 3;
                    final String filePath = MiscHelper.appendIntAndString(new StringBuilder().append(this.host.audioBaseDir).append(MainApp.settings.userId).append("_"), this.host.recordSentenceId, ".wav");
                    // The tag is set even when the file turns out not to exist.
                    this.host.playRecordIcon.setTag(filePath);
                    final File f = new File(filePath);
                    if (f.exists()) {
                        this.host.stopPlayback();
                        this.host.mediaPlayer.reset();
                        try {
                            this.host.lastAudioPath = filePath;
                            this.host.mediaPlayer.setDataSource(filePath);
                            this.host.mediaPlayer.prepare();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            this.host.lastAudioPath = null;
                            this.host.extraValue = 0;
                            break;
                        }
                        // audioPlaying is cleared before startPlayback is handed the range from
                        // setupPlayRange(0.0, 0.0).
                        this.host.audioPlaying = false;
                        this.host.startPlayback(this.host.setupPlayRange(0.0, 0.0));
                        this.host.playRecordIcon.setImageLevel(0);
                        // The recording icon becomes the indicator that playback updates, starting
                        // at image level 0.
                        this.host.currentAudioIndicator = this.host.playRecordIcon;
                    } else {
                        // No recording exists, so the flag is released and nothing plays.
                        this.host.extraValue = 0;
                    }
                }
                break;
            case 4:
                // Load the sentences of the previous section
                if (this.host.unitSentences != null && this.host.unitSentences.size() != 0) {
                    int index = this.host.unitSentences.get(0).index;
                    // An index of 0 means the section starts the text list, so there is nothing
                    // earlier to load.
                    if (index > 0) {
                        this.host.stopPlayback();
                        this.host.resetShields();
                        this.host.unitSentences.clear();
                        this.host.unitSentences.trimToSize();
                        int pindex = index - 1;
                        // A count of -1 marks that no item has been read yet; the first item read
                        // sets the count of the section.
                        int count = -1;
                        String displayText = "";
                        // Walks back over the run of equal count values before the current
                        // section, putting each item in front, as refreshSentencePage does forwards.
                        while (pindex >= 0) {
                            final VocabularyItem item = this.host.unitInfo.m_textlist.get(pindex);
                            item.enabled = this.host.showTextDetail;
                            item.score = this.host.showTextMode;
                            // Example: the section starts at 6, items 3 to 5 have count 2 and item
                            // 2 has count 1. The loop adds 5, 4 and 3 to the front and stops at 2,
                            // leaving the list as 3, 4, 5 and pindex at 2.
                            if (count == -1) {
                                count = item.count;
                            }
                            if (count != item.count) {
                                break;
                            }
                            // Each pass overwrites displayText, so it ends as the pronunciation of
                            // the section's lowest-index item.
                            displayText = item.pronunciation;
                            this.host.unitSentences.add(0, item);
                            pindex--;
                        }
                        this.host.sectionText.setText(displayText);
                        // A pindex below 0 means the walk reached the start of the text list, so
                        // the previous button is hidden.
                        if (pindex < 0) {
                            this.host.prevButton.setVisibility(View.INVISIBLE);
                        } else {
                            this.host.prevButton.setVisibility(View.VISIBLE);
                        }
                        // Moving back always leaves a later section, so next is shown.
                        this.host.nextButton.setVisibility(View.VISIBLE);
                        // An index of -1 means no sentence is current yet; case 9 turns this into
                        // sentence 0.
                        this.host.currentSentenceIndex = -1;
                        this.host.recordSentenceId = -1;
                        this.host.currentAudioIndicator = null;
                        this.host.sentenceAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 5:
                // Toggles the read-along panel. While its tag is TRUE, sentences play the textbook
                // audio (see resolveAudioPath).
                if (!((Boolean) this.host.pronunButton.getTag())) {
                    this.host.pronunButton.setTag(Boolean.TRUE);
                    this.host.pronunLayout.setVisibility(View.VISIBLE);
                    // The bounds check skips preparation when the index is -1 or past the list.
                    if (this.host.currentSentenceIndex >= 0 && this.host.currentSentenceIndex < this.host.unitSentences.size()) {
                        TextbookMain.preparePronun(this.host, this.host.unitSentences.get(this.host.currentSentenceIndex));
                    }
                } else {
                    this.host.pronunButton.setTag(Boolean.FALSE);
                    this.host.pronunLayout.setVisibility(View.GONE);
                }
                break;
            case 6:
                // Recording needs the microphone; MultiCallback 9 starts it once the permission
                // is granted.
                if (this.host.extraValue == 0) {
                    // Request code 9 matches the MultiCallback code, and this handler is passed
                    // along to it.
                    this.host.activity.requestPermissions(9, new MultiCallback(9, this), "android.permission.RECORD_AUDIO");
                }
                break;
            case 8: {
                // A word's audio button: its tag holds the path of the audio file.
                final String path = (String) v.getTag();
                if (this.host.extraValue == 0 && path != null && MiscHelper.fileExists(path)) {
                    this.host.stopPlayback();
                    this.host.mediaPlayer.reset();
                    try {
                        this.host.lastAudioPath = path;
                        this.host.mediaPlayer.setDataSource(path);
                        this.host.mediaPlayer.prepare();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.host.lastAudioPath = null;
                        // extraValue was not changed in this branch, so only the path is cleared.
                        break;
                    }
                    this.host.audioPlaying = false;
                    this.host.startPlayback(this.host.setupPlayRange(0.0, 0.0));
                }
                break;
            }
            case 9:
                // Play button: pauses what plays, otherwise plays the current (or first) sentence.
                if (this.host.mediaPlayer.isPlaying()) {
                    this.host.stopPlayback();
                } else if (this.host.extraValue == 0) {
                    // Math.max turns the unset index -1 into 0, the first sentence.
                    TextbookMain.playSentence(this.host, Math.max(this.host.currentSentenceIndex, 0));
                }
                break;
            case 10: {
                // A row's detail arrow: its tag is the adapter position; enabled is the expanded
                // state.
                VocabularyItem item = this.host.unitSentences.get((Integer) v.getTag());
                item.enabled = !item.enabled;
                // notifyDataSetChanged redraws the row in its new expanded or collapsed state.
                this.host.sentenceAdapter.notifyDataSetChanged();
                break;
            }
            // Action 7 falls here.
            default:
                break;
        }
    }
}
