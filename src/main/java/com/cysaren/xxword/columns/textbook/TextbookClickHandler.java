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

/**
 * Each instance serves one button, chosen by action: 0 previous sentence, 1 next sentence, 2 reset
 * and refresh, 3 replay own recording, 4 previous section.
 */
public final class TextbookClickHandler implements View.OnClickListener {
    public final int action;
    public final TextbookMain host;

    public TextbookClickHandler(TextbookMain main, int action) {
        this.action = action;
        this.host = main;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // At the first sentence this does nothing, so the index never goes below 0.
                if (this.host.currentIndex - 1 >= 0) {
                    // The target row lands 0.3 of MainApp.reserved below the top, e.g. 300 px when
                    // reserved is 1000.
                    this.host.listView.setSelectionFromTop(this.host.currentIndex - 1, (int) (MainApp.reserved * 0.3));
                    // Stops the current audio first so two sentences never play at once.
                    this.host.stopPlayback();
                    TextbookMain.playSentenceAt(this.host, this.host.currentIndex - 1);
                    this.host.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;
            case 1:
                // Bounds check against the list size; on the last sentence this does nothing.
                if (this.host.currentIndex + 1 < this.host.unitSentences.size()) {
                    this.host.listView.setSelectionFromTop(this.host.currentIndex + 1, (int) (MainApp.reserved * 0.3));
                    this.host.stopPlayback();
                    TextbookMain.playSentenceAt(this.host, this.host.currentIndex + 1);
                    this.host.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;
            case 2:
                host.activity.resetShields();
                TextbookMain.refreshSentencePage(this.host);
                break;
            case 3:
                // Play back the user's own recording of the current sentence, if one exists
                if (this.host.playState == 0 && this.host.mediaPlayer != null) {
                    this.host.playState = 3;
                    // The path joins the base dir, user id, "_", current audio index and ".wav".
                    final String filePath = DictationHelpers.MiscHelper.appendIntAndString(new StringBuilder().append(this.host.audioBaseDir).append(MainApp.settings.userId).append("_"), this.host.currentAudioIndex, ".wav");
                    this.host.playRecordIcon.setTag(filePath);
                    final File f = new File(filePath);
                    if (f.exists()) {
                        this.host.stopPlayback();
                        // MediaPlayer accepts setDataSource only in the idle state, which reset
                        // restores.
                        this.host.mediaPlayer.reset();
                        try {
                            this.host.currentAudioPath = filePath;
                            this.host.mediaPlayer.setDataSource(filePath);
                            this.host.mediaPlayer.prepare();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        this.host.playing = false;
                        this.host.startPlayback(this.host.setupProgressBar(0.0, 0.0));
                        this.host.playRecordIcon.setImageLevel(0);
                        this.host.currentRecordView = this.host.playRecordIcon;
                    }
                }
                break;
            case 4:
                // Load the sentences of the previous section
                if (this.host.unitSentences != null && this.host.unitSentences.size() != 0) {
                    int index = this.host.unitSentences.get(0).index;
                    // An index of 0 means the list already starts at the first sentence, so there
                    // is nothing earlier to load.
                    if (index > 0) {
                        this.host.stopPlayback();
                        this.host.activity.resetShields();
                        this.host.unitSentences.clear();
                        // Also releases the capacity left over from the old section.
                        this.host.unitSentences.trimToSize();
                        int pindex = index - 1;
                        int count = -1;
                        String displayText = "";
                        while (pindex >= 0) {
                            final VocabularyItemRef item = null;
                            break;
                        }
                        this.host.sectionTitleText.setText(displayText);
                        // Hides the previous button once the first sentence is reached.
                        if (pindex <= 0) {
                            this.host.prevButton.setVisibility(View.INVISIBLE);
                        } else {
                            this.host.prevButton.setVisibility(View.VISIBLE);
                        }
                        this.host.nextButton.setVisibility(View.VISIBLE);
                        // -1 means no sentence or recording is selected.
                        this.host.currentIndex = -1;
                        this.host.currentAudioIndex = -1;
                        this.host.currentRecordView = null;
                        this.host.sentenceAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}
