/*
 * Builds a spelling dialog for one LessonRecord. The word in its author field is shown as one
 * underscore per character. A grid of letter tiles holds each distinct letter of the word plus
 * random distractors, all shuffled. The letter tiles share one SpellTouchListener in mode 1, and
 * the clear, delete and confirm buttons share another in mode 0. The two audio icons share a
 * PlayClickListener and play through a MediaPlayer wired to prepared and completion handlers. The
 * scroll area is height-capped by LayoutHeightLimiter, and only the back button is handled here,
 * by closing the dialog.
 */
package com.cysaren.xxword.columns.countdown;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.LessonRecord;

public final class SpellDialog implements View.OnClickListener {

    /**
     * Holds one "_ " pair per character of the word, or is empty for an empty word. It is shown in
     * wordText as the starting answer.
     */
    public String blankSpaces;

    public int index;
    public @NonNull
    final TextView wordText;

    public final @NonNull
    TextView spyText;

    public final @NonNull MainActivity activity;
    public final @NonNull Dialog dialog;
    public final @NonNull View dialogView;

    public final @NonNull DispatchTimer spyListener;
    public MediaPlayer player;
    public final @NonNull LessonRecord wordItem;

    @SuppressLint("ClickableViewAccessibility")
    public SpellDialog(Context ctx, LessonRecord item) {
        activity = (MainActivity) ctx;
        wordItem = item;
        dialogView = View.inflate(ctx, R.layout.dialog_abdcspell, null);
        dialog = new Dialog(ctx, R.style.DialogTools);

        // The dismiss listener, with code 1, receives this dialog so it can act on its player when
        // the dialog closes.
        dialog.setOnDismissListener(new ReleaseOnDismissListener(1, this));

        Button closeButton = dialogView.findViewById(R.id.btBack);
        ScrollView contentScroll = dialogView.findViewById(R.id.svContent);

        closeButton.setOnClickListener(this);
        contentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutHeightLimiter(contentScroll, 1));

        player = new MediaPlayer();
        player.setOnPreparedListener(new SwitchPreparedListener(2, this));
        player.setOnCompletionListener(new CompletionHandler(3, this));

        wordText = dialogView.findViewById(R.id.tvWorden);
        TextView wordCnText = dialogView.findViewById(R.id.tvWordcn);
        TextView phoneticText = dialogView.findViewById(R.id.tvPhonetic);
        ImageView wordAudioIcon = dialogView.findViewById(R.id.ivAudio0);
        ImageView sentenceAudioIcon = dialogView.findViewById(R.id.ivAudio1);
        LinearLayout lettersLayout = dialogView.findViewById(R.id.llLetters);

        PlayClickListener playListener = new PlayClickListener(this, 0);

        // When the word is empty, no tiles are built and wordText shows an empty string.
        int wordSize = item.author.length();
        blankSpaces = "";
        if (wordSize > 0) {
            List<String> wordLetters = new ArrayList<>();
            StringBuilder spaceBuilder = new StringBuilder();
            int i = 0;
            while (i < wordSize) {
                spaceBuilder.append("_ ");
                // substring(i, ++i) takes one character and moves i on. A repeated letter adds
                // another blank but not another tile, so "apple" gives five blanks and the tiles
                // a, p, l, e.
                String aLetter = item.author.substring(i, (++i));
                if (!wordLetters.contains(aLetter)) {
                    wordLetters.add(aLetter);
                }
            }
            blankSpaces = spaceBuilder.toString();
            // pad the word's letters with random distractor letters
            int wordLetterCnt = wordLetters.size() + MainApp.cachedSettings.chunkSize;
            if (wordLetterCnt < (26 - MainApp.cachedSettings.chunkSize)) {
                while (wordLetters.size() < wordLetterCnt) {
                    // Math.random() * 26 + 97 gives char codes 97 to 122, the letters 'a' to 'z'.
                    // A letter already present is drawn again.
                    String aLetter = String.valueOf((char) (Math.random() * 26 + 97));
                    if (!wordLetters.contains(aLetter)) {
                        wordLetters.add(aLetter);
                    }
                }
            } else {
                // When the target is too close to the alphabet size, each lower-case letter not
                // yet present is added instead. The tiles then cover the whole alphabet plus any
                // other characters from the word.
                for (int j = 0; j < 26; j++) {
                    String aLetter = String.valueOf((char) (j + 97));
                    if (!wordLetters.contains(aLetter)) {
                        wordLetters.add(aLetter);
                    }
                }
            }

            Collections.shuffle(wordLetters);
            LinearLayout aLine = null;
            SpellTouchListener letterTouchListener = new SpellTouchListener(this, 1);
            // Each tile takes 44dp plus a 1dp margin on each side.
            int cellSize = ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp44)
                + (ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2);
            // The tiles that fit on a row are MainApp.counter minus 12dp of padding on each side,
            // divided by the tile width. Rows are then balanced: 9 tiles with room for 7 per row
            // give rowCount 2 and onePerRow 5, so the rows hold 5 and 4 tiles.
            int lineCount = MainApp.counter - (ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2);
            lineCount /= cellSize;
            int rowCount = (int) Math.ceil((double) wordLetters.size() / (double) lineCount);
            int onePerRow = (int) Math.ceil((double) wordLetters.size() / (double) rowCount);

            for (int k = 0; k < wordLetters.size(); k++) {
                // A new centered row starts every onePerRow tiles. Since 0 % onePerRow is 0, a row
                // always exists before the first tile is added.
                if (k % onePerRow == 0) {
                    aLine = new LinearLayout(ctx);
                    aLine.setOrientation(LinearLayout.HORIZONTAL);
                    aLine.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.gravity = Gravity.CENTER;
                    aLine.setLayoutParams(rowParams);
                    lettersLayout.addView(aLine);
                }
                TextView letterText = new TextView(ctx);
                letterText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                    ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                letterParams.gravity = Gravity.CENTER;
                letterParams.setMargins(ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                    ctx.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                letterText.setLayoutParams(letterParams);
                letterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                letterText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                letterText.setText(wordLetters.get(k));
                letterText.setTextColor(ctx.getResources().getColor(R.color.colorLightBlack));
                letterText.setBackgroundResource(R.drawable.gradual_blue);
                letterText.setOnTouchListener(letterTouchListener);

                aLine.addView(letterText);
            }
        }

        wordText.setText(blankSpaces);
        // The bookName field is rendered as HTML, with each '|' turned into a line break. The
        // title field fills the phonetic line.
        wordCnText.setText(Html.fromHtml(item.bookName.replace("|", "<br>")));
        phoneticText.setText(item.title);

        // Audio files are looked up under filesPath/book<bookId>/audio/, using label for the word
        // and path for the sentence. An icon is tagged with its file, set to level 1 and made
        // clickable only if the file exists, is a regular file and is not empty. Otherwise it
        // shows level 0 and is disabled.
        String audioFile = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + item.label;
        File anAudio = new File(audioFile);
        boolean fileExist = anAudio.exists() && anAudio.isFile();
        if (fileExist && anAudio.length() > 0) {
            wordAudioIcon.setTag(audioFile);
            wordAudioIcon.setImageLevel(1);
            wordAudioIcon.setOnClickListener(playListener);
            wordAudioIcon.setEnabled(true);
        } else {
            wordAudioIcon.setImageLevel(0);
            wordAudioIcon.setEnabled(false);
        }

        audioFile = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + item.path;
        anAudio = new File(audioFile);
        fileExist = anAudio.exists() && anAudio.isFile();
        if (fileExist && anAudio.length() > 0) {
            sentenceAudioIcon.setTag(audioFile);
            sentenceAudioIcon.setImageLevel(1);
            sentenceAudioIcon.setOnClickListener(playListener);
            sentenceAudioIcon.setEnabled(true);
        } else {
            sentenceAudioIcon.setImageLevel(0);
            sentenceAudioIcon.setEnabled(false);
        }

        SpellTouchListener controlTouchListener = new SpellTouchListener(this, 0);
        Button clearButton = dialogView.findViewById(R.id.btClear);
        Button backwardButton = dialogView.findViewById(R.id.btDel);
        Button confirmButton = dialogView.findViewById(R.id.btOK);

        clearButton.setText("清空");
        confirmButton.setText("确定");
        backwardButton.setText("删除");

        clearButton.setOnTouchListener(controlTouchListener);
        backwardButton.setOnTouchListener(controlTouchListener);
        confirmButton.setOnTouchListener(controlTouchListener);

        spyText = dialogView.findViewById(R.id.tvSpy);
        // Tapping the spyText view goes to a separate PlayClickListener in mode 1.
        spyText.setOnClickListener(new PlayClickListener(this, 1));

        spyListener = new DispatchTimer(0, this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btBack) {
            dialog.dismiss();
        }
    }

}
