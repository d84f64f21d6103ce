/*
 * Runs one spelling drill: it shows a word's meaning, phonetic text and optional audio, and builds
 * an on-screen keyboard from the word's distinct letters plus random extra letters. Taps fill a
 * row of "_ " blanks, and the clear, delete and confirm buttons edit or grade that text.
 * gradeAnswer compares the typed letters with the word, lowers the score by the number of key
 * presses and peeks, stores the best score on the word item, and lights shield icons. The
 * navigation, menu and next buttons change the activity's current index, save progress and move to
 * other screens depending on the mode and the label shown.
 */
package com.cysaren.xxword.columns.danci;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.R;

import app.core.common.base.BaseFragment;
import app.core.common.base.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

// 拼写单词
public class WordWrite extends BaseFragment
{
    /**
     * Holds the answer as letter-and-space pairs, so the letter for position i sits at index 2*i;
     * the letter, delete and grade code all depend on this layout.
     */
    public TextView wordText;
    public Button prevButton, nextButton;
    public LinearLayout shieldLayout, scoreLayout, hisScoreLayout;
    public TextView spyText, scoreText, hisScoreText, commentText;
    public ImageView shieldImage1, shieldImage2, shieldImage3, shieldImage4, shieldImage5;

    /**
     * Shared by both speaker icons; released and set to null in onDestroyView, and
     * AudioClickListener returns early once it is null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * View id of the icon whose clip was last started, so the player callbacks can find that icon
     * again and change its level.
     */
    public int audioViewId;

    /**
     * Restores the peek label three seconds after the word is shown; it is cancelled when the view
     * is destroyed.
     */
    public SpyTimer spyTimer;

    /**
     * Word item at the current index, read by the listeners and by gradeAnswer, which also writes
     * its best-score fields.
     */
    public WordsFragment.WordItem currentWord;
    /**
     * The empty answer, one "_ " per character of the word, for example "_ _ _ " for "cat";
     * clearing puts it back.
     */
    public String answerBlanks;
    /**
     * When true, gradeAnswer does nothing; every letter, clear or delete press sets it to false,
     * so each edited answer is graded only once.
     */
    public boolean checked;
    /**
     * Counts letter presses, deletes and peeks; gradeAnswer divides by it, so extra presses lower
     * the score.
     */
    public int hintCount;

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        // Sets the page name and layout id that the base fragment keeps, then inflates the same
        // layout directly.
        pageName = WordWrite.class.getSimpleName();
        layoutId = R.layout.fragment_wordwrite;
        return inflater.inflate(R.layout.fragment_wordwrite, container,false);
    }

    @Override
    public void onDestroyView ()
    {
        // Stops and frees the player, then cancels the peek timer, so neither can call back into a
        // view that has been destroyed.
        super.onDestroyView();
        if ( mediaPlayer != null ) {
            if ( mediaPlayer.isPlaying() ) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if ( spyTimer != null ) spyTimer.cancel();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the first word if the stored index is past the end of the list, for
        // example after a shorter list has been loaded.
        if ( activity.currentIndex >= mainActivity.wordList.size() ) {
            activity.currentIndex = 0;
        }
        mediaPlayer = new MediaPlayer();
        // Once a clip is ready, sets the icon that started it to level 0.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared (MediaPlayer mp)
            {
                ImageView imageView = rootView.findViewById(audioViewId);
                imageView.setImageLevel(0);
            }
        });
        // The view may already be gone when playback ends, so both the root view and the icon are
        // checked for null before the icon is reset.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion (MediaPlayer mp)
            {
                // rootView可能已为空
                if ( rootView != null ) {
                    ImageView imageView = rootView.findViewById(audioViewId);
                    if ( imageView != null ) resetAudioImage(imageView);
                }
            }
        });

        TextView titleText = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView meaningText = rootView.findViewById(R.id.tvWordcn);
        TextView phoneticText = rootView.findViewById(R.id.tvPhonetic);
        ImageView audioImage1 = rootView.findViewById(R.id.ivAudio0);
        ImageView audioImage2 = rootView.findViewById(R.id.ivAudio1);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);

        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shieldImage1 = rootView.findViewById(R.id.ivShield1);
        shieldImage2 = rootView.findViewById(R.id.ivShield2);
        shieldImage3 = rootView.findViewById(R.id.ivShield3);
        shieldImage4 = rootView.findViewById(R.id.ivShield4);
        shieldImage5 = rootView.findViewById(R.id.ivShield5);
        hisScoreLayout = rootView.findViewById(R.id.llHisScore);
        hisScoreText = rootView.findViewById(R.id.tvHisScore);

        LinearLayout keysLayout = rootView.findViewById(R.id.llLetters);
        ImageView ifdoImage = rootView.findViewById(R.id.ivIfdo);

        hintCount = 0;
        // 未键入前不评分
        checked = true;
        // Reads the word through activity.currentIndex, while the menu and navigation listeners
        // change mainActivity.currentIndex.
        currentWord = mainActivity.wordList.get(activity.currentIndex);
        AudioClickListener audioClickListener = new AudioClickListener();
        NavClickListener navClickListener = new NavClickListener();

        View.OnClickListener returnListener = new View.OnClickListener() {
            @Override
            public void onClick (View v)
            {
                // Records activity and goes back to the reading screen.
                mainActivity.markActivity();
                mainActivity.navController.navigate(R.id.id_wordread);
            }
        };
        rootView.findViewById(R.id.ivBack).setOnClickListener(returnListener);
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new MenuClickListener());

        HashMap<String,Object> book = mainActivity.bookList.get(activity.bookIndex);
        // Total words in the current book, used both in the title, e.g. "拼写 3/20", and to tell
        // whether this is the last word.
        int count = (int) book.get("WordCount");
        titleText.setText(String.format(Locale.CHINESE,"拼写 %d/%d", activity.currentIndex + 1, count));

        // There is no previous word at index 0, so the button is hidden but still keeps its space.
        if ( activity.currentIndex == 0 ) prevButton.setVisibility(View.INVISIBLE);
        else prevButton.setVisibility(View.VISIBLE);

        // In mode 2 the label is "下一个" or, on the last word, "结束". In other modes a word with
        // remaining questions gets "继续" first. NavClickListener branches on these exact strings.
        if ( currentWord.questions != null ) {
            if ( activity.mode == 2 ) {
                if ( activity.currentIndex != count - 1 ) nextButton.setText("下一个");
                else nextButton.setText("结束");
            } else {
                if ( currentWord.questions.size() > 0 ) nextButton.setText("继续");
                else if ( activity.currentIndex != count - 1 ) nextButton.setText("下一个");
                else nextButton.setText("结束");
            }
        }

        prevButton.setOnClickListener(navClickListener);
        nextButton.setOnClickListener(navClickListener);

        answerBlanks = "";
        int wordLength = currentWord.word.length();
        // An empty word leaves answerBlanks empty and creates no keys.
        if ( wordLength > 0 ) {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<String> candidateKeys = new ArrayList<>();
            for (int i = 0; i < wordLength; i++)
            {
                stringBuilder.append("_ ");
                String letter = currentWord.word.substring(i, i + 1);
                // Only distinct characters become keys, so "apple" gives the keys a, p, l and e.
                if ( !candidateKeys.contains(letter) ) candidateKeys.add(letter);
            }
            answerBlanks = stringBuilder.toString();

            // 生成备选字母（候选字母+随机额外字母）
            int candidateCount = candidateKeys.size();
            // Target key count is the distinct letters plus the configured number of extra
            // letters. For "apple" with 6 extra letters the target is 4 + 6 = 10, and 10 < 26 - 6,
            // so random letters are added until ten distinct keys exist.
            int keyCount = candidateCount + MainApp.cachedSettings.extraLetters;
            if ( keyCount < 26 - MainApp.cachedSettings.extraLetters ) {
                // 随机生成额外字母，并且过滤重复的字母
                while (candidateKeys.size() < keyCount)
                {
                    // Picks a lowercase letter 'a' to 'z'; a duplicate is dropped and the loop
                    // draws again.
                    String alpha = String.valueOf(((char) ( Math.random() * 26 + 97 )));
                    if ( !candidateKeys.contains(alpha) ) candidateKeys.add(alpha);
                }
            } else {
                // 否则直接使用全部字母
                for (int i = 0; i < 26; i ++)
                {
                    String alpha = String.valueOf(((char) ( i + 97 )));
                    if ( !candidateKeys.contains(alpha) ) candidateKeys.add(alpha);
                }
            }

            // Shuffles so the word's letters do not appear first and in spelling order.
            Collections.shuffle(candidateKeys);

            // 动态生成按键，按可用宽度计算行数，再均分每行按键个数
            int dp44 = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
            int dp1 = getResources().getDimensionPixelSize(R.dimen.App_size_dp1);
            // Each key takes its 44dp width plus a 1dp margin on both sides.
            int wSpace = dp44 + 2 * dp1; // 2倍，包括2侧的空白间隔
            int dp12 = getResources().getDimensionPixelSize(R.dimen.App_size_dp12);
            // MainApp.counter is used here as the screen width in pixels.
            int screenWidth = MainApp.counter;
            int maxWidth = screenWidth - 2 * dp12; // 2倍：左右各留12dp
            int maxColumns = maxWidth / wSpace;
            // First finds how many rows are needed, then spreads the keys evenly across those
            // rows. With room for 7 keys per row and 10 keys, rowCount = ceil(10/7) = 2 and
            // columnCount = ceil(10/2) = 5, giving two rows of five instead of seven and three.
            int rowCount = (int) Math.ceil((double)candidateKeys.size() / maxColumns);
            int columnCount = (int) Math.ceil((double)candidateKeys.size() / rowCount);
            LinearLayout rowLayout = null;
            LETTER_TOUCH_LISTENER letterTouchListener = new LETTER_TOUCH_LISTENER();
            for (int i = 0; i < candidateKeys.size(); i ++)
            {
                // 每行创建一个用于存放的布局
                if ( i % columnCount == 0 ) {
                    rowLayout = new LinearLayout(activity);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    rowLayoutParams.gravity = Gravity.CENTER; // 对于父布局的相对位置
                    rowLayout.setLayoutParams(rowLayoutParams);
                    keysLayout.addView(rowLayout);
                }

                // 将按键生成到创建的布局中
                TextView letterText = new TextView(activity);
                letterText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp44)
                );
                params.gravity = Gravity.CENTER; // 对于父布局（即本行布局）的相对位置
                params.setMargins(
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1)
                );
                letterText.setLayoutParams(params);
                letterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                letterText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                letterText.setText(candidateKeys.get(i));
                letterText.setTextColor(getResources().getColor(R.color.colorLightBlack));
                letterText.setBackgroundResource(R.drawable.gradual_blue);
                // All letter keys share one touch listener, which reads the letter from the key's
                // text.
                letterText.setOnTouchListener(letterTouchListener);
                rowLayout.addView(letterText);
            }
        }
        wordText.setText(answerBlanks);
        meaningText.setText(currentWord.meaning);
        phoneticText.setText(currentWord.phonetic);

        // unitIndex holds the stored score level, and a negative value means the word has no
        // recorded score. Level 3 and above shows icon level 1, lower levels show 0, and an
        // unscored word shows level 2 and hides the best-score line.
        if ( currentWord.unitIndex >= 0 ) {
            if ( ( currentWord.unitIndex ) >= 3 ) {
                ifdoImage.setImageLevel(1);
            } else {
                ifdoImage.setImageLevel(0);
            }
            String hisScoreLabel = String.format(Locale.CHINESE, "本人最高得分：%s", currentWord.rateLabel);
            hisScoreText.setText(hisScoreLabel);
            hisScoreLayout.setVisibility(View.VISIBLE);
        } else {
            ifdoImage.setImageLevel(2);
            hisScoreLayout.setVisibility(View.INVISIBLE);
        }

        // Audio files live under the files path, in a folder named "book" plus the book id, then
        // "audio".
        String path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + currentWord.audioFile;
        File file = new File(path);
        boolean enabled = false;
        // The icon is enabled only for an existing, non-empty file; the path is stored in the view
        // tag, where AudioClickListener reads it.
        if ( file.exists() && file.isFile() && file.length() > 0 ) {
            audioImage1.setTag(path);
            audioImage1.setImageLevel(1);
            audioImage1.setOnClickListener(audioClickListener);
            enabled = true;
        } else {
            audioImage1.setImageLevel(0);
        }
        audioImage1.setEnabled(enabled);

        path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + currentWord.audioFile2;
        file = new File(path);
        enabled = false;
        if ( file.exists() && file.isFile() && file.length() > 0 ) {
            audioImage2.setTag(path);
            audioImage2.setImageLevel(1);
            audioImage2.setOnClickListener(audioClickListener);
            enabled = true;
        } else {
            audioImage2.setImageLevel(0);
        }
        audioImage2.setEnabled(enabled);

        // The score and shields stay hidden until gradeAnswer shows them.
        shieldLayout.setVisibility(View.INVISIBLE);
        scoreLayout.setVisibility(View.INVISIBLE);

        Button clearButton = rootView.findViewById(R.id.btClear);
        Button deleteButton = rootView.findViewById(R.id.btDel);
        Button enterButton = rootView.findViewById(R.id.btOK);
        // The labels set here are the strings ACTION_TOUCH_LISTENER switches on, so they must stay
        // in step.
        clearButton.setText("清空");
        enterButton.setText("确定");
        deleteButton.setText("删除");
        ACTION_TOUCH_LISTENER actionTouchListener = new ACTION_TOUCH_LISTENER();
        clearButton.setOnTouchListener(actionTouchListener);
        deleteButton.setOnTouchListener(actionTouchListener);
        enterButton.setOnTouchListener(actionTouchListener);

        spyText = rootView.findViewById(R.id.tvSpy);
        spyText.setOnClickListener(new SPY_CLICK_LISTENER());

        // Counts down once for 3000 ms; the tick interval equals the duration, so only onFinish
        // does any work.
        spyTimer = new SpyTimer(3000, 3000);
    }

    /**
     * Shared by the clear, delete and confirm buttons. It shows a pressed background on touch down
     * and acts on release or cancel, choosing the action by the button's label.
     */
    public class ACTION_TOUCH_LISTENER implements View.OnTouchListener
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch (View view, MotionEvent event)
        {
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                view.setBackgroundResource(R.drawable.gradual_yellow_d);
            } else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                view.setBackgroundResource(R.drawable.gradual_yellow);
                String tag = ((Button) view).getText().toString();
                switch (tag)
                {
                    case "清空":
                        mainActivity.markActivity();
                        // Clearing resets the answer, resets the press count to zero and allows
                        // grading again.
                        checked = false;
                        hintCount = 0;
                        wordText.setText(answerBlanks); // 清空已拼写内容(即恢复到初始状态)
                        break;
                    case "删除":
                        mainActivity.markActivity();
                        checked = false;
                        hintCount ++;
                        // Finds the first blank and removes the letter pair just before it. For "c
                        // a _ " the blank is at 4, giving "c " + "_ " + "_ " = "c _ _ ". When no
                        // blank is left ("c a t ", pos -1) or nothing is typed yet ("_ _ _ ", pos
                        // 0), the last two characters are replaced with "_ ", so a full answer
                        // loses its last letter and an empty one stays the same. A delete press
                        // also adds to hintCount.
                        String currentLetters = wordText.getText().toString(); // 本次键入结果，由于有占位符，所以此字符串长度是2倍
                        int pos = currentLetters.indexOf("_ ");
                        String result;
                        if ( pos >= 2 ) result = currentLetters.substring(0, pos - 2) + "_ " + currentLetters.substring(pos);
                        else result = currentLetters.substring(0, currentLetters.length() - 2) + "_ ";
                        wordText.setText(result); // 使本次键入的最后一个字母被删除
                        break;
                    case "确定":
                        mainActivity.markActivity();
                        // Grades only if something changed since the last grading, because of the
                        // checked flag.
                        gradeAnswer(WordWrite.this); // 评估答案
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Each letter key writes its letter into the first empty slot and counts as one press toward
     * hintCount.
     */
    public class LETTER_TOUCH_LISTENER implements View.OnTouchListener
    {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch (View view, MotionEvent event)
        {
            if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                view.setBackgroundResource(R.drawable.gradual_blue_d);
            } else if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                checked = false;
                view.setBackgroundResource(R.drawable.gradual_blue);
                String currentLetters = wordText.getText().toString();
                int pos = currentLetters.indexOf("_ ");
                // A blank means there is still room. Only the "_" character is replaced and its
                // trailing space is kept, so "_ _ _ " plus c becomes "c _ _ ". With no blank left,
                // the press is reported as a miss and the text stays the same.
                if ( pos > -1 ) {
                    mainActivity.markActivity();
                    String letter = ((TextView) view).getText().toString();
                    hintCount ++;
                    String result = currentLetters.substring(0, pos) + letter + currentLetters.substring(pos + 1);
                    wordText.setText(result);
                } else {
                    // 已无空位可填
                    mainActivity.markMiss();
                }
            }
            return true;
        }
    }

    /**
     * Peeking works only while the label shows the prompt text. It shows the word, adds one to
     * hintCount and restarts the three-second timer that puts the prompt back.
     */
    public class SPY_CLICK_LISTENER implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            if ( spyText.getText().equals("点此偷看") ) {
                hintCount ++;
                spyText.setText(currentWord.word);
                spyTimer.cancel();
                spyTimer.start();
            }
        }
    }

    public class SpyTimer extends CountDownTimer
    {
        public SpyTimer (long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick (long millisUntilFinished) {}

        @Override
        public void onFinish ()
        {
            // The timer can finish after the fragment has left its activity; in that case nothing
            // is changed.
            if ( getActivity() == null ) return;
            if ( spyText != null ) spyText.setText("点此偷看");
        }
    }

    /**
     * Lists every word in a popup menu so the user can jump straight to one.
     */
    public class MenuClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            if ( mainActivity.wordList == null ) return;

            mainActivity.markActivity();
            PopupMenu menu = new PopupMenu(mainActivity, v);
            Menu right = menu.getMenu();
            int count = mainActivity.wordList.size();
            // Item ids start at 1, one above the list index, and the click handler subtracts 1 to
            // get the index back.
            for (int i = 0; i < count; i ++)
            {
                WordsFragment.WordItem wordItem = mainActivity.wordList.get(i);
                // 参数1：组Id，固定一组
                // 参数2：Item的唯一标识
                // 参数3：排序
                // 参数4：显示的内容
                right.add(0, i + 1, i, wordItem.word);
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick (MenuItem item)
                {
                    mainActivity.markActivity();
                    mainActivity.currentIndex = item.getItemId() - 1;
                    // Mode 2 reloads this spelling screen for the chosen word; other modes go to
                    // the main word screen.
                    if ( mainActivity.mode == 2 ) {
                        mainActivity.navController.navigate(R.id.id_wordwrite);
                    } else {
                        mainActivity.navController.navigate(R.id.id_wordmain);
                    }
                    return true;
                }
            });
            menu.show();
        }
    }

    /**
     * Plays the clip whose path is in the tapped icon's tag. A tap while a clip is playing is
     * ignored.
     */
    public class AudioClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View view)
        {
            if ( mediaPlayer == null ) return;
            if ( mediaPlayer.isPlaying() ) return;
            String path = (String) view.getTag();
            if ( path == null ) return;

            // The player is reset before each new source; on a read error the method returns
            // before start, so nothing plays.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mediaPlayer.start();
            // Stores which icon started playback so the player callbacks can update that icon.
            audioViewId = view.getId();
        }
    }

    /**
     * Previous never moves below index 0. Next branches on the label set in onViewCreated and
     * grades the current answer before leaving.
     */
    public class NavClickListener implements View.OnClickListener
    {
        @Override
        public void onClick (View v)
        {
            NavController navController;
            if ( v == prevButton ) {
                mainActivity.markActivity();
                if ( mainActivity.currentIndex > 0 ) {
                    mainActivity.currentIndex --;
                }
                if ( mainActivity.mode == 2 ) {
                    navController = mainActivity.navController;
                    navController.navigate(R.id.id_wordwrite);
                } else {
                    navController = mainActivity.navController;
                    navController.navigate(R.id.id_wordmain);
                }
            } else if ( v == nextButton) {
                mainActivity.markActivity();
                // Gives an unscored word a recorded score of "0" and level 0 first. gradeAnswer
                // then treats the word as already scored and keeps the new result only if it is
                // above 0.
                if ( currentWord.unitIndex < 0 ) {
                    // 尚无得分记录时，默认记录其得分为0
                    currentWord.rateLabel = "0";
                    currentWord.unitIndex = 0;
                }

                if ( mainActivity.mode == 2 ) {
                    // "下一个" grades, saves, moves to the next index and reloads this screen; "结束"
                    // grades, saves and opens the finish screen without changing the index.
                    if ( nextButton.getText().equals("下一个") ) {
                        gradeAnswer(WordWrite.this);
                        mainActivity.saveProgress();
                        mainActivity.currentIndex ++;
                        mainActivity.navController.navigate(R.id.id_wordwrite);
                    } else if ( nextButton.getText().equals("结束") ) {
                        gradeAnswer(WordWrite.this);
                        mainActivity.saveProgress();
                        mainActivity.navController.navigate(R.id.id_wordfinish);
                    }
                } else {
                    if ( nextButton.getText().equals("下一个") ) {
                        gradeAnswer(WordWrite.this);
                        mainActivity.saveProgress();
                        mainActivity.currentIndex ++;
                        mainActivity.navController.navigate(R.id.id_wordmain);
                    } else if ( nextButton.getText().equals("继续") ) {
                        gradeAnswer(WordWrite.this);
                        if ( currentWord.qTypeFlag >= 0 ) {
                            mainActivity.navController.navigate(R.id.id_wordexercise1);
                        } else {
                            mainActivity.navController.navigate(R.id.id_wordexercise2);
                        }
                    } else if ( nextButton.getText().equals("结束") ) {
                        gradeAnswer(WordWrite.this);
                        mainActivity.saveProgress();
                        mainActivity.navController.navigate(R.id.id_wordfinish);
                    }
                }
            }
        }
    }

    // 评分并显示结果，每次键入后只评一次
    public static void gradeAnswer (WordWrite wordWrite)
    {
        // Checked is set first, so pressing confirm again or pressing next without editing does
        // not grade the same answer twice.
        if ( !wordWrite.checked ) {
            wordWrite.checked = true;
            String correct = wordWrite.currentWord.word;
            String user = wordWrite.wordText.getText().toString();
            StringBuilder superUserAnswer = new StringBuilder();
            int scores = 0;
            int total = 0;
            SpannableString spannableString = new SpannableString(user);
            for (int i = 0; i < correct.length(); i ++)
            {
                total ++;
                // Reads the letter at index 2*i. A slot that was never filled reads "_" and is
                // counted wrong.
                String tempUser = user.substring(i * 2, i * 2 + 1); // 将键入字母恢复
                superUserAnswer.append(tempUser);
                String tempCorrect = correct.substring(i, i + 1);
                ForegroundColorSpan colorSpan;
                // The comparison ignores case, and each letter and its following space are
                // coloured green for right or red for wrong.
                if ( tempCorrect.toLowerCase().equals(tempUser.toLowerCase()) ) {
                    scores ++;
                    colorSpan = new ForegroundColorSpan(Color.GREEN);
                } else {
                    colorSpan = new ForegroundColorSpan(Color.RED);
                }
                // 根据每个字母在用户提交的文本中的位置，为其及其后的空格设置颜色
                spannableString.setSpan(colorSpan, i * 2, i * 2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            wordWrite.wordText.setText(spannableString);
            double score = 0;
            // At this point score is the fraction of correct positions, from 0 to 1, or 0 for an
            // empty word.
            if ( total > 0 ) score = (double) scores / total;
            if ( wordWrite.hintCount > 0 ) {
                // Scales to points, then divides by the number of presses. For "cat" typed
                // exactly: 100 * 1 * 3 / 3 = 100. One wrong letter that is deleted and retyped
                // gives 5 presses: 100 * 3 / 5 = 60. After a clear, hintCount is 0, so the
                // fraction is used unscaled.
                score = 100d * score * wordWrite.currentWord.word.length() / wordWrite.hintCount;
            }
            int level = FileUtils.scoreLevel(score);
            String comment = FileUtils.scoreComment(score);
            // Formats with one decimal place and US symbols, so the text always uses "." and can
            // be parsed back by Double.parseDouble below.
            DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String appendMessage = decimalFormat.format(score);

            String hisPrefix = "本人最高得分：";

            // 显示分数和评语
            String showScore = String.format(Locale.CHINESE,"得分：%s", appendMessage);
            wordWrite.scoreText.setText(showScore);
            wordWrite.commentText.setText(comment);
            // For a word that already has a score, the rounded new score replaces the stored label
            // and level only when it is strictly higher, so the best score is kept.
            if ( wordWrite.currentWord.unitIndex >= 0 ) {
                double score2 = Double.parseDouble(appendMessage);
                double historyScore = Double.parseDouble(wordWrite.currentWord.rateLabel);
                if ( score2 > historyScore ) {
                    wordWrite.currentWord.rateLabel = appendMessage;
                    wordWrite.currentWord.unitIndex = level;
                }
            } else {
                // 明确记录本题的得分
                wordWrite.currentWord.rateLabel = appendMessage;
                wordWrite.currentWord.unitIndex = level;
            }
            String prefix = hisPrefix + wordWrite.currentWord.rateLabel;
            wordWrite.hisScoreText.setText(prefix);
            wordWrite.hisScoreLayout.setVisibility(View.VISIBLE);

            // 显示闪亮的盾牌
            if ( level >= 1 ) {
                wordWrite.shieldImage1.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordWrite.shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
            }
            if ( level >= 2 ) {
                wordWrite.shieldImage2.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordWrite.shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
            }
            if ( level >= 3 ) {
                wordWrite.shieldImage3.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordWrite.shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
            }
            if ( level >= 4 ) {
                wordWrite.shieldImage4.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordWrite.shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
            }
            if ( level >= 5 ) {
                wordWrite.shieldImage5.setImageResource(R.drawable.ic_shield_full_d);
            } else {
                wordWrite.shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
            }
            wordWrite.scoreLayout.setVisibility(View.VISIBLE);
            wordWrite.shieldLayout.setVisibility(View.VISIBLE);
            // Hints keep counting across a later edit and regrade. Only clearing the answer
            // starts the count again from zero.
        }
    }
}
