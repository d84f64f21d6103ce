/*
 * Runs the picture-matching exercise screen: the student drags shuffled word options under a grid
 * of images, and the answers are graded, shown and reported. onViewCreated reads the current entry
 * of the unit's exercise list. It builds one image with an answer slot per line of the entry's
 * title, and two copies of each option from its '^'-separated meaning. If a graded answer is
 * already stored, it restores it. checkAnswers compares the slots with the meaning, in its
 * original order, and writes the rating and the joined answer back into the same ReadProgress
 * entry. onViewCreated reads those fields back when the question is shown again.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class exerType6 extends BaseFragment {
    /**
     * Captured once, when the fragment is constructed, from the cached settings. Later changes to
     * lastUnit do not reach an existing fragment, while StudyingIndex and the exercise list are
     * read through this shared object.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * Set in onViewCreated from m_exerlist at StudyingIndex. It carries both the question (title,
     * meaning) and the stored result (lastIndex, timestamp) that checkAnswers writes.
     */
    public ReadProgress currentQuestion;

    public RelativeLayout dragLayout;
    public Button prevButton;
    public Button nextButton;
    public TextView draggedView;
    public ImageView resultImage;
    public LinearLayout questionLayout;
    public WordWrapView answerLayout;

    public String requestTag;
    public int starCount;
    /**
     * Reset to 0 on each view creation. checkAnswers divides a bonus by it when it is positive.
     */
    public int attemptCount;
    /**
     * One blank slot per image, in image order. checkAnswers pairs slot i with the i-th '^' part
     * of the meaning.
     */
    public ArrayList<TextView> answerViews;
    public int screenWidth;
    /**
     * Starting size, in pixels, for shrinkTextToFit's shrinking loop.
     */
    public float baseTextSize;
    public float itemSpacing;
    public float cardScale;

    // 按练习类型跳转到对应的题型页面
    public static void navigateToExercise(exerType6 fragment, int index) {
        // Picks the destination from the bookId of the list entry at index. Types 11 and 13 share
        // one screen, and any other value (for example 10, 12 or above 16) leaves the current
        // screen unchanged.
        switch (fragment.unitInfo.m_exerlist.get(index).bookId) {
            case 1:
                fragment.activity.navController.navigate(R.id.id_exertype1);
                return;
            case 2:
                fragment.activity.navController.navigate(R.id.id_exertype2);
                return;
            case 3:
                fragment.activity.navController.navigate(R.id.id_exertype3);
                return;
            case 4:
                fragment.activity.navController.navigate(R.id.id_exertype4);
                return;
            case 5:
                fragment.activity.navController.navigate(R.id.id_exertype5);
                return;
            case 6:
                fragment.activity.navController.navigate(R.id.id_exertype6);
                return;
            case 7:
                fragment.activity.navController.navigate(R.id.id_exertype7);
                return;
            case 8:
                fragment.activity.navController.navigate(R.id.id_exertype8);
                return;
            case 9:
                fragment.activity.navController.navigate(R.id.id_exertype9);
                return;
            case 11:
            case 13:
                fragment.activity.navController.navigate(R.id.id_exertype11);
                return;
            case 14:
                fragment.activity.navController.navigate(R.id.id_exertype14);
                return;
            case 15:
                fragment.activity.navController.navigate(R.id.id_exertype15);
                return;
            case 16:
                fragment.activity.navController.navigate(R.id.id_exertype16);
                return;
            default:
                return;
        }
    }

    // 判分：标记对错、计算得分并保存作答结果
    public static void checkAnswers(exerType6 type) {
        // Nothing is graded or saved when the meaning is null or blank, so completed stays
        // unchanged in that case.
        String answer = type.currentQuestion.meaning;
        if (answer != null && answer.trim().length() > 0) {
            // The meaning holds the correct words in slot order, separated by '^'. For example,
            // "cat^dog^fish" gives count 3, and the slots are checked in that order.
            String[] answerArray = answer.split("\\^");
            int count = answerArray.length;
            StringBuilder yourAnswer = new StringBuilder();
            int rightCount = 0;
            for (int i = 0; i < count; i++) {
                String answerStr = answerArray[i].trim();
                TextView txView = (TextView) type.answerViews.get(i);
                // An empty slot still shows its "_____" placeholder, so it is compared, and
                // stored, as that text.
                String yourStr = txView.getText().toString().trim();
                yourAnswer.append(yourStr);
                yourAnswer.append("^");
                if (yourStr.trim().equals(answerStr)) {
                    rightCount++;
                    txView.setBackgroundResource(R.drawable.shape_wordquestionright);
                } else {
                    txView.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                    LinearLayout parent = (LinearLayout) txView.getParent();
                    // The parent's tag records that a correct-answer label was already added below
                    // this slot. Without it, grading twice would stack duplicate labels. The
                    // restore path in onViewCreated sets the same tag.
                    if (parent.getTag() == null) {
                        // 添加正确答案
                        TextView tv = new TextView(type.activity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, type.getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
                        tv.setLayoutParams(lp);
                        tv.setGravity(Gravity.CENTER);
                        tv.setPadding(type.getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                type.getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                type.getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                type.getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        tv.setText(answerStr);
                        tv.setTextColor(type.getResources().getColor(R.color.colorAndroidText));
                        tv.setBackgroundColor(type.getResources().getColor(R.color.colorLightText));
                        parent.addView(tv);
                        parent.setTag(tv);
                    }
                }
            }
            // Drops the trailing '^' left by the loop. For example, slots "cat" and "_____" give
            // "cat^_____". The meaning is non-blank here, so at least one part was appended and
            // the substring cannot go negative.
            String userAnswer = yourAnswer.substring(0, yourAnswer.length() - 1);
            double right = rightCount;
            // The base score is 60 points spread over the slots. When attempts are positive, 40 ×
            // right / attempts is added. Worked example: 3 of 4 right with attemptCount 2 gives 45
            // + 60 = 105. With attemptCount 0, only 45 is passed to getRatingLevel.
            double percent = 60.0 * right / count;
            int attempts = type.attemptCount;
            int level = AppHelper.getRatingLevel(attempts > 0 ? percent + right * 40.0 / attempts : percent);
            // A rating of 3 or more shows image level 1, and anything lower shows level 0.
            // onViewCreated uses the same threshold when it restores a stored result.
            if (level >= 3) {
                type.resultImage.setImageLevel(1);
            } else {
                type.resultImage.setImageLevel(0);
            }
            ReadProgress question = type.currentQuestion;
            // lastIndex holds the rating and timestamp holds the joined answer. A non-negative
            // lastIndex is what onViewCreated later treats as "already graded".
            question.lastIndex = level;
            question.timestamp = userAnswer;
            BookInfo.UnitInfo info = type.unitInfo;
            // Only units with a positive _id are marked updated and submitted. Negative ids, such
            // as the -400 used for the 错题本 mode, are graded locally only.
            if (info._id > 0) {
                info.dataupdated = true;
                String itemIdStr = String.valueOf(question.unitId);
                String indexStr = String.valueOf(type.currentQuestion.pageIndex);
                String scoreStr = String.valueOf(type.currentQuestion.lastIndex);
                new NetworkTask(type.activity)
                        .submitExercise(String.valueOf(130), itemIdStr, indexStr, scoreStr, "0", type.currentQuestion.timestamp);
            }
            type.currentQuestion.completed = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageName is set before inflation, so the base class sees this screen's name.
        pageName = "ExerType6";
        return inflater.inflate(R.layout.fragment_exertype6, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // _id -400 switches the titles, the exit destination and the mistake-book button text
        // between the 错题本 mode and normal practice.
        if (unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "图片匹配题");
        } else {
            activity.setTitleTexts("同步练习", "图片匹配题");
        }
        // Leaves the exercise when StudyingIndex has run past the list or the entry is null. The
        // assignment inside the condition also sets currentQuestion for the rest of the method.
        // The early return happens before any view field is bound.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size()
                || (currentQuestion = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            // 退出本练习
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        TextView tv;
        Button btErbe;
        tv = (TextView) rootView.findViewById(R.id.tvTitle);
        prevButton = (Button) rootView.findViewById(R.id.btPre);
        nextButton = (Button) rootView.findViewById(R.id.btNxt);
        btErbe = (Button) rootView.findViewById(R.id.btGoback);
        resultImage = (ImageView) rootView.findViewById(R.id.ivIfdo);
        answerLayout = (WordWrapView) rootView.findViewById(R.id.wwAnswer);

        attemptCount = 0;

        dragLayout = (RelativeLayout) rootView.findViewById(R.id.rlDrag);
        // The layout runnable is queued to run later on the UI thread, while the touch listener
        // takes effect at once for drags inside this layer.
        dragLayout.post(new ExerLayoutRunnable(this, 0));
        dragLayout.setOnTouchListener(new ExerciseDragTouchListener(this, 1));

        // Image file names come from the question title and are resolved against this per-book
        // folder.
        final String imgPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/img/";

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseClickHandler(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseClickHandler(this, 3));

        int cntExercise = unitInfo.m_exerlist.size();
        tv.setText(String.format(Locale.CHINESE, "同步测验（图片匹配题） %d/%d", unitInfo.StudyingIndex + 1, cntExercise));

        prevButton.setText("上一题");
        // The previous button is hidden on the first question, and the next button reads 结束 on the
        // last one, so the index never steps outside the list through these buttons.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == cntExercise - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }
        Space spGobakc = (Space) rootView.findViewById(R.id.spGoback);
        // When m_Exerstate is 0, both the go-back button and its spacer are removed, and the
        // button gets no listener.
        if (unitInfo.m_Exerstate == 0) {
            btErbe.setVisibility(View.GONE);
            spGobakc.setVisibility(View.GONE);
        } else {
            btErbe.setVisibility(View.VISIBLE);
            spGobakc.setVisibility(View.VISIBLE);
            btErbe.setOnClickListener(new ExerciseClickHandler(this, 1));
        }
        TextView tvTemp = (TextView) rootView.findViewById(R.id.tvExerciseInfo);
        String expTemp = "    " + "请将选项拖拽到正确图片的下方空格处，放错可重新拖放，确认之后不能修改。";
        tvTemp.setText(expTemp);

        answerViews = new ArrayList<TextView>(); // 存放答案的TextView数组
        questionLayout = rootView.findViewById(R.id.llQuestions);
        if (currentQuestion.title != null && currentQuestion.title.trim().length() > 0) {
            // Each CRLF-separated line of the title is one image file name, and each image gets
            // one answer slot below it.
            String[] imgs = (currentQuestion.title).split("\r\n");
            int count = imgs.length;
            int imgW, imgH, imgC;
            // Up to 4 images use two fixed-size columns. More images use three columns. In that
            // case the width is the value of MainApp.counter minus two 16dp margins, divided by 3,
            // minus two 8dp side margins, and the height is two thirds of that width.
            if (count <= 4) {
                imgC = 2;
                imgW = getResources().getDimensionPixelSize(R.dimen.App_size_dp128);
                imgH = getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
            } else {
                imgC = 3;
                imgW = (MainApp.counter - getResources().getDimensionPixelSize(R.dimen.App_size_dp16) * 2) / imgC - getResources().getDimensionPixelSize(R.dimen.App_size_dp8) * 2;
                imgH = imgW * 2 / 3;
            }

            LinearLayout llInner = null;
            LinearLayout.LayoutParams lp;
            for (int i = 0; i < count; i++) {
                // A new horizontal row starts at every multiple of imgC. For example, 5 images
                // with imgC 3 give rows of 3 and 2, because rows start at i = 0 and 3.
                if (i % imgC == 0) {
                    llInner = new LinearLayout(activity);
                    lp = MiscHelper.createLinearParams(llInner, LinearLayout.HORIZONTAL,
                            Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    llInner.setLayoutParams(lp);
                    questionLayout.addView(llInner);
                }

                LinearLayout llInner2 = new LinearLayout(activity);
                llInner2.setOrientation(LinearLayout.VERTICAL);
                llInner2.setGravity(Gravity.CENTER);
                // Zero width with weight 1 splits each row evenly among its cells. A short last
                // row therefore centres wider cells.
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                lp.gravity = Gravity.CENTER;
                llInner2.setLayoutParams(lp);
                llInner.addView(llInner2);

                ImageView iv = new ImageView(activity);
                lp = new LinearLayout.LayoutParams(imgW, imgH);
                lp.gravity = Gravity.CENTER;
                lp.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp8),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                iv.setLayoutParams(lp);
                iv.setBackgroundResource(R.drawable.gradual_bluefull);
                File imgFile = new File(imgPath + imgs[i]);
                // A missing image file is replaced by a failure icon bitmap sized to the slot, so
                // the grid keeps its shape.
                if (imgFile.exists()) iv.setImageURI(Uri.fromFile(imgFile));
                else
                    iv.setImageBitmap(AppHelper.createIconBitmap(activity, R.drawable.img_load_failure, imgW, imgH, false));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                llInner2.addView(iv);

                TextView tx = new TextView(activity);
                tx.setGravity(Gravity.CENTER);
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tx.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                tx.setLayoutParams(lp);
                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                tx.setText("_____");
                tx.setTextColor(getResources().getColor(R.color.colorBlack));
                tx.setBackgroundResource(R.drawable.shape_wordquestion);
                llInner2.addView(tx);
                answerViews.add(tx);
            }
        }

        // Without a meaning, no options, result state or button listeners are set up. Only the
        // layout runnable and the mistake-book button follow.
        if (currentQuestion.meaning != null && currentQuestion.meaning.trim().length() > 0) {
            ViewGroup.LayoutParams lp2;
            String[] opt = (currentQuestion.meaning).split("\\^");
            // Arrays.asList is backed by the split array, so shuffle reorders the options in
            // place. currentQuestion.meaning is not changed, and grading still uses its original
            // order.
            List<String> dragItems = Arrays.asList(opt);
            Collections.shuffle(dragItems);

            int count2 = dragItems.size();
            for (int i = 0; i < count2; i++) {
                // The options come in shuffled order, so they don't reveal which image each
                // belongs to.
                String str = dragItems.get(i).trim();

                tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                tv.setText(str);
                tv.setTextColor(getResources().getColor(R.color.colorWhite));
                tv.setBackgroundResource(R.drawable.shape_clicktext);
                answerLayout.addView(tv);
                TextView tvOption = tv;

                // A hidden twin of each option is placed in the drag layer, with the same text and
                // style.
                tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp12),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                tv.setLayoutParams(lp2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                tv.setText(str);
                tv.setTextColor(getResources().getColor(R.color.colorWhite));
                tv.setBackgroundResource(R.drawable.shape_clicktext);
                tv.setVisibility(View.INVISIBLE);
                dragLayout.addView(tv);

                // Each visible option and its hidden twin hold each other as tags, so either view
                // can reach its pair.
                tvOption.setTag(tv);
                tv.setTag(tvOption);
            }

            String[] answerArray;
            int count4;
            // A non-negative lastIndex means checkAnswers has graded this question before. The
            // stored rating picks the result image, and a negative value shows level 2 instead.
            if (currentQuestion.lastIndex >= 0) {
                if (currentQuestion.lastIndex >= 3) {
                    resultImage.setImageLevel(1);
                } else {
                    resultImage.setImageLevel(0);
                }
                if (currentQuestion.timestamp != null && currentQuestion.timestamp.trim().length() > 0) {
                    answerArray = currentQuestion.meaning.split("\\^");
                    String yourAnswer = currentQuestion.timestamp;
                    count4 = answerArray.length;
                    // The stored answer is split the same way checkAnswers joined it. Index i
                    // therefore lines up with slot i and with the i-th correct word.
                    String[] wordIt = yourAnswer.split("\\^");
                    for (int i = 0; i < count4; i++) {
                        String answerStr = answerArray[i].trim();

                        TextView txView = (TextView) answerViews.get(i);
                        String yourStr = wordIt[i].trim();
                        txView.setText(yourStr);
                        if (yourStr.equals(answerStr)) {
                            txView.setBackgroundResource(R.drawable.shape_wordquestionright);
                        } else {
                            txView.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                            // 添加正确答案
                            tv = new TextView(activity);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
                            tv.setLayoutParams(lp);
                            tv.setGravity(Gravity.CENTER);
                            tv.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                            tv.setText(answerStr);
                            tv.setTextColor(getResources().getColor(R.color.colorAndroidText));
                            tv.setBackgroundColor(getResources().getColor(R.color.colorLightText));
                            ((LinearLayout) txView.getParent()).addView(tv);
                            ((LinearLayout) txView.getParent()).setTag(tv);
                        }
                    }
                }
            } else {
                resultImage.setImageLevel(2);
            }
            View.OnClickListener listener = new ExerciseClickHandler(this, 2);
            prevButton.setOnClickListener(listener);
            nextButton.setOnClickListener(listener);
            ((Button) rootView.findViewById(R.id.btOK)).setOnTouchListener(new ExerciseDragTouchListener(this, 0));
        }
        // Queued after the image rows and slots have been added, so it runs only once they are in
        // the view hierarchy.
        questionLayout.post(new ExerLayoutRunnable(this, 1));

        // 错题本处理
        int nExerID = currentQuestion.pageIndex;
        final Button btnError = (Button) rootView.findViewById(R.id.btAddexercise);
        Drawable drIcon;
        if (unitInfo._id == -400) {
            btnError.setText("移出错题本");
            drIcon = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btnError.setText("加入错题本");
            drIcon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        int IconSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        // setCompoundDrawables uses the bounds as given, so the icon needs explicit bounds, here a
        // 24dp square, to be drawn at that size.
        drIcon.setBounds(0, 0, IconSize, IconSize);
        btnError.setCompoundDrawables(null, drIcon, null, null);
        btnError.setOnClickListener(new ClickListener(this, nExerID, 10));
    }

    public final void shrinkTextToFit(TextView textview){
        // The text view must sit directly in a LinearLayout, because of the cast.
        LinearLayout parentview = (LinearLayout)textview.getParent();
        // 父布局宽度 - 内边距 = 可用宽度
        float availableWidth =  parentview.getWidth() - parentview.getPaddingLeft()- parentview.getPaddingRight() - textview.getPaddingLeft() -textview.getPaddingRight();
        // 取原始字体大小
        float fontSize = baseTextSize;
        // Each pass applies the current size and then lowers the next candidate by 2 px. The width
        // check measures the size just applied. For example, with a baseTextSize of 40 the sizes
        // tried are 40, 38, 36, and so on. The loop stops at the first size at which the text
        // fits, or when the next candidate would be 2 px or less.
        do {
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
            fontSize -=2.0f;
        } // 直到文本宽度小于可用宽度，或字体已经太小
        while (fontSize > 2.0f && textview.getPaint().measureText(textview.getText().toString()) > availableWidth);
    }

    @Override
    public final void onServerResponse(int action, String itemID, JSONArray jsonItem, String result) {
        // Only responses with action 132 and an item id equal to requestTag produce a toast. Other
        // responses are ignored here.
        if (action == 132) {
            if (itemID.equals(requestTag)) {
                String actText = "添加";
                if (unitInfo._id == -400) {  actText ="移出";  }
                String fixResult;
                // The server's "OK" result gives the success message. Any other result gives the
                // retry message, worded for adding or removing by the same -400 check.
                if (result.equals("OK")) {
                    fixResult =actText+ "错题本成功。";
                } else {
                    fixResult = "未能正确"+actText+ "错题本，请稍后再试。";
                }
                Toast.makeText(activity, fixResult, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
