/*
 * Runs a fill-in-the-blank exercise: the learner fills each blank in a sentence by tapping letter
 * keys, and the answers are then scored. onViewCreated reads the current ReadProgress from the
 * cached unit at StudyingIndex, lays out its sentence with one TextView per blank, and calls
 * selectBlank to build a shuffled letter keypad for the highlighted blank. The exercise's meaning
 * string is the answer key: '/' separates alternative answer sets and '^' separates the answers
 * for each blank. The sentence in unitName uses '^' between lines and '___' for each blank.
 * checkAnswers writes the typed answers, score and level back into the same ReadProgress, and
 * onViewCreated reads them to restore an attempt that was already scored. Listener classes receive
 * this fragment and read its public fields directly.
 */
package com.cysaren.xxword.columns.exercise;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.model.ReadProgress;
import app.util.MiscHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

// 提示填空题：点选字母填写句中的空
public class exerType11 extends BaseFragment {
    /**
     * Static, so every instance shares it; onViewCreated resets it to -1 each time a question is
     * shown.
     */
    public static int matchedIndex;

    /**
     * Picks the destination from the bookId of the exercise at index in unitInfo.m_exerlist, where
     * it holds the exercise type. Types 11 and 13 both lead back to this fragment. A value with no
     * case, such as 10 or 12, leaves the screen unchanged. index must be inside the list, or get
     * throws.
     */
    public static void navigateToExercise(exerType11 main, int index) {
        ReadProgress exercise = main.unitInfo.m_exerlist.get(index);
        switch (exercise.bookId) {
            case 1:
                main.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                main.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                main.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                main.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                main.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                main.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                main.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                main.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                main.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                main.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                main.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                main.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                main.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }

    // 判分：统计填对的空，保存作答并在需要时提交成绩
    public static void checkAnswers(exerType11 main, boolean playSound) {
        // When there are no blanks, nothing is scored or saved, so currentExercise keeps any
        // earlier result.
        ArrayList blanks = main.choices;
        if (blanks == null || blanks.size() <= 0) {
            return;
        }
        // Each blank's shown text is joined with '^' in blank order, the same format onViewCreated
        // splits to restore answers. A blank counts as correct when matchesOption accepts its
        // text.
        StringBuilder answers = new StringBuilder();
        int correctCount = 0;
        for (int n = 0; n < main.choices.size(); ++n) {
            ChoiceOptions choiceOptions = (ChoiceOptions) main.choices.get(n);
            String answer = choiceOptions.textView.getText().toString();
            answers.append(answer);
            answers.append("^");
            if (choiceOptions.matchesOption(answer)) {
                correctCount++;
                choiceOptions.textView.setTextColor(main.getResources().getColor(R.color.colorRight));
            } else {
                choiceOptions.textView.setTextColor(main.getResources().getColor(R.color.colorWrong));
            }
        }
        // Drops the trailing '^'. choices is non-empty here, so the builder holds at least one
        // character. The answer string is stored in the timestamp field.
        main.currentExercise.timestamp = answers.substring(0, answers.length() - 1);
        // The score runs from 0 to 1001. It is computed in integer arithmetic before Math.round,
        // so it is truncated: 2 of 3 correct gives 2002/3 = 667.
        main.currentExercise.position = Math.round(correctCount * 1001 / main.choices.size());
        ReadProgress exercise = main.currentExercise;
        // The level is the score in steps of 200. A score of 667 gives 3. One of 2 correct gives
        // 500 and level 2. All correct gives 1001 and level 5.
        exercise.lastIndex = exercise.position / 200;
        // Shows the key with each answer in brackets and keeps '/' between alternative sets:
        // cat^dog/kitten^pup becomes 【cat】【dog】/【kitten】【pup】.
        String displayMeaning = "【" + exercise.meaning.replace("/", "】/【")
                .replace("^", "】【") + "】";
        String msg = MiscHelper.concatPair("正确答案：", displayMeaning);
        main.tipsView.setText(msg);
        int lastIndex = main.currentExercise.lastIndex;
        // Level 3 or more counts as a pass for the icon and the sound; this needs a score of at
        // least 600, such as 3 of 5 correct. Image level 2 is used for an exercise without a
        // level.
        if (lastIndex >= 0) {
            if (lastIndex >= 3) {
                main.resultIcon.setImageLevel(1);
                if (playSound) {
                    main.activity.playRightSound();
                }
            } else {
                main.resultIcon.setImageLevel(0);
                if (playSound) {
                    main.activity.playWrongSound();
                }
            }
        } else {
            main.resultIcon.setImageLevel(2);
        }
        BookInfo.UnitInfo info = main.unitInfo;
        // Only units with a positive id are marked as updated and sent to the server, with request
        // code 130 and the same score, level and answer string. Other units, such as the -400
        // mistake book, keep the result locally.
        if (info._id > 0) {
            info.dataupdated = true;
            String exerciseId = String.valueOf(main.currentExercise.unitId);
            String pageIndex = String.valueOf(main.currentExercise.pageIndex);
            String level = String.valueOf(main.currentExercise.lastIndex);
            String score = String.valueOf(main.currentExercise.position);
            new NetworkTask(main.activity)
                    .submitExercise(String.valueOf(130), exerciseId, pageIndex, level, score,
                            main.currentExercise.timestamp);
        }
        // Set after every scoring pass, whatever the score.
        main.currentExercise.completed = true;
    }

    /**
     * Captured once at construction from the cached last unit. Every method reads the exercise
     * list and StudyingIndex through this reference.
     */
    public final BookInfo.UnitInfo unitInfo;
    public exerType11() {
        this.unitInfo = MainApp.cachedSettings.lastUnit;
    }

    public ImageView audioButton;
    /**
     * Holds one ChoiceOptions per blank, in the order the blanks appear in the sentence. The list
     * index is the blank index used by selectBlank and by the '^'-joined answer string.
     */
    public ArrayList choices;
    public LinearLayout letterContainer;
    public Button nextButton;
    public Button prevButton;
    public TextView tipsView;
    public ImageView resultIcon;

    /**
     * Created only when the audio file exists, then released and cleared in onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created only when the exercise has a meaning string; onDestroyView cancels it.
     */
    public DispatchTimer hintTimer;

    /**
     * A single listener shared by every letter key that selectBlank builds.
     */
    public KeypadTouchListener2 touchListener;
    /**
     * Index of the highlighted blank. selectBlank stores it even when it is out of range.
     */
    public int selectedBlank;
    public ReadProgress currentExercise;
    /**
     * onServerResponse ignores any response whose tag differs from this value.
     */
    public String requestTag;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName="ExerType11";
        return inflater.inflate(R.layout.fragment_exertype11, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (hintTimer != null) {
            hintTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An _id of -400 marks the mistake-book unit. It changes the titles here, the fallback
        // destination, the add/remove button and the toast text.
        if (unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "提示填空题");
        } else {
            activity.setTitleTexts("同步练习", "提示填空题");
        }

        // An out-of-range index or a null entry leaves the screen: to the book list for the
        // mistake book, otherwise to the exercise start screen. The assignment inside the
        // condition sets currentExercise only when the index is valid.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() ||
                (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView titleTextView = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button returnButton = rootView.findViewById(R.id.btGoback);
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        LinearLayout llQuestions = rootView.findViewById(R.id.llQuestions);
        tipsView = rootView.findViewById(R.id.tvTips);
        letterContainer = rootView.findViewById(R.id.llLetters);
        audioButton = rootView.findViewById(R.id.ivAudio);

        matchedIndex = -1;

        // ExerciseClickListener2 is built with this fragment and a number, 0 to 5 in this method,
        // one per control.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseClickListener2(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseClickListener2(this, 5));

        int exerciseCount = unitInfo.m_exerlist.size();
        // Shows a 1-based position: index 2 of 5 exercises displays 3/5.
        titleTextView.setText(String.format(Locale.CHINESE, "同步测验（提示填空）" + " %d/%d", unitInfo.StudyingIndex + 1, exerciseCount));
        String prevText = "上一题";
        prevButton.setText(prevText);

        // The previous button is hidden on the first exercise, and on the last one the next button
        // shows the end label instead of the continue label.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (unitInfo.StudyingIndex == exerciseCount - 1) {
            String endText = "结束";
            nextButton.setText(endText);
        } else {
            String continueText = "继续";
            nextButton.setText(continueText);
        }

        Space spGoback = rootView.findViewById(R.id.spGoback);
        // The return button and its spacer are shown only when m_Exerstate is non-zero.
        if (unitInfo.m_Exerstate == 0) {
            returnButton.setVisibility(View.GONE);
            spGoback.setVisibility(View.GONE);
        } else {
            returnButton.setVisibility(View.VISIBLE);
            spGoback.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new ExerciseClickListener2(this, 1));
        }

        TextView tvExerciseInfo = rootView.findViewById(R.id.tvExerciseInfo);
        tvExerciseInfo.setText(currentExercise.exampleTranslation);

        // Previous and next share one listener instance.
        ExerciseClickListener2 navClickListener = new ExerciseClickListener2(this, 2);
        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        // Mode 0 serves the clear, delete and OK keys. Mode 1 is kept in touchListener for the
        // letter keys, so it must exist before selectBlank runs.
        KeypadTouchListener2 buttonTouchListener = new KeypadTouchListener2(this, 0);
        touchListener = new KeypadTouchListener2(this, 1);
        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        okButton.setText("确定");
        deleteButton.setText("删除");
        clearButton.setOnTouchListener(buttonTouchListener);
        deleteButton.setOnTouchListener(buttonTouchListener);
        okButton.setOnTouchListener(buttonTouchListener);

        String audioFileName = currentExercise.phonetic;
        View.OnClickListener audioClickListener = new ExerciseClickListener2(this, 3);
        // The path is built from the app files path, the cached book id and the exercise's
        // phonetic field. The button and the player are set up only for a non-empty regular file.
        String audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + audioFileName;
        File audioFile = new File(audioPath);
        if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
            audioButton.setVisibility(View.VISIBLE);
            audioButton.setTag(audioPath);
            audioButton.setImageLevel(1);
            audioButton.setImageResource(R.drawable.ic_playdd);
            audioButton.setOnClickListener(audioClickListener);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(3, this));
            mediaPlayer.setOnCompletionListener(new CompletionHandler(7, this));
            // Calling the click listener directly starts playback as soon as the question opens.
            // It runs after the player and its listeners exist.
            audioClickListener.onClick(audioButton);
        } else {
            audioButton.setImageResource(R.drawable.ic_playdd);
            audioButton.setVisibility(View.GONE);
        }

        int pageIndex = currentExercise.pageIndex;
        Button addExerciseButton = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        if (unitInfo._id == -400) {
            String removeText = "移出错题本";
            addExerciseButton.setText(removeText);
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            String addText = "加入错题本";
            addExerciseButton.setText(addText);
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 24 dp
        // first; without bounds the icon would not show.
        int sizeOfDp24 = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        drawable.setBounds(0, 0, sizeOfDp24, sizeOfDp24);
        addExerciseButton.setCompoundDrawables(null, drawable, null, null);
        // ClickListener receives the exercise's pageIndex and mode 2.
        addExerciseButton.setOnClickListener(new ClickListener(this, pageIndex, 2));

        String meaning = currentExercise.meaning;
        // The full bracketed answer is kept in the tag while the view shows a peek prompt. The
        // hint timer is created only in this branch.
        if (!TextUtils.isEmpty(meaning)) {
            String tipText = "【" + meaning.replace("/", "】/【").replace("^", "】【") + "】";
            tipsView.setVisibility(View.VISIBLE);
            String clickHintText = "点击偷看";
            tipsView.setText(clickHintText);
            tipsView.setTag(tipText);
            tipsView.setOnClickListener(new ExerciseClickListener2(this, 4));
            hintTimer = new DispatchTimer(4, this);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        // A fresh list is made for each view. If meaning or unitName is empty, the method returns
        // with the list empty, so no keypad is built and checkAnswers returns at once.
        choices = new ArrayList();

        String wordsStr = currentExercise.unitName;
        if (TextUtils.isEmpty(meaning) || TextUtils.isEmpty(wordsStr)) {
            return;
        }

        // '/' separates alternative answer sets and '^' separates the per-blank answers within a
        // set, so options holds one String[] per set.
        String[] dataSplit = meaning
                .split("/");
        ArrayList options = new ArrayList();

        for (int i = 0; i < dataSplit.length; ++i) {
            options.add(dataSplit[i].split("\\^"));
        }

        LinearLayout.LayoutParams layoutParams;
        // Each '^' part of unitName is laid out as its own block of rows followed by a divider.
        // Terms are split on single spaces.
        String[] wordSplit = wordsStr.split("\\^");
        for (String line : wordSplit) {
            int itemX = 0;
            LinearLayout horizontalLayout = null;
            // The row width limit is MainApp.counter less 64 dp, rounded to pixels. itemX is the
            // running width of the current row.
            int maxWidth = MainApp.counter - (int) (64.0f * MainApp.density + 0.5f);
            String[] terms = line.split(" ");
            for (String term : terms) {
                int mesSize, sumMesSize;
                if (term.equals("___")) {
                    // A blank's index is the number of blanks before it, and blank k takes the
                    // k-th '^' part of every answer set.
                    int blankIndex = choices.size();
                    ChoiceOptions choiceOptions = new ChoiceOptions();
                    choiceOptions.index = -1;
                    choiceOptions.firstOption = "";
                    choiceOptions.secondOption = "";
                    choiceOptions.answerIndex = 0;
                    if (choiceOptions.options == null) {
                        choiceOptions.options = new String[0];
                    }

                    // Each set adds one entry to options, or '' when the set has too few parts.
                    // answerIndex tracks the longest answer seen and secondOption holds that
                    // answer. firstOption gains '/' plus each answer longer than the previous
                    // longest. With sets cat^dog and kitten^pup, blank 0 gets firstOption
                    // /cat/kitten and secondOption kitten. Blank 1 gets only /dog, because pup is
                    // not longer than dog.
                    for (int n = 0, optionCount = options.size(); n < optionCount; ++n) {
                        String[] option = (String[]) options.get(n);
                        String[] newOptions = Arrays.copyOf(choiceOptions.options, choiceOptions.options.length + 1);
                        choiceOptions.options = newOptions;
                        if (blankIndex < option.length) {
                            newOptions[newOptions.length - 1] = option[blankIndex];
                            if (option[blankIndex].length() > choiceOptions.answerIndex) {
                                choiceOptions.answerIndex = option[blankIndex].length();
                                choiceOptions.secondOption = option[blankIndex];
                                choiceOptions.firstOption += "/" + option[blankIndex];
                            }
                        } else {
                            newOptions[newOptions.length - 1] = "";
                        }
                    }

                    choiceOptions.index = choices.size();
                    choices.add(choiceOptions);
                    choiceOptions.textView = new TextView(activity);
                    choiceOptions.textView.setTypeface(Typeface.MONOSPACE);
                    choiceOptions.textView.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                    choiceOptions.textView.setTextColor(getResources().getColor(R.color.colorBlack));
                    int dpSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                    choiceOptions.textView.setPadding(dpSize, dpSize, dpSize, dpSize);
                    choiceOptions.textView.setGravity(Gravity.CENTER);
                    // The blank's width is the monospace width of its longest answer plus four
                    // extra characters, so every answer fits.
                    String secondOption = choiceOptions.secondOption + "XXXX";
                    mesSize = (int) choiceOptions.textView.getPaint().measureText(secondOption);
                    LinearLayout.LayoutParams layoutParamsReturn = new LinearLayout.LayoutParams(mesSize, -2);
                    dpSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    layoutParamsReturn.setMargins(dpSize, 0, dpSize, dpSize);
                    layoutParamsReturn.gravity = Gravity.CENTER;
                    choiceOptions.textView.setLayoutParams(layoutParamsReturn);
                    // A blank takes its width plus 4 dp on each side. A new row starts when none
                    // exists yet or the blank would pass maxWidth, and the running width then
                    // restarts from this blank alone.
                    sumMesSize = itemX + (mesSize + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);
                    if (horizontalLayout == null || sumMesSize > maxWidth) {
                        horizontalLayout = new LinearLayout(activity);
                        layoutParams = MiscHelper.createLinearParams(horizontalLayout, 0, 3, -1, -2);
                        layoutParams.gravity = Gravity.LEFT;
                        horizontalLayout.setLayoutParams(layoutParams);
                        llQuestions.addView(horizontalLayout);
                        sumMesSize=mesSize + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                    }
                    horizontalLayout.addView(choiceOptions.textView);
                    choiceOptions.textView.setOnClickListener(new ClickDispatcher(this, choiceOptions, 3));
                } else {
                    TextView itemView = new TextView(activity);
                    itemView.setGravity(Gravity.CENTER);
                    itemView.setPadding(0, 0, 0, 0);
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mesSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp2);
                    layoutParams.setMargins(mesSize, 0, mesSize, 0);
                    layoutParams.gravity = Gravity.BOTTOM;
                    itemView.setLayoutParams(layoutParams);
                    itemView.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                    itemView.setText(term);
                    itemView.setGravity(Gravity.BOTTOM);
                    itemView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    // A word's width counts its text, its padding and 4 dp on each side, the same
                    // spacing the blank branch uses in the wrap test.
                    mesSize = (int) (itemView.getPaint().measureText(term) + itemView.getPaddingLeft() + itemView.getPaddingRight() + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);
                    sumMesSize = itemX + mesSize;
                    if (horizontalLayout == null || sumMesSize > maxWidth) {
                        horizontalLayout = new LinearLayout(activity);
                        layoutParams = MiscHelper.createLinearParams(horizontalLayout, 0, 3, -1, -2);
                        layoutParams.gravity = Gravity.LEFT;
                        horizontalLayout.setLayoutParams(layoutParams);
                        llQuestions.addView(horizontalLayout);
                        sumMesSize = mesSize;
                    }
                    horizontalLayout.addView(itemView);
                }
                // Carries the row width forward to the next term.
                itemX = sumMesSize;
            }
            // Adds a 1 px grey divider after each sentence line, with 1 dp above and 2 dp below.
            View splitLine = new View(activity);
            layoutParams = new LinearLayout.LayoutParams(-1, 1);
            int leftTopRightBottom = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            layoutParams.setMargins(0, leftTopRightBottom, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
            splitLine.setLayoutParams(layoutParams);
            splitLine.setBackgroundColor(getResources().getColor(R.color.colorSplitGray));
            llQuestions.addView(splitLine);
        }
        // Highlights the first blank and builds its keypad.
        selectBlank(0);

        // A non-negative lastIndex means the exercise was scored before. The icon uses the same
        // pass level of 3 as checkAnswers.
        int lastIndex = currentExercise.lastIndex;
        if (lastIndex >= 0) {
            if (lastIndex >= 3) {
                resultIcon.setImageLevel(1);
            } else {
                resultIcon.setImageLevel(0);
            }

            if (choices != null) {
                if (currentExercise.timestamp != null) {
                    // Saved answers are restored only when their '^' count matches the number of
                    // blanks. Otherwise the blanks stay empty, but the correct answer is still
                    // shown.
                    String[] answers = currentExercise.timestamp.split("\\^");
                    if (choices.size() == answers.length) {
                        for (int i = 0; i < choices.size(); ++i) {
                            ChoiceOptions choiceOptions = (ChoiceOptions) choices.get(i);
                            String answer = answers[i];
                            // The text is wrapped in bold HTML. checkAnswers reads it back through
                            // getText().toString(), which drops the styling and leaves the plain
                            // answer.
                            choiceOptions.textView.setText(Html.fromHtml("<b>" + answer + "</b>"));
                            if (choiceOptions.matchesOption(answer)) {
                                choiceOptions.textView.setTextColor(getResources().getColor(R.color.colorRight));
                            } else {
                                choiceOptions.textView.setTextColor(getResources().getColor(R.color.colorWrong));
                            }
                        }
                    }
                }
                String displayMeaning = "【" + meaning.replace("/", "】/【")
                        .replace("^", "】【") + "】";
                String msg = MiscHelper.concatPair("正确答案：", displayMeaning);
                tipsView.setText(msg);
            }
        } else {
            resultIcon.setImageLevel(2);
        }
    }

    /**
     * Records index and gives the matching blank the editing background and every other blank the
     * plain one. It then rebuilds the keypad for that blank. An index past the list leaves all
     * blanks plain and keeps the old keypad.
     */
    public final void selectBlank(int index) {
        if (choices == null || letterContainer == null) {
            return;
        }

        selectedBlank = index;

        ChoiceOptions selectedBlank = null;
        int mesSize;
        for (int n = 0; n < choices.size(); ++n) {
            ChoiceOptions choiceOptions = (ChoiceOptions) choices.get(n);
            if (n == index) {
                choiceOptions.textView.setBackgroundResource(R.drawable.layer_editing);
                selectedBlank = choiceOptions;
            } else {
                choiceOptions.textView.setBackgroundResource(R.drawable.layer_edit);
            }
        }

        if (selectedBlank == null) {
            return;
        }

        letterContainer.removeAllViews();
        // Keys come from firstOption with '/' removed, so they cover the letters of each answer
        // kept there. Duplicates are dropped in first-seen order and case is kept. If the blank
        // has no answer text, the keypad is left empty.
        String answer = selectedBlank.firstOption.trim();
        answer=answer.replace("/","");
        int n_length = answer.length();
        if (n_length <= 0) {
            return;
        }

        ArrayList targetLetters = new ArrayList<>();
        for (int l = 0; l < n_length; ++l) {
            String item = answer.substring(l, l + 1);
            if (!targetLetters.contains(item))
                targetLetters.add(item);
        }

        int englishLowerCaseLetterNum = 26;
        int letterNum = targetLetters.size();
        // crossBonus is the number of extra letters. When the letter count plus twice the bonus is
        // below 26, random lowercase letters not yet present are added until the list has grown by
        // the bonus. That bound leaves more unused lowercase letters than the bonus, so the loop
        // ends. Otherwise every missing lowercase letter is added. Example: cat with a bonus of 3
        // gives c, a, t plus three random letters.
        int shuffleBonus = MainApp.cachedSettings.crossBonus;
        if (letterNum + shuffleBonus < englishLowerCaseLetterNum - shuffleBonus) {
            while (targetLetters.size() < letterNum + shuffleBonus) {
                String letter = String.valueOf((char) (97 + ((int) (Math.random() * (double) englishLowerCaseLetterNum))));
                if (!targetLetters.contains(letter)) {
                    targetLetters.add(letter);
                }
            }
        } else {
            for (int n = 0; n < englishLowerCaseLetterNum; ++n) {
                String letter = String.valueOf((char) (97 + n));
                if (!targetLetters.contains(letter))
                    targetLetters.add(letter);
            }
        }

        Collections.shuffle(targetLetters);

        int leftTopRightBottom = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
        int itemWidths = leftTopRightBottom + getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
        int minOffset = getResources().getDimensionPixelSize(R.dimen.App_size_dp12);
        int maxWidth = MainApp.counter - minOffset * 2;
        // itemsPerRow is how many 44 dp keys with 1 dp margins fit in MainApp.counter less 12 dp
        // on each side. The keys are then spread evenly over the rows needed: 10 keys with 7
        // fitting give 2 rows of 5, not 7 and 3.
        int itemsPerRow = maxWidth / itemWidths;
        int numberOfRows = (int) Math.ceil((double) targetLetters.size() / (double) itemsPerRow);
        int itemsPerColumn = (int) Math.ceil((double) targetLetters.size() / (double) numberOfRows);
        LinearLayout.LayoutParams layoutParamsReturn;
        LinearLayout.LayoutParams layoutParams;

        for (int j = 0; j < targetLetters.size(); ++j) {
            // A new centred row starts every itemsPerColumn keys, and each key goes into the last
            // row.
            if (j % itemsPerColumn == 0) {
                LinearLayout llLayout = new LinearLayout(activity);
                layoutParams = MiscHelper.createLinearParams(llLayout, 0, 17, -1, -2);
                layoutParams.gravity = Gravity.CENTER;
                llLayout.setLayoutParams(layoutParams);
                letterContainer.addView(llLayout);
            }

            TextView itemView = new TextView(activity);
            itemView.setGravity(Gravity.CENTER);
            LinearLayout llLayout = (LinearLayout) letterContainer.getChildAt(letterContainer.getChildCount() - 1);
            layoutParamsReturn = new LinearLayout.LayoutParams(leftTopRightBottom, leftTopRightBottom);
            layoutParamsReturn.gravity = Gravity.CENTER;
            mesSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            layoutParamsReturn.setMargins(mesSize, mesSize, mesSize, mesSize);
            itemView.setLayoutParams(layoutParamsReturn);
            itemView.setTextSize(COMPLEX_UNIT_SP, 18.0f);
            itemView.setTypeface(Typeface.MONOSPACE);
            itemView.setText((CharSequence) targetLetters.get(j));
            itemView.setTextColor(getResources().getColor(R.color.colorWhite));
            itemView.setBackgroundResource(R.drawable.gradual_accent);
            // Every key shares touchListener, which onViewCreated creates before it calls
            // selectBlank.
            itemView.setOnTouchListener(this.touchListener);
            llLayout.addView(itemView);
        }
    }

    @Override
    public final void onServerResponse(int result, String tag, JSONArray response, String msg) {
        // Only responses with code 132 whose tag equals requestTag are handled; all others are
        // ignored.
        if (result != 132 || !tag.equals(this.requestTag)) {
            return;
        }

        // The verb follows the mistake-book mode, matching the button text set in onViewCreated. A
        // msg of OK shows success; anything else shows a try-again-later message.
        String action = unitInfo._id == -400 ? "移出" : "添加";

        String resultMsg;
        if (msg.equals("OK")) {
            resultMsg = action + "错题本" + "成功。";
        } else {
            resultMsg = MiscHelper.concatThree("未能正确", action, "错题本，请稍后再试。");
        }

        Toast.makeText(activity, resultMsg, Toast.LENGTH_SHORT).show();
    }
}
