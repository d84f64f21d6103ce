/*
 * Shows one multiple-choice passage exercise from the current unit, grades it and sends the result
 * to the server. onViewCreated reads the exercise's caret-separated fields and builds one block of
 * options per blank. Each block is a LinearLayout tagged with an InputBuffer that holds its option
 * views, key index, picked index and explanation view. The touch listeners work on these tags, and
 * refreshResult later walks the same blocks to mark, score and save the answers.
 * navigateToExercise opens the screen for another exercise's type. onServerResponse reports
 * whether a request tagged with requestTag succeeded.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Color;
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
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.util.Locale;

import org.json.JSONArray;

import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;
import app.model.ReadProgress;
import app.util.MiscHelper;

/**
 * A fragment for one exercise type; the unit's exercise list and StudyingIndex decide which
 * exercise it shows.
 */
public class exerType16
extends  BaseFragment
{

    /**
     * Container for all question rows. The shown code adds an index label, an option block, an
     * optional explanation and a separator to it for each question.
     */
    public LinearLayout questionLayout;
    public Button nextButton;
    /**
     * Image level 0 means a failed score, 1 a passing score (3 or more of 5), and 2 means no score
     * is stored yet.
     */
    public ImageView resultImage;
    public Button prevButton;
    /**
     * Compared against the tag of incoming server replies so that only this screen's own request
     * shows a toast.
     */
    public String requestTag;
    /**
     * Set in onViewCreated from the unit's exercise list; refreshResult reads and writes it, so it
     * must be set before grading.
     */
    public ReadProgress currentExercise;
    /**
     * Read once, when the fragment is created, from the app-wide cached settings, so it is the
     * same unit object other screens use.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;

    // Opens the screen that matches the type of the exercise at the given position.
    public static void navigateToExercise(exerType16 type, int index)
    {
        // Chooses the destination from the bookId of the exercise at index; index must be inside
        // m_exerlist or get throws.
        switch (type.unitInfo.m_exerlist.get(index).bookId) {
            case 1:
                type.activity.navController.navigate(R.id.id_exertype1);
                return;
            case 2:
                type.activity.navController.navigate(R.id.id_exertype2);
                return;
            case 3:
                type.activity.navController.navigate(R.id.id_exertype3);
                return;
            case 4:
                type.activity.navController.navigate(R.id.id_exertype4);
                return;
            case 5:
                type.activity.navController.navigate(R.id.id_exertype5);
                return;
            case 6:
                type.activity.navController.navigate(R.id.id_exertype6);
                return;
            case 7:
                type.activity.navController.navigate(R.id.id_exertype7);
                return;
            case 8:
                type.activity.navController.navigate(R.id.id_exertype8);
                return;
            case 9:
                type.activity.navController.navigate(R.id.id_exertype9);
                return;
            // Types 11 and 13 share one screen.
            case 11:
            case 13:
                type.activity.navController.navigate(R.id.id_exertype11);
                return;
            case 14:
                type.activity.navController.navigate(R.id.id_exertype14);
                return;
            case 15:
                type.activity.navController.navigate(R.id.id_exertype15);
                return;
            case 16:
                type.activity.navController.navigate(R.id.id_exertype16);
                return;
            // Any other value, such as 10 or 12, leaves the current screen in place.
            default:
                return;
        }
    }

    // Marks every question, shows the explanations, scores the answers and submits them.
    public static void refreshResult(exerType16 type, boolean addMistake)
    {
        // questionCount and rightCount count blocks, not options, so the score is per blank.
        int questionCount = 0;
        int rightCount = 0;
        Drawable drawableLeft;
        StringBuilder answers = new StringBuilder();

        for (int i = 0; i < type.questionLayout.getChildCount(); i = i + 1) {
            View view = type.questionLayout.getChildAt(i);
            // Only the option blocks are LinearLayouts; index labels, explanations and separators
            // are skipped. This keeps questionCount equal to the number of blocks.
            if (view instanceof LinearLayout) {
                questionCount = questionCount + 1;
                // The tag is the InputBuffer that onViewCreated attached. anchorIndex is compared
                // with the stored key selectedIndex and is what gets saved.
                InputBuffer tag = (InputBuffer) view.getTag();
                // A blank 20x32dp shape for the right edge, so each option keeps the same end
                // space and height whether or not it has a mark.
                Drawable drawableRight = DrawableLoader.load(type.activity, R.drawable.shape_none);
                if (drawableRight != null) {
                    drawableRight.setBounds(0, 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), type.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                }
                for (int j = 0; j < tag.items.size(); j = j + 1) {
                    TextView tItem = (TextView)(tag.items.get(j));
                    // The picked option gets a right or wrong mark at its start. The mark's bounds
                    // (4dp, 0, 20dp, 16dp) give a 16dp icon shifted 4dp from the edge.
                    if (tag.anchorIndex == j) {
                        if (tag.anchorIndex == tag.selectedIndex) {
                            drawableLeft = DrawableLoader.load(type.activity, R.drawable.ic_right);
                        } else {
                            drawableLeft = DrawableLoader.load(type.activity, R.drawable.ic_wrong);
                        }
                        if (drawableLeft != null) {
                            drawableLeft.setBounds(type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), type.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        }
                        tItem.setCompoundDrawablePadding(type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                        tItem.setCompoundDrawables(drawableLeft, null, drawableRight, null);
                    } else {
                        // If another option is the key, it shows the key icon so a wrong pick
                        // reveals the correct choice. All remaining options reuse the blank shape.
                        if (tag.selectedIndex == j) {
                            drawableLeft = DrawableLoader.load(type.activity, R.drawable.ic_key_answer);
                            if (drawableLeft != null) {
                                drawableLeft.setBounds(0, 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                            }
                        } else {
                            drawableLeft = drawableRight;
                        }
                        tItem.setCompoundDrawablePadding(0);
                        tItem.setCompoundDrawables(drawableLeft, null, drawableRight, null);
                    }
                }

                // A block counts as right only when the picked index equals the key. If nothing
                // was picked, anchorIndex will not match a key of 0 or more.
                if (tag.anchorIndex == tag.selectedIndex) {
                    rightCount = rightCount + 1;
                }

                // Explanations are built hidden until an answer is stored; grading reveals them.
                if (tag.display != null) {
                    tag.display.setVisibility(View.VISIBLE);
                }

                // Builds the saved answer string one index per block with a trailing caret, e.g.
                // picks 2, 0 and 1 give "2^0^1^".
                answers.append(tag.anchorIndex).append("^");
            }
        }

        // score is out of 5 and ratio is out of 1000. With 3 of 4 right, 3*5/4 = 3.75 rounds to 4
        // and 3000/4 = 750. Zero blocks gives 0 for both.
        int score = questionCount > 0 ? (int)Math.round(rightCount * 5.0 / questionCount) : 0;
        int ratio = questionCount > 0 ? (int)Math.round(rightCount * 1000.0 / questionCount) : 0;
        // A score of 3 or more shows the pass image. Sounds play only when addMistake is true, so
        // a silent regrade is possible.
        if (score >= 0) {
            if (score >= 3) {
                type.resultImage.setImageLevel(1);
                if (addMistake)
                    type.activity.playRightSound();
            } else {
                type.resultImage.setImageLevel(0);
                if (addMistake)
                    type.activity.playWrongSound();
            }
        } else {
            type.resultImage.setImageLevel(2);
        }

        // Drops the trailing caret ("2^0^1^" becomes "2^0^1") and stores the string in the
        // timestamp field. onViewCreated splits that field on carets to restore picks.
        type.currentExercise.timestamp = answers.substring(0, answers.length() - 1);
        ReadProgress exercise = type.currentExercise;
        // The score goes into lastIndex. onViewCreated treats lastIndex 0 or more as "already
        // answered".
        exercise.lastIndex = score;
        exercise.position = ratio;
        BookInfo.UnitInfo unit = type.unitInfo;
        // Only units with a positive id are marked as changed and submitted. Others, including id
        // -400, keep the result locally.
        if (unit._id > 0) {
            unit.dataupdated = true;
            String t_exData = String.valueOf(exercise.unitId);
            String t_idx = String.valueOf(type.currentExercise.pageIndex);
            String t_score = String.valueOf(type.currentExercise.lastIndex);
            String t_ratio = String.valueOf(type.currentExercise.position);
            // The request tag argument is 130, and the remaining arguments are the exercise's
            // unitId, pageIndex, score, ratio and answer string.
            new NetworkTask(type.activity).submitExercise(String.valueOf(130), t_exData, t_idx, t_score, t_ratio, type.currentExercise.timestamp);
        }

        // Set after any submission so the exercise counts as done even when nothing was sent.
        type.currentExercise.completed = true;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // pageName is a BaseFragment field and is set here, before the view is inflated.
        pageName = "ExerType16";
        return inflater.inflate(R.layout.fragment_exertype16, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookInfo.UnitInfo unit = this.unitInfo;
        // Unit id -400 picks a different title pair, a different return screen and the remove
        // wording on the add button.
        if (unit._id == -400) {
            this.activity.setTitleTexts("\u9519\u9898\u672c", "\u5b8c\u5f62\u586b\u7a7a\u9898");
        } else {
            this.activity.setTitleTexts("\u540c\u6b65\u7ec3\u4e60", "\u5b8c\u5f62\u586b\u7a7a\u9898");
        }
        // Both checks also assign currentExercise. An index past the list, or a null entry, sends
        // the user back to a list screen instead of building an empty page.
        if (unit.StudyingIndex >= unit.m_exerlist.size() || (this.currentExercise = unit.m_exerlist.get(unit.StudyingIndex)) == null) {
            if (unit._id == -400) {
                this.activity.navController.navigate(R.id.id_exerbook);
                return;
            }
            this.activity.navController.navigate(R.id.id_exerstart);
            return;
        }

        TextView textView1 = rootView.findViewById(R.id.tvTitle);
        Button buttonPrev = rootView.findViewById(R.id.btPre);
        this.prevButton = buttonPrev;
        Button nextButton = rootView.findViewById(R.id.btNxt);
        this.nextButton = nextButton;
        Button finishButton = rootView.findViewById(R.id.btGoback);
        this.resultImage = rootView.findViewById(R.id.ivIfdo);
        this.questionLayout = rootView.findViewById(R.id.llQuestions);

        // The integer passed to ExerciseNavClickListener selects its action: 0 for back, 3 for
        // menu, 1 for finish, 2 for prev/next.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseNavClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseNavClickListener(this, 3));

        int exercise_count = unit.m_exerlist.size();
        // Shows the 1-based position over the total, e.g. StudyingIndex 2 in a list of 10 shows
        // 3/10.
        textView1.setText(String.format(Locale.CHINESE, "\u540c\u6b65\u6d4b\u9a8c\uff08\u5b8c\u5f62\u586b\u7a7a\uff09 %d/%d", unit.StudyingIndex + 1, exercise_count));
        buttonPrev.setText("上一题");
        // The prev button stays INVISIBLE, not GONE, on the first exercise, so the button row
        // keeps its layout.
        if (unit.StudyingIndex == 0) {
            buttonPrev.setVisibility(View.INVISIBLE);
        } else {
            buttonPrev.setVisibility(View.VISIBLE);
        }
        // On the last exercise the next button gets a different label.
        if (unit.StudyingIndex == exercise_count - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        Space space = rootView.findViewById(R.id.spGoback);
        // The finish button and its spacer appear only when m_Exerstate is non-zero. Only then
        // does the finish button get a listener.
        if (unit.m_Exerstate == 0) {
            finishButton.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            finishButton.setOnClickListener(new ExerciseNavClickListener(this, 1));
        }

        TextView textViewInfo = rootView.findViewById(R.id.tvExerciseInfo);
        textViewInfo.setText("    请为空格处选择最恰当的选项完成文章。");
        ExerciseNavClickListener navClickListener = new ExerciseNavClickListener(this, 2);
        buttonPrev.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);
        // Mode 0 serves the confirm button; mode 1, set up below, serves each option.
        OptionTouchListener optionTouchListener = new OptionTouchListener(this, 0);
        Button okButton = rootView.findViewById(R.id.btOK);
        okButton.setText("确认");
        okButton.setOnTouchListener(optionTouchListener);
        // pageIndex identifies the exercise for the add/remove request made through ClickListener
        // mode 5.
        int index = currentExercise.pageIndex;
        Drawable icon;
        Button addButton = rootView.findViewById(R.id.btAddexercise);
        if (unit._id == -400) {
            addButton.setText("\u79fb\u51fa\u9519\u9898\u672c");
            icon = this.getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addButton.setText("\u52a0\u5165\u9519\u9898\u672c");
            icon = this.getResources().getDrawable(R.drawable.ic_add_word);
        }
        // Bounds must be set before setCompoundDrawables, or the top icon is drawn with empty
        // bounds.
        icon.setBounds(0, 0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addButton.setCompoundDrawables(null, icon, null, null);
        addButton.setOnClickListener(new ClickListener(this, index, 5));

        TextView textViewPrompt = rootView.findViewById(R.id.tvPrompt);
        String prompt = currentExercise.partOfSpeech;
        if (!TextUtils.isEmpty(prompt)) {
            // Highlights every blank of the passage.
            prompt = prompt.replace("_____", "<span style=\"background-color: #BDFD60;\">_____</span>");
            textViewPrompt.setText(Html.fromHtml(prompt));
            // Registered only when a prompt exists, so an empty prompt leaves tvPrompt as the
            // layout defines it.
            textViewPrompt.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandTextLayoutListener(textViewPrompt, 0));
        }

        String titles = currentExercise.title;
        String meanings = currentExercise.meaning;
        String pronounces = currentExercise.pronunciation;
        // Options and keys must both be present. Explanations may be empty but not null, since
        // they are split below.
        if ((!TextUtils.isEmpty(titles)) && (!TextUtils.isEmpty(meanings))) {
            if (pronounces != null) {
                boolean done = false;
                int lastIndex = currentExercise.lastIndex;
                String[] strSplitItem = null;
                // A stored score (lastIndex 0 or more) plus a stored answer string sets done,
                // which restores picks, marks and visible explanations. A score without answers
                // only sets the image.
                if (lastIndex >= 0) {
                    if (lastIndex >= 3) {
                        this.resultImage.setImageLevel(1);
                    } else {
                        this.resultImage.setImageLevel(0);
                    }
                    String str = currentExercise.timestamp;
                    if (str != null) {
                        done = true;
                        strSplitItem = str.split("\\^");
                    }
                } else {
                    this.resultImage.setImageLevel(2);
                }

                // Shared margin and padding for the option and explanation views.
                int common_padding = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);

                // One listener serves every option. It tells options apart by the integer tag set
                // below.
                OptionTouchListener textClickListener = new OptionTouchListener(this, 1);

                // Each array holds one entry per question, joined with carets. The loop follows
                // the option array, so the other arrays may be shorter.
                String[] strSplitTitles = titles.split("\\^");
                String[] strSplitMeanings = meanings.split("\\^");
                String[] strSplitPronunciations = pronounces.split("\\^");
                for (int idx = 0; idx < strSplitTitles.length; idx = idx + 1) {
                    // A fresh buffer per question, reachable through the block's tag, carries that
                    // question's state from here into refreshResult.
                    InputBuffer tag = new InputBuffer();
                    TextView textViewIndex = new TextView(activity);
                    textViewIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    int l_pad = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int r_pad = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                    LinearLayout.LayoutParams empty_params = new LinearLayout.LayoutParams(-1, -2);
                    empty_params.setMargins(l_pad, 0, r_pad, 0);
                    textViewIndex.setLayoutParams(empty_params);
                    textViewIndex.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
                    textViewIndex.setText("(" + (idx + 1) + ").");
                    this.questionLayout.addView(textViewIndex);

                    LinearLayout layoutItem = new LinearLayout(activity);
                    layoutItem.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layout_params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutItem.setLayoutParams(layout_params2);
                    // The tag must be set here, since refreshResult casts every LinearLayout
                    // child's tag to InputBuffer.
                    layoutItem.setTag(tag);
                    // A 72dp right padding keeps every option, including its end spacer, narrower
                    // than the full row.
                    int right_padding = getResources().getDimensionPixelSize(R.dimen.App_size_dp72);
                    layoutItem.setPadding(0, 0, right_padding, 0);
                    this.questionLayout.addView(layoutItem);

                    // A question without a key, or with empty option text, still gets its label
                    // and an empty block but no options.
                    if (idx < strSplitMeanings.length) {
                        String question = strSplitTitles[idx];
                        if (!TextUtils.isEmpty(question)) {
                            String meaning = strSplitMeanings[idx];
                            // The key is parsed as an integer index; a non-number becomes -1,
                            // which no option index matches.
                            int t_selection = -1;
                            try {
                                t_selection = Integer.parseInt(meaning);
                            } catch (NumberFormatException e) {
                                t_selection = -1;
                            }
                            tag.selectedIndex = t_selection;

                            // t_selection is reused for the restored pick. It stays -1 when not
                            // done or when the answer string has fewer entries, so no option is
                            // shown as picked.
                            t_selection = -1;
                            if ((done) && (idx < strSplitItem.length)) {
                                meaning = strSplitItem[idx];
                                try {
                                    t_selection = Integer.parseInt(meaning);
                                } catch (NumberFormatException e) {
                                    t_selection = -1;
                                }
                                tag.anchorIndex = t_selection;
                            }

                            // The blank shape fills the end slot of every option and the start
                            // slot of every unmarked option.
                            Drawable drawableLeft = DrawableLoader.load(activity, R.drawable.shape_none);
                            if (drawableLeft != null) {
                                drawableLeft.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20), getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                            }
                            Drawable drawableRight = drawableLeft;

                            // Options within one question are separated by CRLF. Each line becomes
                            // one option view.
                            String[] splitQuestion = question.split("\r\n");
                            for (int jdx = 0; jdx < splitQuestion.length; jdx = jdx + 1) {
                                // Options are lettered A, B, C, ...
                                int c = 65;
                                c += jdx;
                                String optionText = new String("");

                                // The letter comes from the option's position, e.g. jdx 2 gives
                                // "C. " before the text.
                                optionText = optionText + ((char) c) + ". " + splitQuestion[jdx];
                                TextView choiceText = new TextView(activity);
                                LinearLayout.LayoutParams choice_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                choice_params.setMargins(0, common_padding, 0, common_padding);
                                choiceText.setLayoutParams(choice_params);
                                choiceText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                choiceText.setText(optionText);
                                choiceText.setTextColor(Color.BLACK);
                                choiceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                choiceText.setPadding(0, common_padding, common_padding, common_padding);
                                choiceText.setOnTouchListener(textClickListener);
                                // The integer tag is the option's index, the same index stored as
                                // the key and in the answer string.
                                choiceText.setTag(jdx);
                                tag.items.add(choiceText);
                                layoutItem.addView(choiceText);
                                // In done mode, the restored pick is drawn with black text on a
                                // light-blue gradient, and the rest use white on blue.
                                if (done) {
                                    // The mark goes at the start: right when the restored pick
                                    // matches the key, wrong otherwise. The bounds are the same as
                                    // in refreshResult.
                                    if (t_selection == jdx) {
                                        choiceText.setTextColor(getResources().getColor(R.color.colorBlack));
                                        choiceText.setBackgroundResource(R.drawable.gradual_lblue);
                                        if (t_selection == tag.selectedIndex) {
                                            drawableRight = DrawableLoader.load(activity, R.drawable.ic_right);
                                        } else {
                                            drawableRight = DrawableLoader.load(activity, R.drawable.ic_wrong);
                                        }
                                        if (drawableRight != null) {
                                            int l = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                                            int r = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                                            drawableRight.setBounds(l, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + r, getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                        }
                                        choiceText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                                    } else {
                                        choiceText.setTextColor(getResources().getColor(R.color.colorWhite));
                                        choiceText.setBackgroundResource(R.drawable.gradual_blue);
                                        // A non-picked option that is the key shows the key icon,
                                        // so a wrong restored answer reveals the right one.
                                        if (jdx == tag.selectedIndex) {
                                            drawableRight = DrawableLoader.load(activity, R.drawable.ic_key_answer);
                                            if (drawableRight != null) {
                                                drawableRight.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp20), getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                            }
                                        } else {
                                            drawableRight = drawableLeft;
                                        }
                                        choiceText.setCompoundDrawablePadding(0);
                                    }
                                } else {
                                    // Unanswered options all start plain: white on blue with the
                                    // blank shape at both ends.
                                    choiceText.setTextColor(getResources().getColor(R.color.colorWhite));
                                    choiceText.setBackgroundResource(R.drawable.gradual_blue);
                                    choiceText.setCompoundDrawablePadding(0);
                                    drawableRight = drawableLeft;
                                }

                                // The start slot gets the per-option mark and the end slot always
                                // gets the blank shape, the same arrangement refreshResult sets.
                                choiceText.setCompoundDrawables(drawableRight, null, drawableLeft, null);
                            }

                            // An explanation view is made only for entries longer than 3
                            // characters, so short placeholders add nothing. Such blocks leave
                            // display null, which refreshResult skips.
                            if (idx < strSplitPronunciations.length) {
                                meaning = strSplitPronunciations[idx];
                                if (meaning.length() > 3) {
                                    TextView sentenceText = new TextView(activity);
                                    // The explanation is hidden until the exercise has a stored
                                    // answer; refreshResult makes it visible after grading.
                                    sentenceText.setVisibility(done ? View.VISIBLE : View.GONE);
                                    LinearLayout.LayoutParams sentence_params = new LinearLayout.LayoutParams(-1, -2);
                                    sentence_params.setMargins(0, common_padding, 0, common_padding);
                                    sentenceText.setLayoutParams(sentence_params);
                                    sentenceText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                    sentenceText.setText(Html.fromHtml(meaning));
                                    sentenceText.setPadding(0, common_padding, common_padding, common_padding);
                                    // The explanation is added to questionLayout after the block,
                                    // not inside it, so it sits between the options and the
                                    // separator.
                                    tag.display = sentenceText;
                                    this.questionLayout.addView(sentenceText);
                                }
                            }
                        }
                    }

                    // Separators go between questions only, so none follows the last one.
                    if (idx != strSplitTitles.length - 1) {
                        View separatorLine = new View(activity);
                        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        line_params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp12));
                        separatorLine.setLayoutParams(line_params);
                        separatorLine.setBackgroundColor(this.getResources().getColor(R.color.colorLightText));
                        this.questionLayout.addView(separatorLine);
                    }
                }
            }
        }
    }

    @Override
    public final void onServerResponse(int code, String reqtag, JSONArray data, String result)
    {
        // Only replies with code 132 are handled here; all other codes are ignored.
        if (code != 132)
            return;

        // Replies to requests with another tag are ignored even when the code matches.
        if (reqtag.equals(this.requestTag)) {
            // The verb follows the same -400 check that set the add button's label, so the toast
            // matches the action offered.
            String op = unitInfo._id == -400 ? "移出" : "添加";
            String msg = "";
            // Any result other than exactly "OK" is reported as a failure.
            if (result.equals("OK")) {
                msg = op.concat("错题本成功。");
            } else {
                msg = MiscHelper.concatThree("未能正确", op, "错题本，请稍后再试。");
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
