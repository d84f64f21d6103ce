/*
 * Runs one fill-in-the-word exercise: it takes the entry at `StudyingIndex` from the cached unit's
 * exercise list, shows its pattern with blanks, and builds a shuffled keypad of the hidden letters
 * plus decoy letters. The helper listeners receive this page and share its fields (`unitInfo`,
 * `currentExercise`, `currentQuestion` and the views). `showResult` grades the typed input against
 * the answer, stores the grade and input back on the exercise, and sends them to the server for
 * positive unit ids. `navigateToExercise` maps an entry's `bookId` to its destination screen, and
 * `onServerResponse` reports the outcome of an add or remove wrong-answer-book request.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.model.ReadProgress;

import org.json.JSONArray;

public class exerType14 extends BaseFragment
{
    public DispatchTimer countDownTimer;
    /**
     * Read from `MainApp.cachedSettings.lastUnit` once, when the fragment object is created, so a
     * later change to `lastUnit` does not reach this instance.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * Its fields are reused for grading: `lastIndex` holds the grade, `position` holds grade times
     * 200, and `timestamp` holds the last typed input.
     */
    public ReadProgress currentExercise;
    public TextView questionView;
    /**
     * Stays null when the exercise's meaning or title is empty, and in that case `showResult`
     * returns without doing anything.
     */
    public AnswerHighlighter currentQuestion;
    public LinearLayout lettersLayout;
    public TextView tipsView;
    public ImageView resultImage;
    /**
     * Mode-1 listener shared by every letter tile; a separate mode-0 instance serves the clear,
     * delete and OK buttons.
     */
    public KeypadTouchListener3 touchListener;
    public Button prevButton;
    public Button nextButton;
    /**
     * `onServerResponse` ignores any response whose tag differs from this value; while it is null,
     * `equals` returns false, so every response is ignored.
     */
    public String requestTag;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageName = "ExerType14";
        return inflater.inflate(R.layout.fragment_exertype14, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The timer exists only when the exercise has a meaning, so it can still be null here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A unit id of -400 switches the page to wrong-answer-book texts, button and back
        // navigation throughout this class.
        if (unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "单词填空题");
        } else {
            activity.setTitleTexts("同步练习", "单词填空题");
        }

        // The size check runs before `get` so an index past the end never throws;
        // `currentExercise` is assigned inside the condition. If there is no entry, the page
        // navigates away and returns before any view is wired.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
                || (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView exerTitle = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button btnBack = rootView.findViewById(R.id.btGoback);
        resultImage = rootView.findViewById(R.id.ivIfdo);
        tipsView = rootView.findViewById(R.id.tvTips);
        lettersLayout = rootView.findViewById(R.id.llLetters);
        questionView = rootView.findViewById(R.id.tvQuestion);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType14ClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType14ClickListener(this, 4));

        View spCenter = rootView.findViewById(R.id.spGoback);

        // The counter is 1-based: with `StudyingIndex` 2 and 10 exercises the title shows "3/10".
        int tt = unitInfo.StudyingIndex + 1;
        int count = unitInfo.m_exerlist.size();

        String s = String.format(Locale.CHINESE, "同步测验（单词填空） %d/%d", tt, count);
        exerTitle.setText(s);

        prevButton.setText("上一题");
        // The first question hides the previous button, and the last question's next button reads
        // "结束" (finish) instead of "继续" (continue).
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == count - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        // With `m_Exerstate` 0 the back button and its spacer are removed from the layout;
        // otherwise they are shown and the button gets a mode-1 listener.
        if (unitInfo.m_Exerstate == 0) {
            btnBack.setVisibility(View.GONE);
            spCenter.setVisibility(View.GONE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
            spCenter.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new ExerType14ClickListener(this, 1));
        }

        TextView tips = rootView.findViewById(R.id.tvExerciseInfo);
        String subtitle = "    请将单词或句子补充完整，完成后点击确认按钮。";
        tips.setText(subtitle);

        // One listener instance serves both the previous and the next button.
        ExerType14ClickListener mLBClickListener = new ExerType14ClickListener(this, 2);
        prevButton.setOnClickListener(mLBClickListener);
        nextButton.setOnClickListener(mLBClickListener);

        View.OnTouchListener mKeypadTouchListener1 = new KeypadTouchListener3(this, 0);
        touchListener = new KeypadTouchListener3(this, 1);

        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button okButton = rootView.findViewById(R.id.btOK);
        clearButton.setText("清空");
        okButton.setText("确定");
        deleteButton.setText("删除");

        clearButton.setOnTouchListener(mKeypadTouchListener1);
        deleteButton.setOnTouchListener(mKeypadTouchListener1);
        okButton.setOnTouchListener(mKeypadTouchListener1);

        // The add/remove button passes the exercise's `pageIndex` to `ClickListener` in mode 3.
        int eid = currentExercise.pageIndex;
        Button addButton = rootView.findViewById(R.id.btAddexercise);
        Drawable icon;
        if (unitInfo._id == -400) {
            addButton.setText("移出错题本");
            icon = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addButton.setText("加入错题本");
            icon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // Bounds must be set explicitly, because `setCompoundDrawables` draws with the drawable's
        // current bounds; here they are 24dp square.
        icon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, icon, null, null);
        addButton.setOnClickListener(new ClickListener(this, eid, 3));

        String meaning = currentExercise.meaning;
        String title = currentExercise.title;

        if (!TextUtils.isEmpty(meaning)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("点击偷看");
            // The answer is stored as the view's tag, where the peek click listener can read it.
            tipsView.setTag(meaning);
            tipsView.setOnClickListener(new ExerType14ClickListener(this, 3));
            countDownTimer = new DispatchTimer(5, this);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        // Without both texts there is no question, no keypad and no restored result; the tips view
        // may still have been set up above.
        if (TextUtils.isEmpty(meaning) || TextUtils.isEmpty(title)) {
            return;
        }

        // `pattern` is the title with '_' at each blank, `answer` is the full word, and `input`
        // starts equal to the pattern. An input still equal to the pattern later grades as
        // "nothing entered".
        AnswerHighlighter question = new AnswerHighlighter();
        question.pattern = title;
        question.answer = meaning;
        question.input = title;
        question.hintCount = -1;

        currentQuestion = question;
        String text = question.highlight(0);
        questionView.setText(Html.fromHtml(text));

        if (currentQuestion != null && lettersLayout != null) {
            String missingText = currentQuestion.pattern;
            String fullText = currentQuestion.answer;

            // Letters are read position by position, so both strings must have the same length;
            // otherwise the keypad is left unbuilt.
            if (missingText.length() == fullText.length()) {
                lettersLayout.removeAllViews();
                List<String> letters = new ArrayList<>();

                // collect the letters hidden behind '_' in the pattern
                for (int i = 0; i < missingText.length(); i++) {
                    char mChar = missingText.charAt(i);
                    char fChar = fullText.charAt(i);

                    // Pattern "c_t" with answer "cat" yields ["a"]. Pattern "b__k" with answer
                    // "book" yields ["o","o"], and both are kept, because only the decoys below
                    // are checked for duplicates.
                    if (mChar == '_') {
                        letters.add(String.valueOf(fChar));
                    }
                }
                if (letters.size() > 0) {
                    // pad with random decoy letters, or offer the whole alphabet
                    int extra = MainApp.cachedSettings.chunkSize;
                    int total = letters.size() + extra;
                    // Example: 3 hidden letters with extra 4 gives total 7, and 7 < 22, so random
                    // distinct decoys are added until the list holds 7. With 20 hidden letters and
                    // extra 4, 24 ≥ 22, so every letter a–z not already present is added instead.
                    if (total < 26 - extra) {
                        while (letters.size() < total) {
                            // 97 is 'a', and `Math.random() * 26` lies in [0, 26), so the cast
                            // always gives a lowercase letter from a to z.
                            char ch = (char)(97 + Math.random() * 26);
                            String letter = String.valueOf(ch);
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }
                    } else {
                        for (int i = 0; i < 26; i++) {
                            char ch = (char)(97 + i);
                            String letter = String.valueOf(ch);
                            if (!letters.contains(letter)) {
                                letters.add(letter);
                            }
                        }
                    }
                    // The shuffle mixes the hidden letters in with the decoys, so their position
                    // in the list gives no hint.
                    Collections.shuffle(letters);

                    int size = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
                    int size1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                    // Tiles per row: `MainApp.counter` minus two dp12 paddings, divided by a
                    // tile's dp44 width plus its two dp1 margins. With 1080, 36, 132 and 3 px this
                    // is (1080-72)/138 = 7. Ten letters then give rows = ceil(10/7) = 2 and cols =
                    // ceil(10/2) = 5, so the rows balance at 5 and 5 rather than 7 and 3.
                    int width = (MainApp.counter - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / (size + size1 * 2);
                    int rows = (int)Math.ceil((double) letters.size() / width);
                    int cols = (int)Math.ceil((double) letters.size() / rows);

                    LinearLayout rowLayout = null;
                    LinearLayout.LayoutParams lp;
                    for (int i = 0; i < letters.size(); i++) {
                        // A new row starts every `cols` tiles; since 0 % cols is 0, `rowLayout` is
                        // created before the first tile is added.
                        if (i % cols == 0) {
                            rowLayout = new LinearLayout(activity);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setGravity(Gravity.CENTER);
                            lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.CENTER;
                            rowLayout.setLayoutParams(lp);
                            lettersLayout.addView(rowLayout);
                        }
                        TextView item = new TextView(activity);
                        item.setGravity(Gravity.CENTER);
                        lp = new LinearLayout.LayoutParams(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                        lp.gravity = Gravity.CENTER;
                        lp.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        item.setLayoutParams(lp);
                        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        item.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        item.setText(letters.get(i));
                        item.setTextColor(getResources().getColor(R.color.colorWhite));
                        item.setBackgroundResource(R.drawable.gradual_accent);
                        item.setOnTouchListener(touchListener);
                        rowLayout.addView(item);
                    }
                }
            }
        }
        // Restores an earlier attempt from the stored grade: 3 or more shows image level 1, 0 to 2
        // shows level 0, and a negative value shows level 2. `timestamp` holds the earlier input,
        // which is highlighted again in result mode.
        if (currentExercise.lastIndex >= 0) {
            if (currentExercise.lastIndex >= 3) {
                resultImage.setImageLevel(1);
            } else {
                resultImage.setImageLevel(0);
            }
            if (currentExercise.timestamp != null) {
                currentQuestion.input = currentExercise.timestamp;
                text = currentQuestion.highlight(1);
                questionView.setText(Html.fromHtml(text));
            }
            s = String.format(Locale.CHINESE, "正确答案：%s", meaning);
            tipsView.setText(s);
        } else {
            resultImage.setImageLevel(2);
        }
    }

    /**
     * Shows the highlighted result and the correct answer, grades the input, and records the grade
     * on the exercise. `write` only decides whether a sound plays; the grade is stored and
     * submitted either way.
     */
    public static void showResult(exerType14 page, boolean write) {
        AnswerHighlighter question = page.currentQuestion;
        if (question == null) {
            return;
        }
        String text = question.highlight(1);
        page.questionView.setText(Html.fromHtml(text));

        String s = page.currentQuestion.answer;
        s = String.format(Locale.CHINESE, "正确答案：%s", s);
        page.tipsView.setText(s);

        // -1: nothing entered, 5: correct, 0: wrong
        int grade = 0;
        // The pattern comparison comes first, so an untouched input grades -1 even if the pattern
        // happens to equal the answer.
        if (page.currentQuestion.input.equals(page.currentQuestion.pattern)) {
            grade = -1;
        } else if (page.currentQuestion.input.equals(page.currentQuestion.answer)) {
            grade = 5;
        }

        // Image levels match those used when restoring in `onViewCreated`: 1 for correct, 0 for
        // wrong, 2 for nothing entered.
        if (grade >= 0) {
            if (grade >= 3) {
                page.resultImage.setImageLevel(1);
                if (write) {
                    page.activity.playRightSound();
                }
            } else {
                page.resultImage.setImageLevel(0);
                if (write) {
                    page.activity.playWrongSound();
                }
            }
        } else {
            page.resultImage.setImageLevel(2);
        }
        page.currentExercise.lastIndex = grade;
        // The stored position is grade times 200: 1000 for correct, 0 for wrong, -200 for nothing
        // entered.
        page.currentExercise.position = grade * 200;
        page.currentExercise.timestamp = page.currentQuestion.input;

        // Only positive unit ids mark the unit updated and send the result with code 130; the -400
        // set and other non-positive ids keep the result only on the local exercise.
        if (page.unitInfo._id > 0) {
            page.unitInfo.dataupdated = true;
            String unit_id = String.valueOf(page.currentExercise.unitId);
            String exer_id = String.valueOf(page.currentExercise.pageIndex);
            String last_index = String.valueOf(page.currentExercise.lastIndex);
            String position = String.valueOf(page.currentExercise.position);
            new NetworkTask(page.activity).submitExercise(String.valueOf(130),
                    unit_id, exer_id, last_index, position, page.currentExercise.timestamp);
        }
        // The exercise is marked completed for every grade, including -1.
        page.currentExercise.completed = true;
    }

    /**
     * Opens the screen for the `bookId` of the entry at index `tp`. Ids 11 and 13 share one
     * destination, and any id without a case (such as 10 or 12) navigates nowhere.
     */
    public static void navigateToExercise(exerType14 page, int tp) {
        switch (page.unitInfo.m_exerlist.get(tp).bookId) {
            case 1:
                page.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                page.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                page.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                page.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                page.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                page.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                page.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                page.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                page.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                page.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                page.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                page.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                page.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }



    @Override
    public final void onServerResponse(int rt, String tp, JSONArray data, String message) {
        // Only responses with code 132 whose tag matches `requestTag` are handled. `tp` is then
        // reused for the verb: "移出" (remove) in wrong-answer-book mode, otherwise "添加" (add).
        if (rt != 132) {
            return;
        }
        if (!tp.equals(requestTag)) {
            return;
        }
        if (unitInfo._id == -400) {
            tp = "移出";
        } else {
            tp = "添加";
        }
        // A message of exactly "OK" shows a success toast; any other message shows a "could not,
        // please try again later" toast.
        if (message.equals("OK")) {
            message = tp + "错题本成功。";
        } else {
            message = "未能正确" + tp + "错题本，请稍后再试。";
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
