/*
 * Builds and scores a drag-to-fill matching exercise for the exercise selected in the cached last
 * unit. onViewCreated turns the exercise title into one card per "##"-separated sentence, each
 * with a blank TextView collected in blanks, and turns the "^"-separated answer key into shuffled
 * option chips, each paired with a hidden twin in the drag area. The listener and runnable helpers
 * receive the fragment and read its public fields. checkAnswers matches each blank to the key by
 * position, marks it right or wrong, computes a rating, stores the rating and answers on the
 * ReadProgress, and uploads them for ordinary units. Saved answers are redrawn on rebuild, and a
 * unit id of -400 switches titles, the menu button and fallback navigation to the mistake-book
 * variant.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.WordWrapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;

/**
 * The fragment passes itself to its listener and runnable helpers, and its public fields are the
 * state they share; blanks must stay in sentence order because answers are matched by index.
 */
public class exerType5 extends BaseFragment {
    /**
     * The exercise being shown: title holds the sentences, meaning the answer key, lastIndex the
     * saved rating (negative when never scored) and timestamp the last submitted answers joined by
     * "^".
     */
    public ReadProgress currentExercise;
    public TextView tvTitle;
    public Button btPrev,btNext;
    public ImageView resultIcon;
    public LinearLayout questionsLayout;
    public WordWrapView answerWrap;
    public RelativeLayout dragArea;
    public float dragRatio;
    public int attemptCount,unusedIndex,unusedCount;
    public float scoreWeight;
    /**
     * Answer blanks in the order their sentences appear; the restore step and checkAnswers index
     * it in parallel with the "^"-split answer key.
     */
    public ArrayList blanks;
    /**
     * The reference is fixed at construction from the cached settings, so every later step works
     * on the unit that was current when the fragment was created.
     */
    public final BookInfo.UnitInfo unitInfo;
    /**
     * Compared with the tag in server responses, so only the matching request produces a toast.
     */
    public String requestTag;

    public exerType5() {
        unitInfo = MainApp.cachedSettings.lastUnit;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The page name is assigned here, so it is already set for every later lifecycle callback.
        this.pageName = "ExerType5";
        return inflater.inflate(R.layout.fragment_exertype5, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int StudyingIndex, sizeNow;
        // An id of -400 marks the mistake-book unit: the header reads mistake book instead of
        // synchronized practice, and the same test picks the fallback screen, the menu button and
        // the toast wording.
        if(unitInfo._id==-400) {
            this.activity.setTitleTexts("错题本","匹配题");
        }
        else {
            this.activity.setTitleTexts("同步练习","匹配题");
        }
        StudyingIndex = unitInfo.StudyingIndex;
        // Guards against a stale index or an empty slot: currentExercise is assigned only when the
        // index is in range, and either failure sends the user back to the mistake-book list or
        // the exercise start screen before any view is touched.
        if (StudyingIndex >= unitInfo.m_exerlist.size()
                || (currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if(unitInfo._id==-400) this.activity.navController.navigate(R.id.id_exerbook);
            else this.activity.navController.navigate(R.id.id_exerstart);
            return;
        }
        TextView titleView = this.rootView.findViewById(R.id.tvTitle);
        btPrev = this.rootView.findViewById(R.id.btPre);
        btNext = this.rootView.findViewById(R.id.btNxt);
        final Button btGoBack = rootView.findViewById(R.id.btGoback);
        resultIcon = this.rootView.findViewById(R.id.ivIfdo);
        questionsLayout = this.rootView.findViewById(R.id.llQuestions);
        answerWrap = this.rootView.findViewById(R.id.wwAnswer);
        dragArea = this.rootView.findViewById(R.id.rlDrag);
        // Both helpers get this fragment plus a mode number; posting queues mode 0 on the UI
        // thread behind the setup done in this method, instead of running it now.
        dragArea.post(new LayoutUpdateRunnable(this, 0));
        dragArea.setOnTouchListener(new DragTouchListener(this,1));
        // Reset on every build; checkAnswers adds the 40-point part of the score only when this is
        // above zero.
        attemptCount = 0;

        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType5ClickListener(this,0));
        this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType5ClickListener(this,3));
        sizeNow = unitInfo.m_exerlist.size();
        // Shows the 1-based position over the total, so index 2 of 5 exercises reads 3/5.
        titleView.setText(String.format(Locale.CHINESE, "同步测验（匹配题） %d/%d",
                unitInfo.StudyingIndex + 1, sizeNow));
        btPrev.setText("上一题");
        // The first exercise hides Previous but keeps its space (INVISIBLE), and the last one
        // relabels Next as the finish button.
        if (StudyingIndex == 0) btPrev.setVisibility(View.INVISIBLE);
        else btPrev.setVisibility(View.VISIBLE);
        if (StudyingIndex == (sizeNow - 1)) {
            btNext.setText("结束");
        } else {
            btNext.setText("继续");
        }
        Space spGoBack = this.rootView.findViewById(R.id.spGoback);
        // An m_Exerstate of 0 hides the go-back button and its spacer together, so the remaining
        // buttons close the gap.
        if (unitInfo.m_Exerstate == 0) {
            btGoBack.setVisibility(View.GONE);
            spGoBack.setVisibility(View.GONE);
        } else {
            btGoBack.setVisibility(View.VISIBLE);
            spGoBack.setVisibility(View.VISIBLE);
            btGoBack.setOnClickListener(new ExerType5ClickListener(this,1));
        }
        final TextView tvExerciseInfo = this.rootView.findViewById(R.id.tvExerciseInfo);
        tvExerciseInfo.setText("拖动选项到空格，放错重新拖放。");
        // Recreated on each build, so blanks from an earlier view never mix with the new rows.
        blanks =new ArrayList();

        final String question = currentExercise.title;
        int i;
        final String answer = currentExercise.meaning;
        if (question != null && question.trim().length() > 0) {
            // Each "##"-separated part becomes one card holding a number, the text before the
            // blank, the blank, and the text after it.
            final String[] questions = question.split("##");
            String sTitle;
            for (i = 0; i < questions.length; i++) {
                LinearLayout llQuestion = new LinearLayout(activity);
                llQuestion.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                llQuestion.setLayoutParams(params);
                llQuestion.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                llQuestion.setBackgroundResource(R.drawable.shape_item_view);

                questionsLayout.addView(llQuestion);
                LinearLayout llTitle = new LinearLayout(activity);
                LinearLayout.LayoutParams AdsTitleParams = MiscHelper.createLinearParams(llTitle,
                        LinearLayout.HORIZONTAL,3, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                AdsTitleParams.gravity = Gravity.LEFT;
                llTitle.setLayoutParams(AdsTitleParams);
                llQuestion.addView(llTitle);
                sTitle = questions[i].trim();
                // A "^" inside a sentence is shown as a space and the blank is widened to five
                // underscores; a sentence without "___" gets a blank appended, so every card gets
                // one blank view.
                sTitle = sTitle.replace("^", " ");
                if (sTitle.contains("___")) {
                    sTitle = sTitle.replace("___", "_____");
                } else {
                    sTitle += "  _____";
                }
                // Split the sentence into the text before and after the blank
                String sTitle_r="", sTitle_l="";
                // pos - 1 drops the character before the blank, usually its separating space.
                // Example: "I ___ a book" becomes "I _____ a book", pos is 2, left is "I" and
                // right is " a book"; "apple" becomes "apple  _____", left is "apple " and right
                // is empty. A blank at the start leaves pos at 0 and left empty.
                int pos = sTitle.indexOf("_____");
                if (pos > 0) sTitle_l = sTitle.substring(0, pos - 1);
                pos += 5;
                sTitle_r = sTitle.substring(pos);
                TextView tvIndex = new TextView(activity);
                tvIndex.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                // One tvParams instance is shared by the number, left text, blank and right text
                // views of this row.
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvIndex.setLayoutParams(tvParams);
                tvIndex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvIndex.setText((i + 1) + ". ");
                tvIndex.setTextColor(getResources().getColor(R.color.colorAndroidText));
                llTitle.addView(tvIndex);

                TextView tvQuestion = new TextView(activity);
                tvQuestion.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                tvQuestion.setLayoutParams(tvParams);
                tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvQuestion.setText(sTitle_l);
                tvQuestion.setTextColor(getResources().getColor(R.color.colorAndroidText));
                llTitle.addView(tvQuestion);

                // The blank starts as "_____" and goes into blanks, so its list position equals
                // the sentence number minus one.
                final TextView tvAnswer = new TextView(activity);
                tvAnswer.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                tvAnswer.setLayoutParams(tvParams);
                tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tvAnswer.setText("_____");
                tvAnswer.setTextColor(getResources().getColor(R.color.colorBlack));
                tvAnswer.setBackgroundResource(R.drawable.shape_wordquestion);
                llTitle.addView(tvAnswer);
                blanks.add(tvAnswer);
                // A view is made only for a non-empty remainder, so a blank that ends the sentence
                // gets nothing after it.
                if (sTitle_r.length() > 0) {
                    final TextView tvQuestion_r = new TextView(activity);
                    tvQuestion_r.setPadding(0,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            0,
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    tvQuestion_r.setLayoutParams(tvParams);
                    tvQuestion_r.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvQuestion_r.setText(sTitle_r);
                    tvQuestion_r.setTextColor(getResources().getColor(R.color.colorAndroidText));
                    llTitle.addView(tvQuestion_r);
                }
            }
            if (answer != null && answer.trim().length() > 0) {
                // Arrays.asList gives a fixed-size list backed by the array, which shuffle
                // reorders in place; only the display order is shuffled, while the key used for
                // checking is split again from meaning in its original order.
                List optList = Arrays.asList(answer.split("\\^"));
                Collections.shuffle(optList);
                int optCount = optList.size();
                for (i = 0; i < optCount; i++) {
                    String option = ((String) optList.get(i)).trim();
                    // Visible option in the answer area, paired with a hidden copy used for dragging
                    final TextView tvClickText = new TextView(activity);
                    tvClickText.setGravity(Gravity.CENTER);
                    tvClickText.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    // One LayoutParams instance serves both the visible chip and its hidden twin.
                    ViewGroup.LayoutParams clickParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvClickText.setLayoutParams(clickParams);
                    tvClickText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvClickText.setText(option);
                    tvClickText.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvClickText.setBackgroundResource(R.drawable.shape_clicktext);
                    answerWrap.addView(tvClickText);
                    final TextView tvDragText = new TextView(activity);
                    tvDragText.setGravity(Gravity.CENTER);
                    tvDragText.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                    tvDragText.setLayoutParams(clickParams);
                    tvDragText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tvDragText.setText(option);
                    tvDragText.setTextColor(getResources().getColor(R.color.colorWhite));
                    tvDragText.setBackgroundResource(R.drawable.shape_clicktext);
                    tvDragText.setVisibility(View.INVISIBLE);
                    dragArea.addView(tvDragText);
                    // The chip and its twin point at each other through their tags, so a handler
                    // that starts from either one can reach the other.
                    tvClickText.setTag(tvDragText);
                    tvDragText.setTag(tvClickText);
                }
                // lastIndex doubles as the saved rating: a negative value means never scored and
                // shows icon level 2, a rating of 3 or more shows level 1, and a lower rating
                // shows level 0.
                int lastScore = currentExercise.lastIndex;
                if (lastScore >= 0) {
                    if (lastScore>= 3)
                        resultIcon.setImageLevel(1);
                    else
                        resultIcon.setImageLevel(0);
                    // Restore the previously submitted answers
                    String anwsers = currentExercise.timestamp;
                    if (anwsers != null && anwsers.trim().length() > 0) {
                        // Saved answers line up with the key by position: blank i shows the i-th
                        // saved value and is marked right or wrong against the i-th key entry.
                        String[] oldAnwsers= answer.split("\\^");
                        String[] newAnwsers= anwsers.split("\\^");
                        for (i = 0; i < oldAnwsers.length; i++) {
                            String oneAnw= oldAnwsers[i].trim();
                            final TextView tvAnswer_view=(TextView)blanks.get(i);
                            anwsers=newAnwsers[i].trim();
                            tvAnswer_view.setText(anwsers);
                            if(anwsers.trim().equals(oneAnw)) {
                                tvAnswer_view.setBackgroundResource(R.drawable.shape_wordquestionright);
                            }
                            else {
                                tvAnswer_view.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                                // The label goes on the question card, which is the blank's
                                // grandparent, and is stored as the card's tag so checkAnswers
                                // reuses it instead of adding a second one.
                                LinearLayout tvAnswer_ll= (LinearLayout)((LinearLayout)tvAnswer_view.getParent()).getParent();
                                final TextView answerTitle = new TextView(activity);
                                ViewGroup.MarginLayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                tvParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                                answerTitle.setGravity(Gravity.START);
                                answerTitle.setLayoutParams(tvParams);
                                answerTitle.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                                answerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                answerTitle.setText("答案："+oneAnw);
                                answerTitle.setTextColor(getResources().getColor(R.color.colorAndroidText));
                                answerTitle.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                                tvAnswer_ll.addView(answerTitle);
                                tvAnswer_ll.setTag(answerTitle);
                            }
                        }
                    }
                }
                else {
                    resultIcon.setImageLevel(2);
                }
            }
        }
        // i now holds pageIndex, which the menu button's listener receives together with mode 9.
        i = currentExercise.pageIndex;
        Button btMenu= this.rootView.findViewById(R.id.btAddexercise);
        Drawable drawable0;
        // In mistake-book mode the button removes the exercise from the book; otherwise it adds
        // it.
        if(unitInfo._id==-400) {
            btMenu.setText("移出错题本");
            drawable0 = getResources().getDrawable(R.drawable.ic_remove_word);
        }
        else {
            btMenu.setText("加入错题本");
            drawable0 = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // Compound drawables need bounds before they are drawn; the 24dp square sets the icon size
        // above the button text.
        drawable0.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btMenu.setCompoundDrawables(null,drawable0,null,null);

        btMenu.setOnClickListener(new ClickListener(this,i,9));
        ExerType5ClickListener ExerType5ClickListener=new ExerType5ClickListener(this,2);
        // Previous and Next share one listener instance in mode 2.
        btPrev.setOnClickListener(ExerType5ClickListener);
        btNext.setOnClickListener(ExerType5ClickListener);
        final Button btOK = this.rootView.findViewById(R.id.btOK);
        // The OK button is driven by a touch listener in mode 0, not a click listener.
        btOK.setOnTouchListener(new DragTouchListener(this,0));
        // Mode 1 is queued on questionsLayout, behind the pending layout of the rows just added.
        questionsLayout.post(new LayoutUpdateRunnable(this, 1));
    }

    // Opens the fragment matching the type of the exercise at the given index
    public static void navigateToExercise(exerType5 fragment, int index) {
        // bookId is used here as the exercise type: 11 and 13 share one screen, and any value
        // without a case, such as 10 or 12, leaves navigation unchanged.
        switch(fragment.unitInfo.m_exerlist.get(index).bookId) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                break;
            default:
                return;
        }
    }

    @Override
    public final void onServerResponse(int requestCode, final String s, final JSONArray jSONArray, final String s2) {
        // Only response code 132 carrying the tag stored in requestTag is handled. An s2 of "OK"
        // gives a success toast and anything else a retry message, both worded for remove or add
        // according to the unit mode.
        if (requestCode == 132 && s.equals(this.requestTag)) {
            String tmpString;
            if(unitInfo._id==-400) {
                tmpString="移出";
            }
            else{
                tmpString="添加";
            }
            if(s2.equals("OK")) {
                tmpString=tmpString+"错题本成功。";
            }
            else{
                tmpString=MiscHelper.concatThree("未能正确",tmpString,"错题本，请稍后再试。");
            }
            Toast.makeText(this.activity, tmpString, Toast.LENGTH_SHORT).show();
        }
    }

    // Shrinks the text of all children until their total width fits the layout
    public static void shrinkTextToFit(final LinearLayout linearLayout) {
        // Every child must be a TextView whose layout params are margin params, since each is cast
        // without a check.
        final int childCount = linearLayout.getChildCount();
        float n = 0.0f;

        for (int i = 0; i < childCount; ++i) {
            final TextView textView = (TextView) linearLayout.getChildAt(i);
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            n = n + textView.getPaint().measureText(textView.getText().toString())
                    + textView.getPaddingLeft()
                    + textView.getPaddingRight()
                    + marginLayoutParams.leftMargin
                    + marginLayoutParams.rightMargin;
        }

        // The available width is the layout width minus its padding; before the layout is measured
        // this is 0 or less, the loop condition fails and nothing shrinks.
        final float n2 = linearLayout.getWidth() - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();

        float n3 = n;
        // Each pass lowers every child's text by 2 pixels (unit 0 is pixels) and re-measures.
        // Example: children totalling 420px in 360px of room shrink pass by pass until the sum
        // drops to 360 or below.
        while (n3 > 1.0f && n2 > 1.0f && n3 > n2) {
            n3 = 0.0f;
            for (int j = 0; j < childCount; ++j) {
                final TextView textView2 = (TextView) linearLayout.getChildAt(j);
                textView2.setTextSize(0, textView2.getTextSize() - 2.0f);
                final ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) textView2.getLayoutParams();
                n3 = n3 + textView2.getPaint().measureText(textView2.getText().toString())
                        + textView2.getPaddingLeft()
                        + textView2.getPaddingRight()
                        + marginLayoutParams2.leftMargin
                        + marginLayoutParams2.rightMargin;
            }
        }
    }

    /**
     * Grades the blanks against the "^"-separated key, saves the result on currentExercise and
     * uploads it for ordinary units. Nothing happens when meaning is null or blank, and completed
     * is then left as it was.
     */
    public static void checkAnswers(exerType5 fragment) {
        final String answer = fragment.currentExercise.meaning;
        if(answer!=null && answer.trim().length()>0) {
            final StringBuilder sbAnswers=new StringBuilder();
            int i, j;
            final String[] oldAnwsers = answer.split("\\^");
            j = oldAnwsers.length;
            String anwsers, oneAnw;
            TextView tvAnswer_view;
            int rightCount = 0;
            for (i = 0; i < j; i++) {
                oneAnw = oldAnwsers[i].trim();
                // Blank i is compared with key entry i, so blanks must hold at least as many
                // entries as the key.
                tvAnswer_view = (TextView) fragment.blanks.get(i);
                anwsers = tvAnswer_view.getText().toString().trim();
                // Every answer, right or wrong, is appended with a trailing "^", so the saved
                // string splits back in the same order on restore.
                sbAnswers.append(anwsers);
                sbAnswers.append("^");
                if (anwsers.trim().equals(oneAnw)) {
                    rightCount++;
                    tvAnswer_view.setBackgroundResource(R.drawable.shape_wordquestionright);
                } else {
                    tvAnswer_view.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                    LinearLayout tvAnswer_ll = (LinearLayout) ((LinearLayout) tvAnswer_view.getParent()).getParent();
                    // A label already attached by the restore step or an earlier check is reused,
                    // so only the first wrong check adds one.
                    TextView answerTitle = (TextView) tvAnswer_ll.getTag();
                    if (answerTitle == null) {
                        answerTitle = new TextView(fragment.activity);
                        ViewGroup.MarginLayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tvParams.setMargins(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                        answerTitle.setGravity(Gravity.START);
                        answerTitle.setLayoutParams(tvParams);
                        answerTitle.setPadding(fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                fragment.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        answerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        answerTitle.setText("答案：" + oneAnw);
                        answerTitle.setTextColor(fragment.getResources().getColor(R.color.colorAndroidText));
                        answerTitle.setBackgroundColor(fragment.getResources().getColor(R.color.colorLightText));
                        tvAnswer_ll.addView(answerTitle);
                        tvAnswer_ll.setTag(answerTitle);
                    }
                }
            }
            // Drops the final "^": "cat^dog^" becomes "cat^dog".
            anwsers = sbAnswers.substring(0, sbAnswers.length()-1);
            // 60 points for the share of right answers, plus 40 scaled by attemptCount when it is set
            double tmp=60.0*(double)rightCount/(double)j;
            // Example: 3 of 4 right gives 45; with attemptCount 5 the extra part is 40*3/5 = 24,
            // for a total of 69. With attemptCount 0 the score tops out at 60.
            if(fragment.attemptCount>0) tmp+=(40.0*(double)rightCount/(double)fragment.attemptCount);
            // The rating level from AppHelper is what gets stored; a level of 3 or higher shows
            // icon level 1, as in the restore step.
            i=AppHelper.getRatingLevel(tmp);
            if(i>=3) {
                fragment.resultIcon.setImageLevel(1);
            }
            else{
                fragment.resultIcon.setImageLevel(0);
            }
            // Stored in the same fields that onViewCreated reads back, so a rebuild redraws these
            // answers and this icon.
            fragment.currentExercise.lastIndex=i;
            fragment.currentExercise.timestamp=anwsers;
            // Only positive unit ids are marked updated and sent, so the mistake book (-400) keeps
            // its result only on currentExercise.
            if (fragment.unitInfo._id > 0) {
                fragment.unitInfo.dataupdated=true;
                final String arg2 = String.valueOf(fragment.currentExercise.unitId);
                final String arg3 = String.valueOf(fragment.currentExercise.pageIndex);
                final String arg4 = String.valueOf(fragment.currentExercise.lastIndex);
                final NetworkTask task = new NetworkTask(fragment.activity);
                // Sends the unit id, page index and rating as strings together with the joined
                // answers; the leading 130 and "0" are passed through as given.
                task.submitExercise(String.valueOf(130), arg2, arg3, arg4, "0", fragment.currentExercise.timestamp);
            }
            // Marked completed whether or not any answer was right.
            fragment.currentExercise.completed=true;
        }
    }
}
