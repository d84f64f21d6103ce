/*
 * Shows one picture-choice usage exercise for the current word of the last opened unit and keeps
 * that unit's aggregate scores up to date. onViewCreated picks the word at unitInfo.StudyingIndex
 * and its entry at sortOrder, builds the question text, an audio button and a two-column grid of
 * option images, then calls updateScores and invokes the audio click handler once. Click, touch,
 * media and timer callbacks go to helper listeners that receive this fragment and an integer code,
 * so they work through its public fields. onDestroyView releases the player and cancels the timer;
 * reportStudy and onServerResponse handle server traffic.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.model.ReadingState;
import app.util.MiscHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordExercise2 extends BaseFragment {
    /**
     * Captured once when the fragment is constructed, so a later change to cachedSettings.lastUnit
     * is not seen by this instance.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * Holds the same list object as unitInfo.m_wordlist, which updateScores iterates directly.
     */
    public final ArrayList wordList = unitInfo.m_wordlist;
    public MediaPlayer mp;
    public String imageBasePath;

    /**
     * The word selected in onViewCreated; updateScores and reportStudy read it, so they need
     * onViewCreated to have passed its validity check first.
     */
    public ReadingState currentProgress;
    public ReadProgress question;
    public DispatchTimer countdownTimer;
    public int writeProgress;
    public int readProgress;
    public int answerState;
    public String addWordTag;

    public Button prevButton;
    public Button nextButton;
    public TextView tipsView;
    public LinearLayout questionsLayout;
    /**
     * Option image file names in display order; an option's index here is the tag set on its
     * ImageView.
     */
    public String[] optionImages;
    public ImageView audioButton;
    public ImageView starView1;
    public ImageView starView2;
    public ImageView starView3;

    /**
     * Recomputes the unit's done count, averaged scores, wrong count and right rate from every
     * word, then sets the three stars from the current word; a negative unit id returns before any
     * of this, so the stars are then left unchanged.
     */
    public final void updateScores() {

        if (unitInfo._id < 0) return;

        int i;
        double readscore = 0, writescore = 0, usescore = 0;
        int doneCount = 0, wrongcount = 0, rightcount = 0;
        ReadingState item;

        // Each word carries four score fields (lineIndex, wordCount, endPos, unitIndex), paired in
        // that order with charIndex, selectedCount, startPos and lastPos; a value of -1 in endPos
        // or unitIndex still lets the word count as done.
        for (i = 0; i < unitInfo.m_wordlist.size(); i++) {
            item = unitInfo.m_wordlist.get(i);

            if (item.lineIndex > 2 && item.wordCount > 2 && (item.endPos == -1 || item.endPos > 2) && (item.unitIndex == -1 || item.unitIndex > 2)) {
                doneCount += 1;
            }

            if (item.lineIndex > 0) {
                readscore += item.lineIndex;
            }

            if (item.wordCount > 0) {
                writescore += item.wordCount;
            }

            if (item.endPos > 0) {
                usescore += item.endPos;
            }

            if (item.unitIndex > 0) {
                usescore += item.unitIndex;
            }

            if (item.charIndex > 2) {
                rightcount += 1;
            }

            if (item.selectedCount > 2) {
                rightcount += 1;
            }

            if (item.startPos > 2) {
                rightcount += 1;
            }

            if (item.lastPos > 2) {
                rightcount += 1;
            }


            // A pair counts as wrong when its score field is set (0 or more) and its partner is
            // below 3, so one word can add up to four wrong answers.
            if (item.lineIndex >= 0 && item.charIndex < 3) {
                wrongcount += 1;
            }

            if (item.wordCount >= 0 && item.selectedCount < 3) {
                wrongcount += 1;
            }

            if (item.endPos >= 0 && item.startPos < 3) {
                wrongcount += 1;
            }

            if (item.unitIndex >= 0 && item.lastPos < 3) {
                wrongcount += 1;
            }
        }

        unitInfo.donecount = doneCount;
        if (unitInfo.wordcount > 0) {
            // The integer cast truncates, e.g. a read sum of 455 over a wordcount of 5 gives 455 /
            // 5 / 10.0 = 9.1, stored as 9.
            unitInfo.readscore = (int) (readscore / unitInfo.wordcount / 10.0);
            unitInfo.writescore = (int) (writescore / unitInfo.wordcount / 10.0);
        }
        else {
            unitInfo.readscore = 0;
            unitInfo.writescore = 0;
        }

        // Usage scores are averaged over the questions left after two per word, e.g. 30 questions
        // and 10 words give a divisor of 10; a divisor of zero or less yields 0.
        if (unitInfo.m_questionCount - 2 * unitInfo.wordcount > 0) {
            unitInfo.usescore = (int) (usescore / (unitInfo.m_questionCount - 2 * unitInfo.wordcount) / 10.0);
        }
        else {
            unitInfo.usescore = 0;
        }

        unitInfo.wordwrongcount = wrongcount;
        // Formats to one decimal place, e.g. 7 right out of 20 questions gives "35.0%".
        unitInfo.wordrightrate = new DecimalFormat("0.0").format(rightcount * 100.0 / unitInfo.m_questionCount) + "%";

        if (currentProgress.charIndex >= 3) {
            starView1.setImageResource(R.drawable.ic_star_on);
        } else {
            starView1.setImageResource(R.drawable.ic_star_off);
        }
        if (currentProgress.selectedCount >= 3) {
            starView2.setImageResource(R.drawable.ic_star_on);
        } else {
            starView2.setImageResource(R.drawable.ic_star_off);
        }
        // Without usage scores the third star follows the first two; otherwise any usage score below 3 turns it off
        if ((currentProgress.startPos == -1 && currentProgress.lastPos == -1)
                && !(currentProgress.charIndex >= 3 && currentProgress.selectedCount >= 3)
                || ((currentProgress.startPos >= 0 && currentProgress.startPos < 3)
                || (currentProgress.lastPos >= 0 && currentProgress.lastPos < 3))) {
            starView3.setImageResource(R.drawable.ic_star_off);
        } else {
            starView3.setImageResource(R.drawable.ic_star_on);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "WordExercise2";
        return inflater.inflate(R.layout.fragment_wordexercise2, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setTitleTexts(MainApp.cachedSettings.bookName, MainApp.cachedSettings.path);

        // Short-circuit order matters: the index is range-checked before get runs, and
        // currentProgress is assigned inside the condition before its entries are tested.
        if (unitInfo.StudyingIndex >= wordList.size()
                || (currentProgress = (ReadingState) wordList.get(unitInfo.StudyingIndex)) == null
                || currentProgress.entries == null) {
            activity.navController.navigate(R.id.id_wordmain);
            return;
        }
        activity.setTitleTexts(unitInfo.unitname, currentProgress.bookName);

        mp = new MediaPlayer();

        mp.setOnPreparedListener(new SwitchPreparedListener(14, this));
        mp.setOnCompletionListener(new CompletionHandler(20, this));

        TextView titleView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);


        starView1 = rootView.findViewById(R.id.ivStar1);
        starView2 = rootView.findViewById(R.id.ivStar2);
        starView3 = rootView.findViewById(R.id.ivStar3);
        writeProgress = 0;
        readProgress = 0;
        answerState = -1;
        imageBasePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/img/";

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setVisibility(View.INVISIBLE);

        int listCount = wordList.size();
        // Shows a 1-based position, e.g. StudyingIndex 0 in a 5-word list shows 1/5.
        titleView.setText(String.format(Locale.CHINESE, "运用练习 %d/%d", unitInfo.StudyingIndex + 1, listCount));
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        // The label reads "continue" while the word has entries after sortOrder; on its last entry
        // it reads "end" for the final word of the list and "next" otherwise.
        if (currentProgress.sortOrder < currentProgress.entries.size() - 1) {
            nextButton.setText("继续");
        } else {
            if (unitInfo.StudyingIndex == listCount - 1) {
                nextButton.setText("结束");
            } else {
                nextButton.setText("下一个");
            }
        }

        question = (ReadProgress) currentProgress.entries.get(currentProgress.sortOrder);
        String phonetic = question.phonetic;

        ExerciseClickListener onExerciseClick = new ExerciseClickListener(this, 3);

        audioButton = rootView.findViewById(R.id.ivAudio);
        // The entry's phonetic field names the audio file in the book's audio folder.
        String audioFile = MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/audio/" + phonetic;
        File fileCheck = new File(audioFile);
        // Only a regular, non-empty file enables the button (image level 1, path in the tag);
        // otherwise level 0 is shown and no click listener is attached.
        if (fileCheck.exists() && fileCheck.isFile() && fileCheck.length() > 0) {
            audioButton.setTag(audioFile);
            audioButton.setImageLevel(1);
            audioButton.setOnClickListener(onExerciseClick);
        } else {
            audioButton.setImageLevel(0);
        }

        TextView questionView = rootView.findViewById(R.id.tvQuestion);

        // This local name hides the question field, which is why the field is reached below as
        // this.question.
        String question = this.question.unitName;
        if (question == null) question = "";
        // Only the text before the first '^' is shown when unitName contains one.
        int caretPos = question.indexOf("^");
        if (caretPos >= 0) question = question.substring(0, caretPos);
        questionView.setText(question);
        questionView.setOnClickListener(onExerciseClick);

        TextView nestedTextView = rootView.findViewById(R.id.tvExerciseInfo);
        nestedTextView.setText("请根据题干，选出正确的图片。");

        tipsView = rootView.findViewById(R.id.tvTips);
        tipsView.setOnClickListener(new ExerciseClickListener(this, 4));

        questionsLayout = rootView.findViewById(R.id.llQuestions);

        LinearLayout lineLayout = null;
        // The entry's title holds the option image names separated by CRLF; null is treated as
        // empty.
        String allOptions = this.question.title;

        if (allOptions == null)
            allOptions = "";

        optionImages = allOptions.split("\r\n");
        GameTouchListener onGameTouch = new GameTouchListener(10, this);

        // Two option images per row
        for (int optionIndex = 0; optionIndex < optionImages.length; optionIndex++) {
            // A new row is started at every even index, so index 0 always creates lineLayout
            // before the first image is added to it.
            if (optionIndex % 2 == 0) {
                lineLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams lineParams = MiscHelper.createLinearParams(lineLayout, 0, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lineParams.gravity = Gravity.CENTER;
                lineLayout.setLayoutParams(lineParams);
                questionsLayout.addView(lineLayout);
            }

            ImageView newImage = new ImageView(activity);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.App_size_dp128), getResources().getDimensionPixelSize(R.dimen.App_size_dp96));
            imageParams.gravity = Gravity.CENTER;
            imageParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8), getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
            newImage.setLayoutParams(imageParams);
            newImage.setBackgroundResource(R.drawable.gradual_bluefull);
            String imageFile = imageBasePath + optionImages[optionIndex];
            File imageCheckFile = new File(imageFile);
            if (imageCheckFile.exists()) {
                newImage.setImageURI(Uri.fromFile(imageCheckFile));
            } else {
                // A missing file gets a load-failure placeholder drawn at the same 128 x 96 dp
                // size as the image slot.
                newImage.setImageBitmap(AppHelper.createIconBitmap(activity, R.drawable.img_load_failure, getResources().getDimensionPixelSize(R.dimen.App_size_dp128), getResources().getDimensionPixelSize(R.dimen.App_size_dp96), false));
            }
            newImage.setScaleType(ImageView.ScaleType.FIT_XY);
            newImage.setOnTouchListener(onGameTouch);
            // The option index is stored as the tag so the shared touch listener can tell which
            // image was touched.
            newImage.setTag(optionIndex);
            lineLayout.addView(newImage);
        }

        Button addButton = rootView.findViewById(R.id.btAddword);

        addButton.setText("加入单词本");
        Drawable d = getResources().getDrawable(R.drawable.ic_add_word);
        d.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, d, null, null);
        addButton.setOnClickListener(new ExerciseClickListener(this, 1));

        // Called after the star views are looked up and currentProgress is set, since updateScores
        // writes to both.
        updateScores();

        // Previous and next share one listener created with code 2.
        ExerciseClickListener navigationClick = new ExerciseClickListener(this, 2);
        prevButton.setOnClickListener(navigationClick);
        nextButton.setOnClickListener(navigationClick);

        // The timer is created before the handler below runs, so whatever that handler starts can
        // already use countdownTimer.
        countdownTimer = new DispatchTimer(18, this);
        // Invokes the question/audio handler directly with the audio button, as if it had been
        // tapped, once setup is complete.
        onExerciseClick.onClick(audioButton);
    }

    /**
     * Sends eight values as strings: the constant 111, the unit's question count, the current
     * word's pageIndex, its entry count plus 2, and its four score fields; a negative unit id
     * sends nothing.
     */
    public final void reportStudy() {
        if (unitInfo._id < 0) return;

        String sqllog1 = String.valueOf(111);
        String sqllog2 = String.valueOf(unitInfo.m_questionCount);
        String sqllog3 = String.valueOf(currentProgress.pageIndex);

        String sqllog4 = String.valueOf(currentProgress.entries.size() + 2);
        String sqllog5 = String.valueOf(currentProgress.lineIndex);
        String sqllog6 = String.valueOf(currentProgress.wordCount);
        String sqllog7 = String.valueOf(currentProgress.endPos);
        String sqllog8 = String.valueOf(currentProgress.unitIndex);

        NetworkTask mNetworkTask = new NetworkTask(activity);
        mNetworkTask.submitWord(sqllog1, sqllog2, sqllog3, sqllog4, sqllog5, sqllog6, sqllog7, sqllog8);
    }

    @Override
    public final void onServerResponse(int requestCode, String uniqueTag, JSONArray rows, String value) {
        if (requestCode == 72 && uniqueTag.equals(addWordTag)) {//addword
            String title = this.currentProgress.bookName;
            String info;
            // A reply of exactly "OK" counts as success and also sets cachedSettings.loaded; any
            // other value shows a try-again message.
            if (value.equals("OK")) {
                info = MiscHelper.concatThree("添加单词“", title, "”成功。");
                MainApp.cachedSettings.loaded = true;
            } else {
                info = MiscHelper.concatThree("未能正确添加单词“", title, "，请稍后再试。");
            }
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
        }
    }
}
