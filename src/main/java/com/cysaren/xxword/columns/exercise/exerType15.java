/*
 * Shows one reading-comprehension exercise from the current unit and scores it. onViewCreated
 * takes the ReadProgress at the unit's StudyingIndex and builds the screen from it: the prompt, an
 * optional image, and for each question a text, a tagged container of lettered options and an
 * optional hint, all placed in questionsLayout. It also restores marks from an earlier stored
 * answer string. updateAnswerState later walks the same containers through their ExerciseViewState
 * tags to mark options, score the exercise, write the result back into the ReadProgress and, for
 * positive unit ids, submit it. It relies on onViewCreated having built questionsLayout first.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

import app.focus.AppHelper;
import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;
import app.model.ReadProgress;
import app.util.MiscHelper;

public class exerType15 extends BaseFragment {

    /**
     * Taken once from MainApp.cachedSettings.lastUnit when the fragment is built. The exercise
     * list, StudyingIndex, _id and m_Exerstate are all read from this reference, so a later change
     * to lastUnit does not reach this instance.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * The entry at StudyingIndex, set in onViewCreated. updateAnswerState writes the score into
     * lastIndex, the per mille into position and the answer string into timestamp. onViewCreated
     * reads those same fields back to restore a scored exercise.
     */
    public ReadProgress currentQuestion;
    public Button prevButton, nextButton;
    public ImageView resultImage;
    /**
     * Compared with the key of each server reply in onServerResponse. Only a reply carrying
     * exactly this key produces a toast.
     */
    public String requestTag;
    /**
     * Filled in onViewCreated with, per question: a text view, a LinearLayout tagged with
     * ExerciseViewState, an optional hint view and a divider. updateAnswerState treats only the
     * LinearLayout children as questions.
     */
    public LinearLayout questionsLayout;

    public exerType15() {
        this.unitInfo = MainApp.cachedSettings.lastUnit;
    }

    // Opens the screen that fits the type of the exercise at the given index.
    public static void navigateToExercise(final exerType15 type, final int index) {
        // The index must lie inside m_exerlist, or get throws. Example: an entry with bookId 15
        // opens id_exertype15, this fragment's own destination.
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
            // bookId 10, 12 and any value outside the cases navigate nowhere, so the caller stays
            // where it is.
            default:
                return;
        }
    }

    // Marks every option as right, wrong or key answer, scores the exercise and stores the result.
    public static void updateAnswerState(final exerType15 type, final boolean notify) {
        // Collects each question's chosen index in layout order, separated by "^". For example,
        // choices 0, 2 and -1 give "0^2^-1" once the trailing separator is cut, which is the form
        // onViewCreated splits back apart.
        final StringBuilder builder = new StringBuilder();
        int count = 0;
        int right = 0;
        // Question texts, hint TextViews and divider Views are not LinearLayouts, so count equals
        // the number of question containers built.
        for (int i = 0; i < type.questionsLayout.getChildCount(); i++) {
            final View child = type.questionsLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                count++;
                // Every LinearLayout in questionsLayout must carry an ExerciseViewState tag from
                // onViewCreated. Any other LinearLayout added there would break this cast or the
                // reads below.
                final ExerciseViewState holder = (ExerciseViewState) child.getTag();
                // A 20x32dp spacer. It is set as the right drawable of every option and as the
                // left drawable of unmarked ones. Left widths come to 20dp in each case (spacer
                // 20, key mark 20, right/wrong mark 16 plus 4dp padding), so option text keeps one
                // indent.
                final Drawable blankDrawable = DrawableLoader.getDrawable(type.activity, R.drawable.shape_none);
                if (blankDrawable != null) {
                    blankDrawable.setBounds(0, 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), type.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                }
                // holder.options is filled in index order, so k is also the tag of each option
                // view. In onViewCreated, answerIndex is set from the stored answers and
                // selectedIndex from the key string.
                for (int k = 0; k < holder.options.size(); k++) {
                    final TextView optionView = (TextView) holder.options.get(k);
                    final int answerIndex = holder.answerIndex;
                    Drawable markDrawable;
                    // The option that answerIndex points at gets a right mark when it equals
                    // selectedIndex and a wrong mark otherwise.
                    if (answerIndex == k) {
                        if (answerIndex == holder.selectedIndex) {
                            markDrawable = DrawableLoader.getDrawable(type.activity, R.drawable.ic_right);
                        }
                        else {
                            markDrawable = DrawableLoader.getDrawable(type.activity, R.drawable.ic_wrong);
                        }
                        if (markDrawable != null) {
                            final int left = type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                            final int offset = type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                            // The mark is 16dp square and shifted 4dp to the right inside its
                            // bounds, with 4dp drawable padding after it.
                            markDrawable.setBounds(left, 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + offset, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                        }
                        optionView.setCompoundDrawablePadding(type.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                    }
                    else {
                        // The key option, when the user did not pick it, gets the key-answer mark.
                        // Every other option gets the spacer and no padding.
                        if (holder.selectedIndex == k) {
                            markDrawable = DrawableLoader.getDrawable(type.activity, R.drawable.ic_key_answer);
                            if (markDrawable != null) {
                                markDrawable.setBounds(0, 0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), type.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                            }
                        }
                        else {
                            markDrawable = blankDrawable;
                        }
                        optionView.setCompoundDrawablePadding(0);
                    }
                    // Both sides are set on every pass, so marks from a previous call are
                    // replaced. Text color and background are left as they are.
                    optionView.setCompoundDrawables(markDrawable, null, blankDrawable, null);
                }
                // A question counts as right when answerIndex equals selectedIndex.
                if (holder.answerIndex == holder.selectedIndex) {
                    right++;
                }
                // The hint is revealed once the exercise is scored, whether the answer was right
                // or wrong.
                final View hintView = holder.hintView;
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                }
                builder.append(holder.answerIndex);
                builder.append("^");
            }
        }
        int score;
        if (count > 0) {
            // Score on a 0..5 scale, rounded half up. For example, 2 of 4 right gives round(2.5) =
            // 3, 3 of 4 gives round(3.75) = 4, and 1 of 3 gives round(1.67) = 2.
            score = (int) Math.round(right * 5.0 / count);
        }
        else {
            score = 0;
        }
        // The same ratio on a 0..1000 scale: 2 of 3 right gives round(666.67) = 667, and no
        // questions give 0.
        final int permille = count > 0 ? (int) Math.round(right * 1000.0 / count) : 0;
        // A score of 3 or more shows level 1, lower scores show level 0. For example, 3 of 5 right
        // scores 3 and shows level 1, while 2 of 5 scores 2 and shows level 0. notify only decides
        // whether a sound plays.
        if (score >= 0) {
            if (score >= 3) {
                type.resultImage.setImageLevel(1);
                if (notify) {
                    type.activity.playRightSound();
                }
            }
            else {
                type.resultImage.setImageLevel(0);
                if (notify) {
                    type.activity.playWrongSound();
                }
            }
        }
        else {
            type.resultImage.setImageLevel(2);
        }
        // Drops the trailing "^". With no question containers the string is empty.
        final String answers = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        final ReadProgress question = type.currentQuestion;
        // lastIndex now holds the 0..5 score, position the per mille and timestamp the answer
        // string. onViewCreated reads a lastIndex of 0 or more as an already scored exercise.
        question.lastIndex = score;
        question.position = permille;
        question.timestamp = answers;
        final BookInfo.UnitInfo info = type.unitInfo;
        // Only units with a positive _id are flagged as updated and submitted. For the
        // wrong-answer book (-400) and other non-positive ids the result stays only in the
        // ReadProgress fields.
        if (info._id > 0) {
            info.dataupdated = true;
            final String unitId = String.valueOf(question.unitId);
            final String pageIndex = String.valueOf(type.currentQuestion.pageIndex);
            final String lastIndex = String.valueOf(type.currentQuestion.lastIndex);
            final String position = String.valueOf(type.currentQuestion.position);
            // The strings are read after the assignments above, so the request carries the new
            // score, per mille and answers. "130" is a fixed first argument.
            new NetworkTask(type.activity).submitExercise(String.valueOf(130), unitId, pageIndex, lastIndex, position, type.currentQuestion.timestamp);
        }
        // Set even when no questions were found and whether or not anything was submitted.
        type.currentQuestion.completed = true;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // pageName is set before inflating. The view is inflated with attachToRoot false, so the
        // fragment framework attaches it.
        this.pageName = "ExerType15";
        return layoutInflater.inflate(R.layout.fragment_exertype15, viewGroup, false);
    }

    // 同步练习·阅读理解题。
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final BookInfo.UnitInfo unitInfo = this.unitInfo;
        // _id -400 is the wrong-answer book
        if (unitInfo._id == -400) {
            this.activity.setTitleTexts("错题本", "阅读理解题");
        }
        else {
            this.activity.setTitleTexts("同步练习", "阅读理解题");
        }
        // If StudyingIndex is past the end of the list or the entry is null, the code falls
        // through to the navigation at the end of the method.
        if (unitInfo.StudyingIndex < unitInfo.m_exerlist.size()) {
            final ReadProgress currentQuestion = unitInfo.m_exerlist.get(unitInfo.StudyingIndex);
            this.currentQuestion = currentQuestion;
            if (currentQuestion != null) {
                // i is never reassigned. It stays 0 and serves as a zero for bounds, margins,
                // padding and the start of the option loop below.
                int i = 0;
                final TextView textView = this.rootView.findViewById(R.id.tvTitle);
                this.prevButton = this.rootView.findViewById(R.id.btPre);
                this.nextButton = this.rootView.findViewById(R.id.btNxt);
                final Button gobackButton = this.rootView.findViewById(R.id.btGoback);
                this.resultImage = this.rootView.findViewById(R.id.ivIfdo);
                this.questionsLayout = this.rootView.findViewById(R.id.llQuestions);
                this.rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType15ClickHandler(this, 0));
                this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType15ClickHandler(this, 3));
                final int size = unitInfo.m_exerlist.size();
                // Shows the 1-based position: StudyingIndex 2 in a list of 5 gives "3/5".
                textView.setText(String.format(Locale.CHINESE, "同步测验（阅读理解） %d/%d", unitInfo.StudyingIndex + 1, size));
                this.prevButton.setText("上一题");
                Button prevButton = this.prevButton;
                int visibility;
                // INVISIBLE rather than GONE keeps the button's space, so the next button does not
                // move on the first question.
                if (unitInfo.StudyingIndex == 0) {
                    visibility = View.INVISIBLE;
                }
                else {
                    visibility = View.VISIBLE;
                }
                prevButton.setVisibility(visibility);
                // On the last question the next button reads "结束" instead of "继续". Its click
                // handler is the same either way.
                if (unitInfo.StudyingIndex == size - 1) {
                    this.nextButton.setText("结束");
                }
                else {
                    this.nextButton.setText("继续");
                }
                final Space space = this.rootView.findViewById(R.id.spGoback);
                // The goback button and its spacer are hidden or shown together. The button only
                // gets a click handler when m_Exerstate is nonzero.
                if (unitInfo.m_Exerstate == 0) {
                    gobackButton.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);
                }
                else {
                    gobackButton.setVisibility(View.VISIBLE);
                    space.setVisibility(View.VISIBLE);
                    gobackButton.setOnClickListener(new ExerType15ClickHandler(this, 1));
                }
                ((TextView)this.rootView.findViewById(R.id.tvExerciseInfo)).setText("    请仔细阅读材料，然后做题。");
                // The previous and next buttons share one handler instance.
                final ExerType15ClickHandler navClickHandler = new ExerType15ClickHandler(this, 2);
                this.prevButton.setOnClickListener(navClickHandler);
                this.nextButton.setOnClickListener(navClickHandler);
                // The OK button uses ExerciseTouchListener variant 0, while every option view gets
                // variant 1, created further down.
                final ExerciseTouchListener okTouchListener = new ExerciseTouchListener(this, 0);
                final Button okButton = this.rootView.findViewById(R.id.btOK);
                okButton.setText("确认");
                okButton.setOnTouchListener(okTouchListener);
                // The entry's pageIndex is captured here and passed to the add/remove
                // ClickListener together with code 4.
                final int pageIndex = this.currentQuestion.pageIndex;
                final Button addButton = this.rootView.findViewById(R.id.btAddexercise);
                Drawable drawable;
                // The label and icon follow the same -400 test that onServerResponse uses to word
                // its message: remove inside the wrong-answer book, add elsewhere.
                if (unitInfo._id == -400) {
                    addButton.setText("移出错题本");
                    drawable = this.getResources().getDrawable(R.drawable.ic_remove_word);
                }
                else {
                    addButton.setText("加入错题本");
                    drawable = this.getResources().getDrawable(R.drawable.ic_add_word);
                }
                // A 24dp square icon, placed above the button text.
                drawable.setBounds(i, i, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                addButton.setCompoundDrawables(null, drawable, null, null);
                addButton.setOnClickListener(new ClickListener(this, pageIndex, 4));
                ((TextView)this.rootView.findViewById(R.id.tvPrompt)).setText(Html.fromHtml(this.currentQuestion.partOfSpeech));
                final String phonetic = this.currentQuestion.phonetic;
                final ImageView imageView = this.rootView.findViewById(R.id.ivExercise);
                // phonetic is used as an image file name and must have more than 2 characters.
                // Otherwise the image view is hidden.
                if (phonetic != null && phonetic.length() > 2) {
                    // Width is MainApp.counter minus 32dp, where the dp value is rounded by adding
                    // 0.5 and truncating; height is three quarters of the width. For example,
                    // counter 1080 at density 3.0 gives 96.5, so 96, then width 984 and height
                    // 738.
                    final int imageWidth = MainApp.counter - (int)(MainApp.density * 32.0f + 0.5f);
                    final int imageHeight = (int)(imageWidth * 0.75);
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.height = imageHeight;
                    imageView.setLayoutParams(layoutParams);
                    // The path is filesPath + "/book" + bookId + "/img/" + the file name. If that
                    // file is missing, a bitmap built from img_load_failure at the same size is
                    // shown instead.
                    final StringBuilder append = new StringBuilder().append(MainApp.filesPath);
                    append.append("/book");
                    append.append(MainApp.cachedSettings.bookId);
                    append.append("/img/");
                    append.append(phonetic);
                    final File file = new File(append.toString());
                    if (file.exists()) {
                        imageView.setImageURI(Uri.fromFile(file));
                    }
                    else {
                        imageView.setImageBitmap(AppHelper.createIconBitmap(this.activity, R.drawable.img_load_failure, imageWidth, imageHeight, false));
                    }
                }
                else {
                    imageView.setVisibility(View.GONE);
                }
                final String unitName = this.currentQuestion.unitName;
                final String title = this.currentQuestion.title;
                final String meaning = this.currentQuestion.meaning;
                final String pronunciation = this.currentQuestion.pronunciation;
                // Questions are built only when unitName, title and meaning are non-empty and
                // pronunciation is non-null. Otherwise questionsLayout stays empty, yet the method
                // still returns without navigating.
                if (!TextUtils.isEmpty(unitName) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(meaning) && pronunciation != null) {
                    boolean hasAnswers;
                    String[] userAnswers;
                    // A lastIndex of 0 or more means a stored score. The same threshold of 3 as in
                    // updateAnswerState picks the level.
                    if (this.currentQuestion.lastIndex >= 0) {
                        if (this.currentQuestion.lastIndex >= 3) {
                            this.resultImage.setImageLevel(1);
                        }
                        else {
                            this.resultImage.setImageLevel(0);
                        }
                        final String timestamp = this.currentQuestion.timestamp;
                        // The stored answer string is split back into per-question indexes. If
                        // timestamp is null, the options are shown as unanswered even though a
                        // score level is displayed.
                        if (timestamp != null) {
                            userAnswers = timestamp.split("\\^");
                            hasAnswers = true;
                        }
                        else {
                            userAnswers = null;
                            hasAnswers = false;
                        }
                    }
                    else {
                        this.resultImage.setImageLevel(2);
                        userAnswers = null;
                        hasAnswers = false;
                    }
                    final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    final ExerciseTouchListener exerTouchListener = new ExerciseTouchListener(this, 1);
                    // Four parallel "^"-separated lists indexed by j: question texts, option
                    // groups, key indexes and hints. The number of questions drives the loop, so
                    // shorter lists leave later questions without options or hints.
                    final String[] questions = unitName.split("\\^");
                    final String[] optionGroups = title.split("\\^");
                    final String[] keys = meaning.split("\\^");
                    final String[] hints = pronunciation.split("\\^");
                    for (int j = 0; j < questions.length; ++j) {
                        final String question = questions[j];
                        final ExerciseViewState holder = new ExerciseViewState();
                        final TextView questionView = new TextView(this.activity);
                        questionView.setTextSize(2, 14.0f);
                        final LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(-1, -2);
                        questionParams.setMargins(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                        questionView.setLayoutParams(questionParams);
                        questionView.setTextColor(this.getResources().getColor(R.color.colorAndroidText));
                        // Each "___" becomes five underscores on a highlighted background before
                        // the text is parsed as HTML.
                        questionView.setText(Html.fromHtml(question.replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>")));
                        this.questionsLayout.addView(questionView);
                        final LinearLayout linearLayout = new LinearLayout(this.activity);
                        linearLayout.setOrientation(1);
                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                        // The tag links the container to its ExerciseViewState, which
                        // updateAnswerState reads back from the container.
                        linearLayout.setTag(holder);
                        linearLayout.setPadding(0, 0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp48), 0);
                        this.questionsLayout.addView(linearLayout);
                        // A question without a matching option group or key still shows its text
                        // but gets an empty container, which updateAnswerState counts with no options.
                        if (j < optionGroups.length && j < keys.length) {
                            final String optionText = optionGroups[j];
                            if (!TextUtils.isEmpty(optionText)) {
                                final String keyText = keys[j];
                                int keyIndex;
                                try {
                                    // A key that is not a number becomes -1, which matches no
                                    // option index.
                                    keyIndex = Integer.parseInt(keyText);
                                }
                                catch (NumberFormatException ex) {
                                    keyIndex = -1;
                                }
                                // Here selectedIndex takes the key and answerIndex the stored
                                // choice, which are the roles updateAnswerState relies on.
                                holder.selectedIndex = keyIndex;
                                int chosenIndex = -1;
                                // When the stored answers are fewer than the questions,
                                // answerIndex is not set for the later questions.
                                if (hasAnswers && j < userAnswers.length) {
                                    final String answerText = userAnswers[j];
                                    try {
                                        chosenIndex = Integer.parseInt(answerText);
                                    }
                                    catch (NumberFormatException ex2) {
                                        chosenIndex = -1;
                                    }
                                    holder.answerIndex = chosenIndex;
                                }
                                final Drawable blankDrawable = DrawableLoader.getDrawable(this.activity, R.drawable.shape_none);
                                if (blankDrawable != null) {
                                    blankDrawable.setBounds(i, i, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp32));
                                }
                                // Options are split on CRLF only; a group separated by plain LF
                                // stays a single option.
                                final String[] options = optionText.split("\r\n");
                                for (int k = i; k < options.length; ++k) {
                                    // The letter comes from the index: k 0 gives "A. ", 1 gives
                                    // "B. " and 3 gives "D. ".
                                    final String optionLabel = (char)(k + 65) + ". " + options[k];
                                    final TextView optionView = new TextView(this.activity);
                                    final LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(-1, -2);
                                    optionParams.setMargins(i, dimensionPixelSize, i, dimensionPixelSize);
                                    optionView.setLayoutParams(optionParams);
                                    optionView.setGravity(8388627);
                                    optionView.setText(optionLabel);
                                    optionView.setTextColor(-16777216);
                                    optionView.setTextSize(2, 14.0f);
                                    optionView.setPadding(0, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
                                    optionView.setOnTouchListener(exerTouchListener);
                                    // The tag equals the option's position in holder.options, so
                                    // index-based comparisons on the holder line up with the
                                    // views.
                                    optionView.setTag(k);
                                    holder.options.add(optionView);
                                    linearLayout.addView(optionView);
                                    Drawable markDrawable;
                                    // When restoring, the chosen option gets dark text on the
                                    // light-blue gradient plus a right or wrong mark. The others
                                    // get white text on blue, and the key option also gets the key
                                    // mark. Unanswered questions show every option in white on
                                    // blue with the spacer.
                                    if (hasAnswers) {
                                        if (chosenIndex == k) {
                                            optionView.setTextColor(this.getResources().getColor(R.color.colorBlack));
                                            optionView.setBackgroundResource(R.drawable.gradual_lblue);
                                            if (chosenIndex == holder.selectedIndex) {
                                                markDrawable = DrawableLoader.getDrawable(this.activity, R.drawable.ic_right);
                                            }
                                            else {
                                                markDrawable = DrawableLoader.getDrawable(this.activity, R.drawable.ic_wrong);
                                            }
                                            if (markDrawable != null) {
                                                final int offset = this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                                                markDrawable.setBounds(offset, 0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + offset, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                                            }
                                            optionView.setCompoundDrawablePadding(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                                        }
                                        else {
                                            optionView.setTextColor(this.getResources().getColor(R.color.colorWhite));
                                            optionView.setBackgroundResource(R.drawable.gradual_blue);
                                            if (k == holder.selectedIndex) {
                                                markDrawable = DrawableLoader.getDrawable(this.activity, R.drawable.ic_key_answer);
                                                if (markDrawable != null) {
                                                    markDrawable.setBounds(0, 0, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp20), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp20));
                                                }
                                            }
                                            else {
                                                markDrawable = blankDrawable;
                                            }
                                            optionView.setCompoundDrawablePadding(0);
                                        }
                                    }
                                    else {
                                        optionView.setTextColor(this.getResources().getColor(R.color.colorWhite));
                                        optionView.setBackgroundResource(R.drawable.gradual_blue);
                                        optionView.setCompoundDrawablePadding(0);
                                        markDrawable = blankDrawable;
                                    }
                                    optionView.setCompoundDrawables(markDrawable, null, blankDrawable, null);
                                }
                                if (j < hints.length) {
                                    final String hint = hints[j];
                                    // Hints of 3 characters or fewer are dropped. The hint view
                                    // goes into questionsLayout after the container, not inside
                                    // it, so it is not counted as a question.
                                    if (hint.length() > 3) {
                                        final TextView hintView = new TextView(this.activity);
                                        // A hint is shown at once for an already answered
                                        // question; otherwise it stays gone until updateAnswerState
                                        // reveals it.
                                        if (hasAnswers) {
                                            hintView.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            hintView.setVisibility(View.GONE);
                                        }
                                        final LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
                                        hintParams.setMargins(i, dimensionPixelSize, i, dimensionPixelSize);
                                        hintView.setLayoutParams(hintParams);
                                        hintView.setGravity(8388627);
                                        hintView.setText(Html.fromHtml(hint));
                                        hintView.setPadding(i, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
                                        holder.hintView = hintView;
                                        this.questionsLayout.addView(hintView);
                                    }
                                }
                            }
                        }
                        // A 1dp divider follows every question except the last, with 8dp of margin
                        // above and 12dp below.
                        if (j != questions.length - 1) {
                            final View divider = new View(this.activity);
                            final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, this.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            dividerParams.setMargins(this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp8), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp4), this.getResources().getDimensionPixelSize(R.dimen.App_size_dp12));
                            divider.setLayoutParams(dividerParams);
                            divider.setBackgroundColor(this.getResources().getColor(R.color.colorLightText));
                            this.questionsLayout.addView(divider);
                        }
                    }
                }
                // Returning here skips the fallback navigation below.
                return;
            }
        }
        // Reached only when there is no current question to show: the wrong-answer book returns to
        // id_exerbook and other units return to id_exerstart.
        if (unitInfo._id == -400) {
            this.activity.navController.navigate(R.id.id_exerbook);
        }
        else {
            this.activity.navController.navigate(R.id.id_exerstart);
        }
    }

    @Override
    public final void onServerResponse(final int requestCode, final String key, final JSONArray jsonArray, final String result) {
        // Only the reply for request 132 whose key matches requestTag is handled; replies to other
        // or older requests are ignored.
        if (requestCode != 132) {
            return;
        }
        if (!key.equals(this.requestTag)) {
            return;
        }
        String action;
        if (this.unitInfo._id == -400) {
            action = "移出";
        }
        else {
            action = "添加";
        }
        String message;
        // Only the exact result "OK" counts as success; any other result gets the retry message.
        if (result.equals("OK")) {
            message = action.concat("错题本成功。");
        }
        else {
            message = MiscHelper.concatThree("未能正确", action, "错题本，请稍后再试。");
        }
        // The toast uses the hosting activity as its context and wording, so the add or remove
        // matches the button label.
        Toast.makeText(this.activity, message, 0).show();
    }
}
