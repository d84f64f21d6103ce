/*
 * Shows one fill-in-the-blank exercise from the cached unit's exercise list and grades the answer
 * typed into its blank. onViewCreated reads the item at unitInfo.StudyingIndex, lays the sentence
 * out in wrapped rows with a fixed-width blank, and builds a shuffled letter keypad from the
 * answer's letters plus distractors. It also restores any earlier score and answer and auto-plays
 * audio when the file exists. Listeners created with this fragment and a numeric code drive typing
 * and navigation, while checkAnswer grades the blank, stores the result on the question and
 * submits it for positive unit ids. onDestroyView releases the player and cancels the timer that
 * onViewCreated created.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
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
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class exerType7 extends BaseFragment {

    /**
     * Read once when the fragment is constructed, so the fragment keeps using the unit that was
     * current then even if MainApp.cachedSettings.lastUnit changes later.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * onServerResponse shows a toast only when the response's reqCode equals this value; while it
     * is null, reqCode.equals(null) is false and no toast appears.
     */
    public String pendingRequest;

    /**
     * blankView is created only when the prompt has a word containing "___"; with several such
     * words it refers to the last one, and checkAnswer reads it without a null check.
     */
    public TextView tipsView, blankView;
    public Button prevButton, nextButton;
    public ImageView resultIcon, audioIcon;
    public MediaPlayer mediaPlayer;
    public DispatchTimer timer;
    /**
     * Current item: meaning holds the slash-separated correct answers, unitName the prompt,
     * phonetic the audio file name, lastIndex the score (negative when unanswered) and timestamp
     * the saved answer.
     */
    public ReadProgress question;
    /**
     * Set only when meaning is non-null; it holds the character count of the longest accepted
     * answer.
     */
    public int maxWordLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerType7";
        return inflater.inflate(R.layout.fragment_exertype7, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A unit id of -400 selects the mistake-book titles; any other id selects the
        // synchronized-practice titles.
        if (unitInfo._id == -400)
            activity.setTitleTexts("错题本", "填空题");
        else
            activity.setTitleTexts("同步练习", "填空题");

        // If the index is past the end or the entry is null, the fragment navigates back to the
        // matching list screen and returns before any view is looked up, so the view fields stay
        // null. The || short-circuit keeps get() from running with an out-of-range index.
        if (unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || (question = unitInfo.m_exerlist.get(unitInfo.StudyingIndex)) == null) {
            if (unitInfo._id == -400)
                activity.navController.navigate(R.id.id_exerbook);
            else
                activity.navController.navigate(R.id.id_exerstart);
            return;
        }

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button btnGoback = rootView.findViewById(R.id.btGoback);
        resultIcon = rootView.findViewById(R.id.ivIfdo);
        LinearLayout llQuestions = rootView.findViewById(R.id.llQuestions);
        audioIcon = rootView.findViewById(R.id.ivAudio);
        tipsView = rootView.findViewById(R.id.tvTips);
        LinearLayout llLetters = rootView.findViewById(R.id.llLetters);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType7ClickListener(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType7ClickListener(this, 5));

        int studyingCount = unitInfo.m_exerlist.size();
        // The counter is 1-based: StudyingIndex 2 in a list of 10 shows "3/10".
        tvTitle.setText(String.format(Locale.CHINESE, "同步测验（单空格填空） %d/%d", unitInfo.StudyingIndex + 1, studyingCount));
        prevButton.setText("上一题");
        // With a single question, both rules apply: the previous button is hidden and the next
        // button reads "结束".
        if (unitInfo.StudyingIndex == 0)
            prevButton.setVisibility(View.INVISIBLE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if (unitInfo.StudyingIndex == studyingCount - 1)
            nextButton.setText("结束");
        else
            nextButton.setText("继续");

        Space spGoback = rootView.findViewById(R.id.spGoback);
        // An m_Exerstate of 0 hides the go-back button together with its spacer, so the row closes
        // up; otherwise both are shown and the button gets listener code 1.
        if (unitInfo.m_Exerstate == 0) {
            btnGoback.setVisibility(View.GONE);
            spGoback.setVisibility(View.GONE);
        } else {
            btnGoback.setVisibility(View.VISIBLE);
            spGoback.setVisibility(View.VISIBLE);
            btnGoback.setOnClickListener(new ExerType7ClickListener(this, 1));
        }

        TextView tvExerciseInfo = rootView.findViewById(R.id.tvExerciseInfo);
        tvExerciseInfo.setText("    请在空格处填空。完成后点击确认按钮。");

        // One listener instance serves both buttons, so it has to tell them apart by the clicked
        // view.
        ExerType7ClickListener exerType7ClickListener = new ExerType7ClickListener(this, 2);
        prevButton.setOnClickListener(exerType7ClickListener);
        nextButton.setOnClickListener(exerType7ClickListener);

        // Mode 0 is shared by the clear, delete and confirm keys; the letter tiles built below use
        // a separate listener in mode 1.
        KeypadTouchListener keypadTouchListener = new KeypadTouchListener(this, 0);
        Button btnClear = rootView.findViewById(R.id.btClear);
        Button btnDel = rootView.findViewById(R.id.btDel);
        Button btnOK = rootView.findViewById(R.id.btOK);
        btnClear.setText("清空");
        btnOK.setText("确定");
        btnDel.setText("删除");
        btnClear.setOnTouchListener(keypadTouchListener);
        btnDel.setOnTouchListener(keypadTouchListener);
        btnOK.setOnTouchListener(keypadTouchListener);

        // When meaning is null, the layout, keypad and restore steps are all skipped, but the
        // timer and audio setup below still run.
        String correct = question.meaning;
        if (correct != null) {
            String[] correctAnswer = correct.split("/");
            // The comparison is strict, so on a tie the first option wins: "go/went/gone" gives
            // maxWordLength 4 and longestWord "went".
            maxWordLength = 0;
            String longestWord = "";
            for (String option : correctAnswer) {
                if(option.length() > maxWordLength){
                    maxWordLength = option.length();
                    longestWord = option;
                }
            }

            String[] words = null;
            // The prompt is split at the first "##": "I ___ home.##abc" gives the stem "I ___
            // home." and the tip "abc", which is kept as the tips view's tag. A blank or null
            // prompt skips the whole sentence layout, which leaves blankView null.
            String tips = question.unitName;
            //处理提示文字，##前为题干，##后为提示内容。
            if (tips != null && tips.trim().length() > 0) {
                int index = tips.indexOf("##");
                String str = index >= 0 ? tips.substring(0, index) : tips;
                String sound = index >= 0 ? tips.substring(index + 2) : "";
                if (sound.length() > 0) {
                    tipsView.setVisibility(View.VISIBLE);
                    tipsView.setText("点击提示");
                    tipsView.setTag(sound);
                    tipsView.setOnClickListener(new ExerType7ClickListener(this, 4));
                } else
                    tipsView.setVisibility(View.GONE);

                //题干排版
                LinearLayout.LayoutParams lp;
                int lineWidth = 0;
                // The row limit is MainApp.counter less 64 dp converted to pixels with rounding;
                // each added view's width is summed against it to decide where a new row starts.
                final int limit = MainApp.counter - (int) (64 * MainApp.density + 0.5f);
                LinearLayout llLine = null;
                // Splitting on single spaces means two spaces in a row yield an empty word, which
                // still becomes a text view with margins.
                words = str.split(" ");
                for (String word : words) {
                    String str0 = word.trim();
                    // Any word that contains "___" becomes the blank, whatever else it contains;
                    // only its last character is looked at afterwards, for punctuation.
                    if (str0.indexOf("___") >= 0) {//发现填空处
                        blankView = new TextView(activity);
                        blankView.setTypeface(Typeface.MONOSPACE);
                        blankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        blankView.setPadding(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                        );
                        blankView.setGravity(Gravity.CENTER);
                        // Measuring the longest answer plus four extra characters in the monospace
                        // font leaves spare room, so the blank does not change width as letters
                        // are typed.
                        float textWidth = blankView.getPaint().measureText(longestWord + "XXXX");
                        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams((int) (textWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp0.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0
                        );
                        lp0.gravity = Gravity.CENTER;
                        blankView.setLayoutParams(lp0);
                        blankView.setTextColor(getResources().getColor(R.color.colorBlack));
                        blankView.setBackgroundResource(R.drawable.layer_edit);

                        // The width counted toward the row includes the 4 dp margins on both
                        // sides. When it overflows, or when no row exists yet, a new row starts
                        // and lineWidth restarts at this item's width.
                        int textLimit = (int) (textWidth + 2 * getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                        lineWidth += textLimit;
                        if (llLine == null || lineWidth > limit) {
                            llLine = new LinearLayout(activity);
                            lp = MiscHelper.createLinearParams(llLine, LinearLayout.HORIZONTAL, Gravity.LEFT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.LEFT;
                            llLine.setLayoutParams(lp);
                            llQuestions.addView(llLine);
                            lineWidth = textLimit;
                        }
                        llLine.addView(blankView);

                        // Only the final character is checked: "___." yields a separate "." view,
                        // while a plain "___" ends in "_" and adds nothing.
                        str0 = str0.substring(str0.length() - 1);
                        //处理填空处后面的标点符号，单独显示在空格后。
                        if (str0.equals(".") || str0.equals("?") || str0.equals("!") || str0.equals(",") ||
                                str0.equals("。") || str0.equals("？") || str0.equals("！") || str0.equals("，")) {
                            TextView textView = new TextView(activity);
                            textView.setTypeface(Typeface.MONOSPACE);
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(0, 0, 0, 0);
                            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            textView.setText(str0);
                            textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                            // The punctuation view has no margins, so only its text width is
                            // counted; llLine is already set here because the blank was just added
                            // to it.
                            textWidth = textView.getPaint().measureText(str0) + textView.getPaddingLeft() + textView.getPaddingRight();
                            lineWidth += (int) (textWidth);
                            if (lineWidth > limit) {
                                llLine = new LinearLayout(activity);
                                lp = MiscHelper.createLinearParams(llLine, LinearLayout.HORIZONTAL, Gravity.LEFT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp.gravity = Gravity.LEFT;
                                llLine.setLayoutParams(lp);
                                llQuestions.addView(llLine);
                                lineWidth = (int) (textWidth);
                            }
                            llLine.addView(textView);
                        }
                    } else {//当前单词不是填空处
                        TextView textView = new TextView(activity);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(0, 0, 0, 0);
                        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//定义自己的宽高
                        lp.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0,
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                                0
                        );
                        textView.setLayoutParams(lp);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        textView.setText(str0);
                        textView.setTextColor(getResources().getColor(R.color.colorAndroidText));
                        // A plain word's width counts its text plus the 4 dp margins on both
                        // sides, matching the blank's accounting so the rows wrap the same way.
                        int wordWidth = (int) (textView.getPaint().measureText(str0) + textView.getPaddingLeft() + textView.getPaddingRight() + 2 * getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                        lineWidth += wordWidth;
                        if (llLine == null || lineWidth > limit) {
                            llLine = new LinearLayout(activity);
                            lp = MiscHelper.createLinearParams(llLine, LinearLayout.HORIZONTAL, Gravity.LEFT, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.gravity = Gravity.LEFT;
                            llLine.setLayoutParams(lp);
                            llQuestions.addView(llLine);
                            lineWidth = wordWidth;
                        }
                        llLine.addView(textView);
                    }
                }
            }

            //去除所有“/”分隔符
            String letters = correct.trim().replace("/", "");

            //显示打乱的英文字母散乱提示框。
            int questionSize = letters.length();
            if (questionSize > 0) {
                ArrayList<String> questionList = new ArrayList<>();
                //添加不重复的字母。
                for (int i = 0; i < questionSize; i++) {
                    String letter = letters.substring(i, i + 1);
                    if (!questionList.contains(letter))
                        questionList.add(letter);
                }
                //添加随机字母。按设置的数量添加随机干扰项，总数过多时显示全部26个字母。
                int extraSize = questionList.size() + MainApp.cachedSettings.chunkSize;
                if (extraSize < 26 - MainApp.cachedSettings.chunkSize) {
                    while (questionList.size() < extraSize) {
                        // Math.random() * 26 + 97 truncates to a character code from 'a' to 'z';
                        // duplicates are rejected and redrawn until the target size is reached.
                        String letter = String.valueOf((char) (Math.random() * 26 + 97));
                        if (!questionList.contains(letter))
                            questionList.add(letter);
                    }
                } else {
                    for (int i = 0; i < 26; i++) {
                        String letter = String.valueOf((char) (97 + i));
                        if (!questionList.contains(letter))
                            questionList.add(letter);
                    }
                }
                //打乱数组，随机展示字母。
                Collections.shuffle(questionList);

                // Each tile takes 44 dp plus 1 dp margins on each side. As many as fit in
                // MainApp.counter less 24 dp go on a row, and the per-row count is then evened
                // out. For 10 tiles with 7 fitting, lines = 2 and cards = ceil(10/2) = 5, so there
                // are two rows of 5.
                int card = getResources().getDimensionPixelSize(R.dimen.App_size_dp44) + 2 * getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
                int cards = (MainApp.counter - 2 * getResources().getDimensionPixelSize(R.dimen.App_size_dp12)) / card;
                int lines = (int) Math.ceil((double) questionList.size() / (double) cards);
                cards = (int) Math.ceil((double) questionList.size() / (double) lines);
                KeypadTouchListener keypadTouchListener1 = new KeypadTouchListener(this, 1);
                LinearLayout llLine = null;
                for (int i = 0; i < questionList.size(); i++) {
                    LinearLayout.LayoutParams lp;
                    // Index 0 always starts a row, so llLine is set before the first addView;
                    // later rows start at each multiple of cards.
                    if ((i % cards) == 0) {
                        llLine = new LinearLayout(activity);
                        lp = MiscHelper.createLinearParams(llLine, LinearLayout.HORIZONTAL, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER;
                        llLine.setLayoutParams(lp);
                        llLetters.addView(llLine);
                    }

                    TextView textView = new TextView(activity);
                    textView.setGravity(Gravity.CENTER);
                    lp = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp44)
                    );//定义自己的宽高
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                    );
                    textView.setLayoutParams(lp);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    textView.setTypeface(Typeface.MONOSPACE);
                    textView.setText(questionList.get(i));
                    textView.setTextColor(getResources().getColor(R.color.colorWhite));
                    textView.setBackgroundResource(R.drawable.gradual_accent);
                    textView.setOnTouchListener(keypadTouchListener1);
                    llLine.addView(textView);
                }
            }

            // A lastIndex of 0 or more means the question was answered: 3 or more shows image
            // level 1, lower values show level 0, and a negative value shows level 2. checkAnswer
            // only ever stores 5 or 0.
            int result = question.lastIndex;
            if (result >= 0) {
                if (result >= 3)
                    resultIcon.setImageLevel(1);
                else
                    resultIcon.setImageLevel(0);
                if (blankView != null) {
                    // The saved answer was trimmed when it was stored, and it is compared with
                    // each trimmed option, case-sensitively, to pick the right or wrong color. The
                    // correct answers are then shown in the tips view.
                    String savedAnswer = question.timestamp;
                    if (savedAnswer != null) {
                        blankView.setText(savedAnswer);
                        boolean rightOne = false;
                        for (String s : correctAnswer) {
                            if (savedAnswer.equals(s.trim())) {
                                rightOne = true;
                                break;
                            }
                        }
                        if (rightOne)
                            blankView.setTextColor(getResources().getColor(R.color.colorRight));
                        else
                            blankView.setTextColor(getResources().getColor(R.color.colorWrong));

                        String answerText = MiscHelper.concatPair("正确答案：", correct.trim());
                        tipsView.setText(answerText);
                    }
                }
            } else
                resultIcon.setImageLevel(2);
        }

        // The timer and audio setup run even when meaning was null, because they sit outside that
        // branch.
        timer = new DispatchTimer(9, this);
        String sound = question.phonetic;
        ExerType7ClickListener exerType7ClickListener1 = new ExerType7ClickListener(this, 3);

        // The path is filesPath/book<bookId>/audio/<phonetic>. Only an existing, non-empty regular
        // file shows the audio icon and creates the player.
        final String audioFile = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + sound;
        File file = new File(audioFile);
        if (file.exists() && file.isFile() && file.length() > 0) {
            audioIcon.setVisibility(View.VISIBLE);
            audioIcon.setTag(audioFile);
            audioIcon.setImageLevel(1);
            audioIcon.setOnClickListener(exerType7ClickListener1);
            // The player and its prepared and completion listeners are set up before the direct
            // onClick call, so that the click handler with code 3 has a player to start at once.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(5, this));
            mediaPlayer.setOnCompletionListener(new CompletionHandler(9, this));
            //初始化播放器并播放，自动播放。
            exerType7ClickListener1.onClick(audioIcon);

        } else {
            audioIcon.setImageLevel(0);
            audioIcon.setVisibility(View.GONE);
        }

        // The question's pageIndex is passed to the mistake-book listener with code 11. The
        // button's label and icon are switched between remove and add by the same -400 test used
        // for the titles.
        int unitId = question.pageIndex;
        Button btAdd= rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        if(unitInfo._id == -400){
            btAdd.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        }
        else{
            btAdd.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // first, here to a 24 dp square placed above the text.
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAdd.setCompoundDrawables(null, drawable,null,null);
        btAdd.setOnClickListener(new ClickListener(this, unitId, 11));
    }

    @Override
    public void onServerResponse(int requestCode, String reqCode, JSONArray array, String content) {
        // Only request code 132 is handled. A content of "OK" gives a success message built from
        // "移出" or "添加"; any other content gives a message asking the user to try again later.
        switch (requestCode) {
            case 132:
                if (reqCode.equals(pendingRequest)) {
                    String tips;
                    if(unitInfo._id == -400)
                        tips = "移出";
                    else
                        tips = "添加";
                    if(content.equals("OK"))
                        tips += "错题本成功。";
                    else
                        tips = MiscHelper.concatThree("未能正确",tips,"错题本，请稍后再试。");
                    Toast.makeText(activity, tips , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The parameter is used as an index into m_exerlist, and the bookId of that entry picks the
     * screen. Codes 11 and 13 share one screen, while 10, 12 and any unlisted code navigate
     * nowhere.
     */
    public static void navigateByType(exerType7 fragment, int type) {
        switch (fragment.unitInfo.m_exerlist.get(type).bookId) {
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
        }
    }

    //判断填空答案，记录得分，并在有效单元时提交结果。
    public static void checkAnswer(exerType7 fragment, boolean feedback) {
        // The trimmed text must exactly match one trimmed option, case included: "went" against
        // "go/went" scores 5, while "Went" scores 0.
        String answer = fragment.blankView.getText().toString().trim();
        String correct = fragment.question.meaning;
        int score;
        if (correct != null) {
            boolean rightOne = false;
            for (String s : correct.split("/")) {
                if (answer.equals(s.trim())) {
                    rightOne = true;
                    break;
                }
            }
            // The feedback flag controls only the right and wrong sounds; the color, the score and
            // the stored answer are updated either way.
            if (rightOne) {
                if (feedback)
                    fragment.activity.playRightSound();
                fragment.blankView.setTextColor(fragment.getResources().getColor(R.color.colorRight));
                score = 5;
            } else {
                if (feedback)
                    fragment.activity.playWrongSound();
                fragment.blankView.setTextColor(fragment.getResources().getColor(R.color.colorWrong));
                score = 0;
            }
            // The score and the answer are written back to the question, and onViewCreated later
            // uses them to restore the icon, the answer text and its color.
            fragment.question.lastIndex = score;
            fragment.question.timestamp = answer;
            String answerText = MiscHelper.concatPair("正确答案：", correct.trim());
            fragment.tipsView.setText(answerText);
        } else
            score = -1;

        if (score >= 0) {
            if (score >= 3)
                fragment.resultIcon.setImageLevel(1);
            else
                fragment.resultIcon.setImageLevel(0);
        } else
            fragment.resultIcon.setImageLevel(2);

        BookInfo.UnitInfo unitInfo = fragment.unitInfo;
        // Only a positive unit id marks the unit data as updated and submits the exercise id,
        // pageIndex, lastIndex and the stored answer under code "130"; the -400 mistake book and
        // non-positive ids skip the submission.
        if (unitInfo._id > 0) {
            unitInfo.dataupdated = true;
            String exerciseId = String.valueOf(fragment.question.unitId);
            String pageIndex = String.valueOf(fragment.question.pageIndex);
            String result = String.valueOf(fragment.question.lastIndex);
            new NetworkTask(fragment.activity)
                    .submitExercise(String.valueOf(130), exerciseId, pageIndex, result, "0", fragment.question.timestamp);
        }
        // The question is marked completed in every case, including when meaning is null and
        // nothing was graded.
        fragment.question.completed = true;
    }
}
