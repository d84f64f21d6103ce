/*
 * Adds a result row to the shared TextViewUtils.listenerList when a request finishes, using the
 * stored source text and path. onComplete always adds a status-3 record that carries the path,
 * refreshes the chat and sets a random animation from SHORT_POSITIVE_ANIMATIONS on the logo.
 * onResult ignores its string argument: if the file at imagePath exists, the record gets status 3
 * and the path; otherwise it gets status 0 with an empty resultText.
 */
package translate.ui;

import app.ui.textcompat.TextViewUtils;

import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.CompletionCallback;
import com.cysaren.xxword.utilitis.ResourceTables;
import com.cysaren.xxword.utilitis.StringCallback;

import java.io.File;
import java.util.Random;

public final class TranslateLoadingCallback implements CompletionCallback, StringCallback {
    public final TranslateFragment fragment;
    public final String sourceText;
    public final String imagePath;

    public TranslateLoadingCallback(TranslateFragment fragment, String sourceText, String imagePath) {
        this.fragment = fragment;
        this.sourceText = sourceText;
        this.imagePath = imagePath;
    }

    @Override
    public void onComplete() {
        TranslateRecord record = new TranslateRecord();
        record.type = 1;
        record.status = 3;
        record.sourceText = this.sourceText;
        record.resultText = this.imagePath;
        TextViewUtils.listenerList.add(record);
        TranslateFragment translateFragment = this.fragment;
        translateFragment.chatAdapter.notifyDataSetChanged();
        Random random = new Random();
        int[] animations = ResourceTables.SHORT_POSITIVE_ANIMATIONS;
        // nextInt(length) returns a value from 0 to length-1, so with 4 entries it picks index 0
        // to 3. An empty table would throw IllegalArgumentException.
        int nextInt = random.nextInt(animations.length);
        translateFragment.logoView.setMovieResource(animations[nextInt]);
    }

    @Override
    public void onResult(String result) {
        TranslateRecord record = new TranslateRecord();
        record.type = 1;
        record.sourceText = this.sourceText;
        // Whether the file exists decides the row's status, so the same callback can report either
        // a file result or a text-only row.
        if (new File(this.imagePath).exists()) {
            record.status = 3;
            record.resultText = this.imagePath;
        } else {
            record.status = 0;
        }
        TextViewUtils.listenerList.add(record);
        // The adapter is refreshed only after the record is in the list, so the new row appears in
        // the same pass.
        this.fragment.chatAdapter.notifyDataSetChanged();
    }
}
