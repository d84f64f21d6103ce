/*
 * Runs one sentence-ordering exercise from the current unit's exercise list. The sentence in the
 * exercise's meaning field is split on '^' into words. Each word gets a blank slot in questionView
 * and a shuffled chip in answerView, and each chip is paired with a hidden twin in dragLayout that
 * the touch listeners move. checkAnswer grades the filled slots and writes the rating and the
 * joined answer back onto the shared ReadProgress, submitting them when the unit id is positive.
 * onViewCreated must run before checkAnswer, because it sets currentExercise, tipsView and the
 * slot views that grading reads, while onServerResponse reports the mistake-book request matched
 * by requestTag.
 */
package com.cysaren.xxword.columns.exercise;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.WordWrapView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.model.ReadProgress;
import org.json.JSONArray;
import app.focus.AppHelper;
import app.deferred.DeferredAction;

public class exerType3 extends BaseFragment {
    /**
     * Number of drag attempts, reset to 0 on each view creation. checkAnswer divides the correct
     * count by it for 40 of the 100 points, and skips that part while it is 0.
     */
    public int attempts;
    public int answered,exerciseId;
    public float score,progress;
    /**
     * Holds the invisible draggable twins of the answer chips and receives the drag touches.
     */
    public RelativeLayout dragLayout;
    /**
     * Blank slots, one per word in sentence order; checkAnswer grades child i against word i.
     */
    public WordWrapView questionView;
    /**
     * Shuffled word chips; each chip's tag is its twin in dragLayout, and the twin's tag is the
     * chip.
     */
    public WordWrapView answerView;
    // 当前单元信息
    public final BookInfo.UnitInfo unitInfo=MainApp.cachedSettings.lastUnit;
    // 当前学习的焦点题目
    public ReadProgress currentExercise;
    /**
     * Created in onViewCreated and stopped and released in onDestroyView.
     */
    public MediaPlayer player;
    public TextView titleView,tipsView;
    public Button prevButton,nextButton;
    public ImageView resultIcon;
    /**
     * Created only when the exercise has a sentence, and cancelled in onDestroyView.
     */
    public DispatchTimer timer;
    /**
     * Tag of the pending mistake-book request; onServerResponse ignores any response whose CallTag
     * differs.
     */
    public String requestTag;
    /**
     * Grades the slots against the '^'-separated sentence and records the result on
     * currentExercise. It relies on slot i being child i of questionView, which holds because
     * onViewCreated adds one slot per word in order. It does nothing when the sentence is null or
     * blank.
     */
    public static void checkAnswer(exerType3 caller)
    {
        int index;
        TextView view;
        String q = caller.currentExercise.meaning;
        if (q != null && q.trim().length() > 0) {
            String[] word1 = q.split("\\^");
            int r = word1.length;
            int right = 0;
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < r; i++) {
                String word = word1[i].trim();
                view = ((TextView)caller.questionView.getChildAt(i));
                String t=view.getText().toString();
                answer.append(t);
                answer.append("^");
                // Compares the trimmed slot text with the full word, so any trailing punctuation
                // is part of the comparison.
                if (t.trim().equals(word)) {
                    right++;
                    view.setBackgroundResource(R.drawable.shape_wordquestionright);

                } else {
                    view.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                }
            }
            // Drops the '^' appended after the last slot; r is at least 1 here because the
            // sentence is not blank.
            String ansstr=answer.substring(0,answer.length()-1);
            // 正确率占60分，正确数与拖放次数之比占40分
            double total = 60.0D * (double)right / (double)r;
            if (caller.attempts > 0) {
                total += 40.0 * (double)right / (double)caller.attempts;
            }
            index = AppHelper.getRatingLevel(total);
            // A rating level of 3 or more shows icon level 1 and anything lower shows level 0;
            // level 2 is set only for an ungraded exercise in onViewCreated.
            if (index >= 3) {
                caller.resultIcon.setImageLevel(1);
            }else {
                caller.resultIcon.setImageLevel(0);
            }

            caller.currentExercise.lastIndex = index;
            // The timestamp field carries the '^'-joined answers so onViewCreated can restore the
            // slots on a later visit.
            caller.currentExercise.timestamp=ansstr;
            String tip = "正确答案：" + q.replace("^", " ");
            caller.tipsView.setText(tip);
            // Only a unit with a positive id is marked as changed and submitted; the -400
            // mistake-book unit is graded locally only.
            if(caller.unitInfo._id>0)
            {
                caller.unitInfo.dataupdated=true;
                new NetworkTask(caller.activity).submitExercise(String.valueOf(130),
                        String.valueOf(caller.currentExercise.unitId), String.valueOf(caller.currentExercise.pageIndex),
                        String.valueOf(caller.currentExercise.lastIndex),"0",
                        caller.currentExercise.timestamp);
            }
            // Set after the rating and answer are stored, whether or not a submission was sent.
            caller.currentExercise.completed=true;
        }
    }
    /**
     * Opens the fragment matching the type stored in bookId of the exercise at targetIndex, which
     * must be a valid index into m_exerlist. Types 11 and 13 share one destination, and a type
     * with no case leaves the current screen unchanged.
     */
    public static void navigateByType(exerType3 caller, int targetIndex)
    {
        int type = caller.unitInfo.m_exerlist.get(targetIndex).bookId;
        switch (type)
        {
            case 1:
                caller.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                caller.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                caller.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                caller.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                caller.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                caller.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                caller.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                caller.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                caller.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                caller.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                caller.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                caller.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                caller.activity.navController.navigate(R.id.id_exertype16);
                break;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating so the base fragment has the page name for this screen.
        pageName = "ExerType3";
        return inflater.inflate(R.layout.fragment_exertype3,container,false);
    }
    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // Stops playback before release; player stays null if onViewCreated returned early.
        if(player!=null)
        {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player=null;
        }
        // 关闭计时器
        if(timer!=null)
            timer.cancel();
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int i;
        super.onViewCreated(view, savedInstanceState);
        // Unit id -400 is the mistake book, as the titles show, so every exit from it goes back to
        // id_exerbook instead of id_exerstart.
        if(unitInfo._id==-400) {
            activity.setTitleTexts("错题本","排序题");
        }
        else
            activity.setTitleTexts("同步练习","排序题");
        // An out-of-range StudyingIndex leaves the fragment before any view is wired, so the view
        // fields stay null for this instance.
        if(unitInfo.StudyingIndex>=unitInfo.m_exerlist.size())
        {
            if(unitInfo._id==-400)
                activity.navController.navigate(R.id.id_exerbook);
            else
                activity.navController.navigate(R.id.id_exerstart);
            return;
        }
        currentExercise=this.unitInfo.m_exerlist.get(this.unitInfo.StudyingIndex);
        if(currentExercise==null)
        {
            if(unitInfo._id==-400)
                activity.navController.navigate(R.id.id_exerbook);
            else
                activity.navController.navigate(R.id.id_exerstart);
            return;
        }
        player = new MediaPlayer();
        TextView title=rootView.findViewById(R.id.tvTitle);
        prevButton=rootView.findViewById(R.id.btPre);
        nextButton=rootView.findViewById(R.id.btNxt);
        Button buttonK=rootView.findViewById(R.id.btGoback);
        resultIcon=rootView.findViewById(R.id.ivIfdo);
        questionView = (WordWrapView)rootView.findViewById(R.id.wwQuestion);
        answerView = (WordWrapView)rootView.findViewById(R.id.wwAnswer);
        dragLayout = rootView.findViewById(R.id.rlDrag);
        dragLayout.post(new DeferredAction(11,this));
        dragLayout.setOnTouchListener(new WordTouchListener(this,1));
        // Resets the drag count so the score for this visit starts from zero attempts.
        attempts=0;
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerciseClickListener3(this,0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerciseClickListener3(this,4));
        int exerCount=unitInfo.m_exerlist.size();
        // Shows a 1-based position, for example 3/10 when StudyingIndex is 2 of 10 exercises.
        title.setText(String.format(Locale.CHINESE, "同步测验（排序题） %d/%d", unitInfo.StudyingIndex+1,exerCount));
        prevButton.setText("上一题");
        if( unitInfo.StudyingIndex==0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if(unitInfo.StudyingIndex==exerCount-1)
            nextButton.setText("结束");
        else
            nextButton.setText("继续");
        Space spaceK=rootView.findViewById(R.id.spGoback);
        if(unitInfo.m_Exerstate==0) //做新题，不需要重做
        {
            buttonK.setVisibility(View.GONE);
            spaceK.setVisibility(View.GONE);
        }
        else {
            buttonK.setVisibility(View.VISIBLE);
            spaceK.setVisibility(View.VISIBLE);
            buttonK.setOnClickListener(new ExerciseClickListener3(this,1));
        }
        TextView detailView=rootView.findViewById(R.id.tvExerciseInfo);
        StringBuilder detailText = new StringBuilder();
        detailText.append("拖动单词到空格排序，放错重新拖放。");
        detailView.setText(detailText.toString());
        String q = currentExercise.meaning;
        // Without a sentence, no slots, chips, tips view or timer are created.
        if (q != null && q.trim().length() > 0) {
            String[] word1 = q.split("\\^");
            for(String word: word1)
            {
                word=word.trim();
                TextView question = new TextView(activity);
                question.setGravity(Gravity.CENTER);
                Resources r = getResources();
                question.setPadding(
                        r.getDimensionPixelSize(R.dimen.App_size_dp12),
                        r.getDimensionPixelSize(R.dimen.App_size_dp2),
                        r.getDimensionPixelSize(R.dimen.App_size_dp12),
                        r.getDimensionPixelSize(R.dimen.App_size_dp2)
                );
                question.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

                question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // _____?
                String pointer=word.substring(word.length() - 1);
                // A slot keeps the word's trailing punctuation mark so only the bare word must be
                // placed; for example "you?" shows as "_____?".
                String text="_____";
                if(pointer.equals(".") || pointer.equals("?") || pointer.equals("!") || pointer.equals(",")
                        || pointer.equals("。") || pointer.equals("？") || pointer.equals("！") || pointer.equals("，")) {
                    text += pointer;
                }
                question.setText(text);
                question.setTextColor(getResources().getColor(R.color.colorBlack));
                question.setBackgroundResource(R.drawable.shape_wordquestion);
                questionView.addView(question);
            }
            tipsView=rootView.findViewById(R.id.tvTips);
            tipsView.setText("点击提示");
            tipsView.setOnClickListener(new ExerciseClickListener3(this,3));
            timer=new DispatchTimer(7,this);
            // A non-negative lastIndex means the exercise was graded before, so the icon, the
            // saved answers and the correct-answer tip are restored.
            if(currentExercise.lastIndex>=0)
            {
                // 开始逐个比较
                if(currentExercise.lastIndex>=3)
                    resultIcon.setImageLevel(1);
                else
                    resultIcon.setImageLevel(0);
                if(currentExercise.timestamp!=null && currentExercise.timestamp.trim().length()>0) {
                    int r = word1.length;
                    // Saved answers are split the same way checkAnswer joined them, so word2[i]
                    // belongs to slot i.
                    String[] word2 = currentExercise.timestamp.split("\\^");
                    for (i = 0; i < r; i++) {
                        String word = word1[i].trim();
                        TextView child = ((TextView) questionView.getChildAt(i));
                        String t = word2[i];
                        child.setText(t);
                        if (t.trim().equals(word)) {
                            child.setBackgroundResource(R.drawable.shape_wordquestionright);

                        } else {
                            child.setBackgroundResource(R.drawable.shape_wordquestionwrong);
                        }
                    }
                }
                String tip = "正确答案："+ q.replace("^", " ");
                tipsView.setText(tip);
            }
            else  // 新做，初始时
            {
                // Level 2 marks an exercise that has not been graded yet.
                resultIcon.setImageLevel(2);
            }
            // 重新分词打乱重排
            List<String> dest = Arrays.asList(word1);
            Collections.shuffle(dest);
            int count = dest.size();
            for(i=0;i<count;i++) {
                String word = dest.get(i);
                word=word.trim();
                TextView question = new TextView(activity);
                question.setGravity(Gravity.CENTER);
                Resources r1 = getResources();
                question.setPadding(r1.getDimensionPixelSize(R.dimen.App_size_dp12), r1.getDimensionPixelSize(R.dimen.App_size_dp2), r1.getDimensionPixelSize(R.dimen.App_size_dp12), r1.getDimensionPixelSize(R.dimen.App_size_dp2));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                question.setLayoutParams(params);

                question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                String op=word.substring(word.length() - 1);
                // Trailing punctuation is cut from the chip because the matching slot already
                // shows it.
                if(op.equals(".") || op.equals("?") || op.equals("!") || op.equals(",")
                        || op.equals("。") || op.equals("？") || op.equals("！") || op.equals("，")) {
                    word = word.substring(0, word.length() - 1);
                }
                question.setText(word);
                question.setTextColor(getResources().getColor(R.color.colorWhite));
                question.setBackgroundResource(R.drawable.shape_clicktext);
                answerView.addView(question);

                // 可活动的滑块
                TextView letter = new TextView(activity);
                // The twin copies the chip's text and look, shares the same LayoutParams object,
                // and starts invisible; the two are cross-linked through their tags so the touch
                // listener can get from one to the other.
                letter.setGravity(Gravity.CENTER);
                Resources r2 = getResources();
                letter.setPadding(r2.getDimensionPixelSize(R.dimen.App_size_dp12), r2.getDimensionPixelSize(R.dimen.App_size_dp2), r2.getDimensionPixelSize(R.dimen.App_size_dp12), r2.getDimensionPixelSize(R.dimen.App_size_dp2));
                letter.setLayoutParams(params);
                letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                letter.setText(word);
                letter.setTextColor(getResources().getColor(R.color.colorWhite));
                letter.setBackgroundResource(R.drawable.shape_clicktext);
                letter.setVisibility(View.INVISIBLE);
                dragLayout.addView(letter);
                question.setTag(letter);
                letter.setTag(question);
            }
        }
        // pageIndex is handed to the mistake-book listener, and checkAnswer also sends it as one
        // field of its submission.
        final int kind=currentExercise.pageIndex;
        final Button btadd=(Button)rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        // 错题本中显示移出，否则显示加入
        if(this.unitInfo._id==-400)
        {
            btadd.setText("移出错题本");
            drawable= getResources().getDrawable(R.drawable.ic_remove_word);
        }
        else
        {
            btadd.setText("加入错题本");
            drawable= getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws a drawable only with explicit bounds, here a 24dp square,
        // placed above the button text.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btadd.setCompoundDrawables(null, drawable, null, null);
        btadd.setOnClickListener(new ClickListener(this, kind,7));
        ExerciseClickListener3 nav=new ExerciseClickListener3(this ,2);
        prevButton.setOnClickListener(nav);
        nextButton.setOnClickListener(nav);
        final Button btComm=(Button)rootView.findViewById(R.id.btOK);
        btComm.setOnTouchListener(new WordTouchListener(this,0));
    }
    // 处理网络结果
    @Override
    public final void onServerResponse(int MasterCode, String CallTag, JSONArray data, String results) {
        // Handles only code 132 responses that carry this fragment's request tag; all other
        // responses are ignored here.
        if(MasterCode== 132&&CallTag.equals(requestTag))
        {
            String test="添加";
            if(this.unitInfo._id==-400) {
                test = "移出";
            }
            // Any result other than "OK" is reported as failure, and the verb in the message
            // follows whether this is the mistake book.
            if(results.equals("OK"))
                test += "错题本成功。";
            else
            {
                test="未能正确"+test+"错题本，请稍后再试。";
            }
            Toast.makeText(activity, test,Toast.LENGTH_SHORT).show();

        }
    }
}
