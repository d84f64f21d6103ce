/*
 * Shows one fill-in-the-blank exercise from the current unit, taken from the exercise list at
 * unitInfo.StudyingIndex. onViewCreated splits the question's sentence text on '^' into paragraphs
 * and on spaces into words. It lays words and "___" blanks into rows that wrap at the available
 * width, and selectBlank builds a shuffled letter keyboard for the chosen blank. The fragment is
 * handed, with an action code, to its click and touch handlers. checkAnswers compares each blank's
 * text with its allowed options, colours the blanks, stores the joined answers and a score on the
 * question, and submits them when the unit id is positive.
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
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo.UnitInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.util.MiscHelper;
import app.model.ReadProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class exerType9 extends BaseFragment {

    //前后翻页按钮
    public Button prevButton;
    public Button nextButton;
    /**
     * Its drawable level carries the result: 1 when lastIndex is 3 or more, 0 for lastIndex 0 to
     * 2, 2 when there is no score yet (negative lastIndex).
     */
    public ImageView statusImage;
    /**
     * Starts as a "点击提示" button with the hint text kept in its tag; after grading, or when a saved
     * score exists, it shows the correct answers instead.
     */
    public TextView tipsView;
    /**
     * Emptied and refilled with rows of letter keys by selectBlank each time a blank is selected.
     */
    public LinearLayout letterLayout;
    //当前选中的空格
    public int selectedIndex;
    //题目
    public ReadProgress question;
    //现在状态信息
    public final UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    //字母键盘监听器
    public ExerciseKeyTouchListener touchListener;
    //挖空列表
    public ArrayList<ExerciseItem> blankViews;
    //倒计时生成提示
    public DispatchTimer hintTimer;
    //网络标签
    public String tag;

    //切换指定题型
    public static void navigateToType(exerType9 self, int type) {
        // The destination is chosen by the bookId of the exercise at position type, not by type
        // itself; ids 11 and 13 share one screen, and any id without a case (such as 10 or 12)
        // leaves the screen unchanged.
        switch (self.unitInfo.m_exerlist.get(type).bookId) {
            case 1:
                self.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                self.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                self.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                self.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                self.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                self.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                self.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                self.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                self.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                self.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                self.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                self.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                self.activity.navController.navigate(R.id.id_exertype16);
                break;
            default:
                break;
        }
    }

    //检测是否过关并打分
    public static void checkAnswers(final exerType9 self, boolean doubleClicked) {
        //没有空格则忽略
        if (self.blankViews == null || self.blankViews.size() <= 0)
            return;

        // Collects each blank's current text followed by '^', so blanks holding "am" and "cat"
        // give "am^cat^".
        final StringBuilder builder = new StringBuilder();
        int correct = 0;
        //统计得分
        for (ExerciseItem item : self.blankViews) {
            final String content = item.titleView.getText().toString();
            builder.append(content).append('^');
            boolean rst = false;
            // A blank counts as right only if its text equals one of its '/'-separated
            // alternatives exactly, case included, so "Am" against "am/was" is wrong.
            for (String select : item.options) {
                if (select.equals(content)) {
                    ++correct;
                    rst = true;
                    break;
                }
            }
            if (!rst)
                item.titleView.setTextColor(self.getResources().getColor(R.color.colorWrong));
            else
                item.titleView.setTextColor(self.getResources().getColor(R.color.colorRight));
        }


        //实时保存答案
        final String snap = builder.substring(0, builder.length() - 1);//snapshot 快照
        // The early return guarantees at least one blank, so the builder holds at least one '^'
        // and dropping the last character never gives a negative end. onViewCreated later splits
        // this stored string on '^' to put the answers back.
        self.question.timestamp = snap;

        //计算得分
        self.question.position = Math.round(1001 * correct / self.blankViews.size());
        // 1001 * correct / size is integer division, so the value is already truncated before
        // Math.round. For example, 3 of 5 right gives 3003 / 5 = 600 and lastIndex 3; 2 of 4 gives
        // 500 and lastIndex 2; all right gives 1001 and lastIndex 5.
        self.question.lastIndex = self.question.position / 200;

        //显示详细答案
        self.tipsView.setText(MiscHelper.concatPair("正确答案：",
                "【" + self.question.meaning.replace("^", "】【") + "】"));

        //根据计算结果给出判定
        if (self.question.lastIndex >= 0) {
            // lastIndex 3 or more (position at least 600) counts as passed; sounds play only when
            // doubleClicked is true, so other calls just repaint the result.
            if (self.question.lastIndex >= 3) {
                self.statusImage.setImageLevel(1);
                if (doubleClicked)
                    self.activity.playRightSound();
            } else {
                self.statusImage.setImageLevel(0);
                if (doubleClicked)
                    self.activity.playWrongSound();
            }
        } else {
            self.statusImage.setImageLevel(2);
        }
        //上传
        if (self.unitInfo._id > 0) {
            // Units with a non-positive id, such as the mistake book (-400), skip the upload but
            // are still marked completed below. The submission sends code "130" with the unit,
            // page index, lastIndex, position and the joined answers.
            self.unitInfo.dataupdated = true;
            final String unit = String.valueOf(self.question.unitId);
            final String index = String.valueOf(self.question.pageIndex);
            final String state = String.valueOf(self.question.lastIndex);
            final String position = String.valueOf(self.question.position);
            NetworkTask task = new NetworkTask(self.activity);
            task.submitExercise(String.valueOf(130),
                    unit, index, state, position, self.question.timestamp);
        }
        // Set whether or not the upload ran.
        self.question.completed = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageName is assigned before inflating, so it is in place before onViewCreated runs.
        pageName = "ExerType9";
        return inflater.inflate(R.layout.fragment_exertype9, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // hintTimer exists only when the question has a hint text, so it may be null. Cancelling
        // it stops the countdown that was started for this view.
        if (hintTimer != null)
            hintTimer.cancel();
    }

    @SuppressWarnings("all")
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //更新标题
        if (unitInfo._id == -400) {
            activity.setTitleTexts("错题本", "提示填空题");
        } else {
            activity.setTitleTexts("同步练习", "提示填空题");
        }

        //获取试题
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (question = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            // When the index is past the end of the list or the entry is null, the fragment leaves
            // and builds nothing. blankViews and letterLayout then stay unset, and selectBlank and
            // checkAnswers return early on them.
            if (unitInfo._id == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }

        //控件绑定
        final TextView title = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button goback = rootView.findViewById(R.id.btGoback);
        statusImage = rootView.findViewById(R.id.ivIfdo);
        LinearLayout sounds = rootView.findViewById(R.id.llQuestions);
        tipsView = rootView.findViewById(R.id.tvTips);
        letterLayout = rootView.findViewById(R.id.llLetters);
        //按钮侦听
        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType9ClickHandler(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType9ClickHandler(this, 4));

        //需要根据状态显示的内容
        final int total = unitInfo.m_exerlist.size();

        // StudyingIndex is zero-based, so the first of five questions shows "1/5".
        int current = unitInfo.StudyingIndex + 1;
        title.setText(String.format(Locale.CHINESE, "同步测验（提示填空） %d/%d", current, total));
        prevButton.setText("上一题");

        // INVISIBLE keeps the button's space on the first question, so the next button does not
        // shift.
        if (unitInfo.StudyingIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (unitInfo.StudyingIndex == total - 1) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        final Space space = rootView.findViewById(R.id.spGoback);
        // The go-back button and its spacer are shown, and the button wired, only when m_Exerstate
        // is non-zero.
        if (unitInfo.m_Exerstate == 0) {
            goback.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            goback.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            goback.setOnClickListener(new ExerType9ClickHandler(this, 1));
        }
        final TextView tvTips = rootView.findViewById(R.id.tvExerciseInfo);
        // The question's exampleTranslation text is placed in front of the fixed instructions.
        tvTips.setText(question.exampleTranslation + "点击对应空格后填写，完成后点击确认按钮。");

        final ExerType9ClickHandler handler = new ExerType9ClickHandler(this, 2);
        prevButton.setOnClickListener(handler);
        nextButton.setOnClickListener(handler);
        //键盘接触监听器
        final ExerciseKeyTouchListener listener = new ExerciseKeyTouchListener(this, 0);
        touchListener = new ExerciseKeyTouchListener(this, 1);
        //清空按钮等
        final Button btnClear = rootView.findViewById(R.id.btClear);
        final Button btnDel = rootView.findViewById(R.id.btDel);
        final Button btnOK = rootView.findViewById(R.id.btOK);
        btnClear.setText("清空");
        btnOK.setText("确定");
        btnDel.setText("删除");
        btnClear.setOnTouchListener(listener);
        btnDel.setOnTouchListener(listener);
        btnOK.setOnTouchListener(listener);

        // The question's pageIndex is passed to the collect button's listener with code 13.
        final int book = question.pageIndex;
        final Button btnCollect = rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        if (unitInfo._id == -400) {
            btnCollect.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            btnCollect.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 24dp
        // square first.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btnCollect.setCompoundDrawables(null, drawable, null, null);
        btnCollect.setOnClickListener(new ClickListener(this, book, 13));

        //答案提示
        String tips = question.partOfSpeech;
        // The hint is partOfSpeech with '^' turned into '/', kept in the view's tag for action 3.
        // The countdown starts only when a hint exists.
        if (!TextUtils.isEmpty(tips)) {
            tips = tips.replace("^", "/");
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("点击提示");
            tipsView.setTag(tips);
            tipsView.setOnClickListener(new ExerType9ClickHandler(this, 3));

            //启动提示倒计时
            hintTimer = new DispatchTimer(10, this);
        } else {
            tipsView.setVisibility(View.GONE);
        }

        //生成练习空
        blankViews = new ArrayList<>();
        // meaning holds the answers: '^' separates blanks and '/' separates alternatives within
        // one blank. unitName holds the sentence: '^' separates paragraphs, spaces separate words,
        // and "___" marks a blank. For example, "I ___ a ___^He ___" with "am/was^cat^is" gives
        // three blanks.
        String answers = question.meaning;//答案词组
        String statement = question.unitName;
        // If either text is empty, no blanks are built, no blank is selected and the status image
        // keeps its layout state.
        if (!TextUtils.isEmpty(answers) && !TextUtils.isEmpty(statement)) {
            String[] ansArr = answers.split("\\^");
            String[] stcArr = statement.split("\\^");

            // MainApp.counter is used as a width in pixels here; 64dp, rounded to whole pixels, is
            // taken off to give the row width limit.
            final int viewWd = MainApp.counter - (int) (MainApp.density * 64.0F + 0.5F);
            //遍历各自然段，同时不断生成挖空并插入到LinearLayout中
            for (String s : stcArr) {
                // Row and width are reset for each paragraph, so every paragraph starts on a new
                // row.
                LinearLayout line = null;
                int lineWd = 0;
                //遍历每个单词
                String[] words = s.split(" ");
                for (String aWord : words) {
                    //检测是否挖空
                    if (aWord.equals("___")) {
                        //超过答案数不处理
                        if (blankViews.size() < ansArr.length) {
                            // blankViews.size() is both the count so far and the index of the next
                            // answer, so the n-th "___" across all paragraphs takes the n-th
                            // answer. A "___" beyond the number of answers is left out of the text
                            // entirely.
                            final ExerciseItem item = new ExerciseItem();
                            item.content = ansArr[blankViews.size()];
                            // id and typeName are reused to hold the length and text of the
                            // longest alternative. "color/colour" gives 6 and "colour"; on equal
                            // lengths the first stays, because the comparison is strict.
                            item.id = 0;
                            item.typeName = "";
                            item.options = item.content.split("/");
                            //用最长的选项来确定空格大小
                            for (String a : item.options) {
                                if (a.length() > item.id) {
                                    item.id = a.length();
                                    item.typeName = a;
                                }
                            }
                            // bookId records the blank's index, matching its position in
                            // blankViews.
                            item.bookId = blankViews.size();
                            blankViews.add(item);
                            //加入文本控件
                            item.titleView = new TextView(activity);
                            item.titleView.setTypeface(Typeface.MONOSPACE);
                            item.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            item.titleView.setTextColor(getResources().getColor(R.color.colorBlack));
                            item.titleView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1));

                            item.titleView.setGravity(Gravity.CENTER);
                            // In a monospace font width grows with character count, so measuring
                            // the longest option plus four characters leaves room for answers up
                            // to four characters longer.
                            float f = item.titleView.getPaint().measureText(item.typeName + "XXXX");
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) f, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                    0,
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                    getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                            params.gravity = Gravity.CENTER;
                            item.titleView.setLayoutParams(params);
                            // The 4dp on each side is added to the blank's width to account for
                            // margins. When the sum passes viewWd, or no row exists yet, a new row
                            // starts and its width restarts at this increment.
                            int increment = (int) (f + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2);
                            lineWd += increment;
                            if (line == null || lineWd > viewWd) {
                                line = new LinearLayout(activity);
                                params = MiscHelper.createLinearParams(line, 0, Gravity.LEFT,
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.LEFT;
                                line.setLayoutParams(params);
                                sounds.addView(line);
                                lineWd = increment;
                            }
                            line.addView(item.titleView);
                            // Each blank's click goes to a ClickDispatcher with the item and code
                            // 4.
                            item.titleView.setOnClickListener(new ClickDispatcher(this, item, 4));
                        }
                    } else {
                        //写入真实单词
                        TextView word = new TextView(activity);
                        word.setGravity(Gravity.CENTER);
                        word.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp2),
                                0);
                        params.gravity = Gravity.BOTTOM;
                        word.setLayoutParams(params);
                        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        word.setText(aWord);
                        word.setGravity(Gravity.BOTTOM);
                        word.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        // Words wrap the same way as blanks: the word's width plus 8dp is tested
                        // against viewWd, and on overflow a new row starts holding only this
                        // word's width.
                        int wd = (int) (word.getPaint().measureText(aWord) + word.getPaddingLeft() + word.getPaddingRight());
                        int totalWd = lineWd + wd + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                        //处理换行
                        if (line == null || totalWd > viewWd) {
                            line = new LinearLayout(activity);
                            params = MiscHelper.createLinearParams(line, 0, Gravity.LEFT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.LEFT;
                            line.setLayoutParams(params);
                            sounds.addView(line);
                            lineWd = wd + getResources().getDimensionPixelSize(R.dimen.App_size_dp4) * 2;
                        } else {
                            lineWd = totalWd;
                        }
                        line.addView(word);
                    }
                }
                // A 1px grey divider follows every paragraph, including the last.
                View splitter = new View(activity);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp2));
                splitter.setLayoutParams(params);
                splitter.setBackgroundColor(getResources().getColor(R.color.colorSplitGray));
                sounds.addView(splitter);
            }

            //初始选中
            selectBlank(0);

            //显示已有成绩
            if (question.lastIndex >= 0) {
                // A stored score is shown with the same thresholds that checkAnswers uses.
                if (question.lastIndex >= 3) {
                    statusImage.setImageLevel(1);
                } else {
                    statusImage.setImageLevel(0);
                }

                if (blankViews != null) {
                    //获取之前保存的题目答案,并装进去
                    if (question.timestamp != null) {
                        // Saved answers are restored only when their count equals the number of
                        // blanks; for example, "am^cat" saved against three blanks is ignored.
                        // Each restored answer is drawn in bold and coloured by the same option
                        // match as in checkAnswers.
                        final String[] arr = question.timestamp.split("\\^");
                        if (blankViews.size() == arr.length) {
                            for (int i = 0; i < blankViews.size(); ++i) {
                                final ExerciseItem item = blankViews.get(i);
                                final String v = arr[i];
                                item.titleView.setText(Html.fromHtml("<b>" + v + "</b>"));
                                boolean rst = false;
                                for (String select : item.options) {
                                    if (select.equals(v)) {
                                        rst = true;
                                        break;
                                    }
                                }
                                if (!rst)
                                    item.titleView.setTextColor(getResources().getColor(R.color.colorWrong));
                                else
                                    item.titleView.setTextColor(getResources().getColor(R.color.colorRight));
                            }
                        }
                    }
                    //显示解答
                    tipsView.setText(MiscHelper.concatPair("正确答案：",
                            "【" + answers.replace("^", "】【") + "】"));
                }
            } else {
                // Level 2 marks a question that has no score yet.
                statusImage.setImageLevel(2);
            }
        }
    }

    //选中指定空格并生成字母键盘
    public final void selectBlank(int index) {
        // Returns until onViewCreated has built the blanks and found the keyboard container.
        if (blankViews == null || letterLayout == null)
            return;
        //更新文本选中
        selectedIndex = index;
        // For an out-of-range index cur stays null: every blank is drawn unselected and the old
        // keyboard stays.
        ExerciseItem cur = null;
        for (int i = 0; i < blankViews.size(); ++i) {
            ExerciseItem item = blankViews.get(i);
            if (i == index) {
                cur = item;
                item.titleView.setBackgroundResource(R.drawable.layer_editing);
            } else {
                item.titleView.setBackgroundResource(R.drawable.layer_edit);
            }
        }
        if (cur != null) {
            letterLayout.removeAllViews();
            //根据当前文本的需要填写的长度，动态增减键盘字母
            String correctAnswer = cur.content.trim().replace("/", "");
            // Removing '/' merges all alternatives, so "am/was" gives "amwas" and the keys a, m, w
            // and s. The list keeps each distinct character once, in order of first appearance,
            // case-sensitive.
            int length = correctAnswer.length();
            if (length <= 0) return;

            //正确字母
            ArrayList<String> correctMap = new ArrayList<>();
            //依次扫描字母加入字典
            for (int i = 0; i < length; ++i) {
                String lc = correctAnswer.substring(i, i + 1);
                if (!correctMap.contains(lc)) {
                    correctMap.add(lc);
                }
            }

            //准备的字母个数
            final int letterCount = correctMap.size() + MainApp.cachedSettings.chunkSize;
            //字母不多时随机补齐，否则补齐全部26个字母
            if (letterCount < 26 - MainApp.cachedSettings.chunkSize) {
                // With chunkSize 6 and 4 distinct letters, letterCount is 10 and 10 < 20, so six
                // distinct random lowercase letters (from Math.random() * 26 + 97) are added.
                while (correctMap.size() < letterCount) {
                    String r = String.valueOf((char) (Math.random() * 26 + 97));
                    if (!correctMap.contains(r)) {
                        correctMap.add(r);
                    }
                }
            } else {
                // Otherwise every missing letter a to z is added, so there are at least 26 keys,
                // more if the answer has characters outside a to z.
                for (int i = 0; i < 26; ++i) {
                    final String a = String.valueOf((char) ('a' + i));
                    if (!correctMap.contains(a)) {
                        correctMap.add(a);
                    }
                }
            }

            //打乱字母
            Collections.shuffle(correctMap);

            //开始填充文本
            //根据字母个数来排列，计算每行几个字母
            final int everyLine = (MainApp.counter - getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2) / (
                    getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2 + getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
            // everyLine is how many 44dp keys, each with 1dp margins on both sides, fit across the
            // width less 12dp on each side; factor is the number of rows needed.
            final int factor = (int) Math.ceil((correctMap.size() * 1.0) / everyLine);

            //动态计算动态添加布局
            LinearLayout layout = null;
            // Spreading keys evenly over those rows gives 5 and 5 rather than 7 and 3 for 10 keys
            // when everyLine is 7; 26 keys then give rows of 7, 7, 7 and 5.
            final int every = (int) Math.ceil((correctMap.size() * 1.0) / factor);
            for (int i = 0; i < correctMap.size(); ++i) {
                // i starts at 0, so a row always exists before the first key is added.
                if (i % every == 0) {
                    layout = new LinearLayout(activity);
                    LinearLayout.LayoutParams params = MiscHelper.createLinearParams(layout,
                            0, Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    layout.setLayoutParams(params);
                    letterLayout.addView(layout);
                }
                TextView letter = new TextView(activity);
                letter.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44));
                params.gravity = Gravity.CENTER;
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1));
                letter.setLayoutParams(params);
                letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                letter.setTypeface(Typeface.MONOSPACE);
                letter.setText(correctMap.get(i));
                letter.setTextColor(getResources().getColor(R.color.colorWhite));
                letter.setBackgroundResource(R.drawable.gradual_accent);
                // All keys share the code-1 listener created in onViewCreated.
                letter.setOnTouchListener(touchListener);
                layout.addView(letter);
            }
        }
    }

    @Override
    public final void onServerResponse(int code, String jmt, JSONArray resultset, String msg) {
        // Only code-132 replies whose jmt equals tag produce a message.
        if (code == 132) {
            if (jmt.equals(tag)) {
                //操作前先判定成功失败
                String str;
                if (unitInfo._id == -400) {
                    str = "移出";
                } else {
                    str = "添加";
                }
                // The toast text depends on the mode and the result. In mistake-book mode a
                // success reads "移出错题本成功。"; in other units a failure reads "未能正确添加错题本，请稍后再试。".
                if (msg.equals("OK")) {
                    str += "错题本成功。";
                } else {
                    str = MiscHelper.concatThree("未能正确", str, "错题本，请稍后再试。");
                }
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
