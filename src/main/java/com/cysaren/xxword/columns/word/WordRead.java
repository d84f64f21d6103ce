/*
 * A fragment that shows one word of the current unit for pronunciation practice. It shows the
 * word's text, meaning and phonetic, plays up to two stored audio clips and the user's own
 * recording, and offers recording, previous/next and word-book buttons. onViewCreated reads the
 * unit and the word at unitInfo.StudyingIndex, then hands every click to WordReadClickListener
 * instances that differ only by an integer mode; the end of playback goes to a ReadItem.
 * updateScores rebuilds the unit's summary fields and this word's stars, so it needs currentWord
 * and the star views that onViewCreated sets first. onServerResponse reports the result of a
 * word-book request whose tag matches requestTag, and onDestroyView frees the player, recorder and
 * timer.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.abdc.ReadItem;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.BaseFragment;

import app.model.ReadingState;
import app.util.MiscHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordRead extends BaseFragment {

  public TextView wordText;

  public ImageView audio0Image;
  public ImageView audio1Image;
  public Button preButton;
  public Button nextButton;
  public LinearLayout shieldLayout;
  public LinearLayout scoreLayout;

  public TextView recordText;
  public ImageView playRecordImage;
  public ImageView recordImage;
  public TextView scoreText;
  public TextView commentText;
  public ImageView shield1Image;
  public ImageView shield2Image;
  public ImageView shield3Image;
  public ImageView shield4Image;
  public ImageView shield5Image;
  public LinearLayout hisScoreLayout;
  public TextView hisScoreText;
  public ImageView star1Image;
  public ImageView star2Image;
  public ImageView star3Image;

  /**
   * Only a server response whose tag equals this value is handled in onServerResponse.
   */
  public String requestTag;

  /**
   * Recording length in seconds: word text length divided by 12, plus 2; a 30-character word gives
   * 30/12 = 2, plus 2 = 4.
   */
  public int textLength;
  public boolean pendingFlag;
  public AudioRecorder audioHelper;
  public MediaPlayer mediaPlayer;
  public MultiModeCountDownTimer autoEndTimer;
  public int counter;
  public int playStage;

  public boolean flagPending;

  public ReadingState currentWord;

  /**
   * Read once when the fragment is constructed; because the field is final, a later change to
   * cachedSettings.lastUnit does not reach this instance.
   */
  public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
  /**
   * The same list object as unitInfo.m_wordlist, which updateScores walks.
   */
  public final ArrayList<ReadingState> wordList = unitInfo.m_wordlist;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pageName = "WordRead";
    return inflater.inflate(R.layout.fragment_wordread, container, false);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // The player is stopped only while playing, then released and set to null so no later code
    // uses a released player.
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
    if (audioHelper != null) {
      audioHelper.release();
      audioHelper = null;
    }
    if (autoEndTimer != null) {
      autoEndTimer.cancel();
      autoEndTimer = null;
    }
  }

  // Recomputes the unit's summary scores and refreshes the star icons of the current word.
  public final void updateScores() {
    // A negative unit id skips everything, including the star refresh; onViewCreated already
    // avoids calling this for the word book (-100).
    if (unitInfo._id < 0) {
      return;
    }
    double centerSum = 0;
    double selectSum = 0;
    double wordSum = 0;
    int counter = 0;
    int perfectCounter = 0;
    int droppedCounter = 0;
    // Each word is scored in four pairs: lineIndex with charIndex, wordCount with selectedCount,
    // endPos with startPos, and unitIndex with lastPos.
    for (int i = 0; i < unitInfo.m_wordlist.size(); i++) {
      ReadingState currentItem = unitInfo.m_wordlist.get(i);
      // A word counts as done only when all four parts are above 2. For endPos and unitIndex, -1
      // also counts as passing that part.
      if (currentItem.lineIndex > 2 && currentItem.wordCount > 2 && (currentItem.endPos == -1 || currentItem.endPos > 2) &&
          (currentItem.unitIndex == -1 || currentItem.unitIndex > 2)) {
        perfectCounter++;
      }
      // Only positive values are summed, so -1 ("not present") adds nothing.
      if (currentItem.lineIndex > 0) {
        centerSum += currentItem.lineIndex;
      }
      if (currentItem.wordCount > 0) {
        selectSum += currentItem.wordCount;
      }
      if (currentItem.endPos > 0) {
        wordSum += currentItem.endPos;
      }
      if (currentItem.unitIndex > 0) {
        wordSum += currentItem.unitIndex;
      }
      // counter counts the pairs whose second field is above 2, across all words.
      if (currentItem.charIndex > 2) {
        counter++;
      }
      if (currentItem.selectedCount > 2) {
        counter++;
      }
      if (currentItem.startPos > 2) {
        counter++;
      }
      if (currentItem.lastPos > 2) {
        counter++;
      }
      // droppedCounter counts pairs whose first field is 0 or more and whose second field is below
      // 3; a pair whose first field is -1 is never counted.
      if (currentItem.lineIndex >= 0 && currentItem.charIndex < 3) {
        droppedCounter++;
      }
      if (currentItem.wordCount >= 0 && currentItem.selectedCount < 3) {
        droppedCounter++;
      }
      if (currentItem.endPos >= 0 && currentItem.startPos < 3) {
        droppedCounter++;
      }
      if (currentItem.unitIndex >= 0 && currentItem.lastPos < 3) {
        droppedCounter++;
      }
    }
    unitInfo.donecount = perfectCounter;
    if (unitInfo.wordcount > 0) {
      // Integer truncation after dividing by ten: a lineIndex total of 850 over 10 words gives 85
      // / 10 = 8.5, stored as 8.
      unitInfo.readscore = (int)(centerSum / unitInfo.wordcount / 10);
      unitInfo.writescore = (int)(selectSum / unitInfo.wordcount / 10);
    } else {
      unitInfo.readscore = 0;
      unitInfo.writescore = 0;
    }
    // The divisor is the question count left after two per word; if that is zero or negative,
    // usescore is 0.
    if (unitInfo.m_questionCount - unitInfo.wordcount * 2 > 0) {
      unitInfo.usescore = (int)(wordSum / (unitInfo.m_questionCount - unitInfo.wordcount * 2) / 10);
    } else {
      unitInfo.usescore = 0;
    }
    unitInfo.wordwrongcount = droppedCounter;
    DecimalFormat dcf = new DecimalFormat("0.0");
    // The rate uses one decimal place: 27 counted pairs out of 40 questions format as "67.5%".
    unitInfo.wordrightrate = dcf.format(counter * 100.0 / unitInfo.m_questionCount) + "%";

    if (currentWord.charIndex >= 3) {
      star1Image.setImageResource(R.drawable.ic_star_on);
    } else {
      star1Image.setImageResource(R.drawable.ic_star_off);
    }
    if (currentWord.selectedCount >= 3) {
      star2Image.setImageResource(R.drawable.ic_star_on);
    } else {
      star2Image.setImageResource(R.drawable.ic_star_off);
    }
    // When startPos and lastPos are both -1, the third star follows the first two; otherwise it is
    // off if either one lies in 0..2. For example, startPos -1 and lastPos 4 turn it on.
    if (currentWord.startPos == -1 && currentWord.lastPos == -1) {
      if (currentWord.charIndex >= 3 && currentWord.selectedCount >= 3) {
        star3Image.setImageResource(R.drawable.ic_star_on);
      } else {
        star3Image.setImageResource(R.drawable.ic_star_off);
      }
    } else {
      if ((currentWord.startPos >= 0 && currentWord.startPos < 3) ||
          (currentWord.lastPos >= 0 && currentWord.lastPos < 3)) {
        star3Image.setImageResource(R.drawable.ic_star_off);
      } else {
        star3Image.setImageResource(R.drawable.ic_star_on);
      }
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This title is overwritten at 245 once currentWord is known.
    activity.setTitleTexts(MainApp.cachedSettings.bookName, MainApp.cachedSettings.path);
    // An out-of-range index from an earlier session is reset to the first word, so the get at 244
    // stays in bounds.
    if (unitInfo.StudyingIndex >= wordList.size()) {
      unitInfo.StudyingIndex = 0;
    }
    // The player is created before the completion listener is attached at 349 and before any
    // auto-play at 354.
    mediaPlayer = new MediaPlayer();
    TextView ivTitle = rootView.findViewById(R.id.tvTitle);
    wordText = rootView.findViewById(R.id.tvWorden);
    TextView chineseText = rootView.findViewById(R.id.tvWordcn);
    TextView phoneticText = rootView.findViewById(R.id.tvPhonetic);
    audio0Image = rootView.findViewById(R.id.ivAudio0);
    audio1Image = rootView.findViewById(R.id.ivAudio1);
    preButton = rootView.findViewById(R.id.btPre);
    nextButton = rootView.findViewById(R.id.btNxt);
    shieldLayout = rootView.findViewById(R.id.llShield);
    scoreLayout = rootView.findViewById(R.id.llScore);
    RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
    RelativeLayout recordLayout = rootView.findViewById(R.id.rlRecord);
    TextView playRecordText = rootView.findViewById(R.id.tvPlayrecordText);
    recordText = rootView.findViewById(R.id.tvRecordText);
    playRecordImage = rootView.findViewById(R.id.ivPlayrecord);
    recordImage = rootView.findViewById(R.id.ivRecord);
    scoreText = rootView.findViewById(R.id.tvScore);
    commentText = rootView.findViewById(R.id.tvComment);
    shield1Image = rootView.findViewById(R.id.ivShield1);
    shield2Image = rootView.findViewById(R.id.ivShield2);
    shield3Image = rootView.findViewById(R.id.ivShield3);
    shield4Image = rootView.findViewById(R.id.ivShield4);
    shield5Image = rootView.findViewById(R.id.ivShield5);
    hisScoreLayout = rootView.findViewById(R.id.llHisScore);
    hisScoreText = rootView.findViewById(R.id.tvHisScore);
    TextView wordSourceText = rootView.findViewById(R.id.tvWordfrom);
    LinearLayout starLayout = rootView.findViewById(R.id.llStar);
    star1Image = rootView.findViewById(R.id.ivStar1);
    star2Image = rootView.findViewById(R.id.ivStar2);
    star3Image = rootView.findViewById(R.id.ivStar3);

    currentWord = wordList.get(unitInfo.StudyingIndex);
    activity.setTitleTexts(unitInfo.unitname, currentWord.bookName);
    // Mode 3 is shared by both audio images and all three recording-playback views; mode 2 is
    // shared by the previous and next buttons.
    WordReadClickListener imageClickListener = new WordReadClickListener(this, 3);
    WordReadClickListener buttonClickListener = new WordReadClickListener(this, 2);
    rootView.findViewById(R.id.ivBack).setOnClickListener(new WordReadClickListener(this, 0));
    rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordReadClickListener(this, 5));
    int totalCount = unitInfo.wordcount;
    // The position is 1-based: StudyingIndex 4 in a 20-word unit shows 第5/20个.
    String format = "读音（第%d/%d个）";
    // -100 marks the personal word book
    if (unitInfo._id == -100) {
      format = "单词本-" + format;
    }
    ivTitle.setText(String.format(Locale.CHINESE, format, unitInfo.StudyingIndex + 1, totalCount));
    // The previous button is hidden (not removed) on the first word, so the layout does not shift.
    if (unitInfo.StudyingIndex == 0) {
      preButton.setVisibility(View.INVISIBLE);
    } else {
      preButton.setVisibility(View.VISIBLE);
    }
    // In study mode 1 the next button reads 结束 on the last word and 下一个 elsewhere; every other
    // mode shows 继续.
    if (MainApp.settings.studyMode == 1) {
      if (unitInfo.StudyingIndex == totalCount - 1) {
        nextButton.setText("结束");
      } else {
        nextButton.setText("下一个");
      }
    } else {
      nextButton.setText("继续");
    }
    preButton.setOnClickListener(buttonClickListener);
    nextButton.setOnClickListener(buttonClickListener);
    Button addWordButton = rootView.findViewById(R.id.btAddword);
    Drawable drawableTop;
    if (unitInfo._id == -100) {
      addWordButton.setText("移出单词本");
      drawableTop = getResources().getDrawable(R.drawable.ic_remove_word);
    } else {
      addWordButton.setText("加入单词本");
      drawableTop = getResources().getDrawable(R.drawable.ic_add_word);
    }
    // setCompoundDrawables draws with the drawable's current bounds, so they are set to 24dp
    // square first, or the icon would not appear at the intended size.
    int dp24 = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
    drawableTop.setBounds(0, 0, dp24, dp24);
    addWordButton.setCompoundDrawables(null, drawableTop, null, null);
    addWordButton.setOnClickListener(new WordReadClickListener(this, 1));

    wordText.setText(currentWord.bookName);
    // Each "|" in the meaning becomes an HTML line break, so several meanings show on separate
    // lines.
    chineseText.setText(Html.fromHtml(currentWord.unitName.replace("|", "<br>")));
    phoneticText.setText(currentWord.word);
    textLength = currentWord.bookName.length() / 12 + 2;
    String seconds = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", textLength);
    recordText.setText(seconds);
    if (unitInfo._id == -100) {
      starLayout.setVisibility(View.GONE);
      hisScoreLayout.setVisibility(View.GONE);
      wordSourceText.setVisibility(View.INVISIBLE);
    } else {
      starLayout.setVisibility(View.VISIBLE);
      wordSourceText.setVisibility(View.GONE);
      // The best score is shown only when charIndex is positive, taken from lineIndex divided by
      // ten to one decimal, so 87 shows as 8.7.
      if (currentWord.charIndex > 0) {
        String hisScore = MiscHelper.concatPair("本人最高得分：", new DecimalFormat("0.0").format(currentWord.lineIndex / 10F));
        hisScoreText.setText(hisScore);
        hisScoreLayout.setVisibility(View.VISIBLE);
      } else {
        hisScoreLayout.setVisibility(View.GONE);
      }
      updateScores();
    }

    playStage = 0;
    // A clip is enabled only if its file exists, is a regular file and is not empty. Its path is
    // kept in the view tag for the click listener, and image level 1 or 0 picks the drawable
    // state.
    String audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/audio/" + currentWord.tag;
    File audioFile = new File(audioPath);
    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
      audio0Image.setTag(audioPath);
      audio0Image.setImageLevel(1);
      audio0Image.setOnClickListener(imageClickListener);
      audio0Image.setEnabled(true);
    } else {
      audio0Image.setImageLevel(0);
      audio0Image.setEnabled(false);
    }
    audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.version + "/audio/" + currentWord.note;
    audioFile = new File(audioPath);
    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
      audio1Image.setTag(audioPath);
      audio1Image.setImageLevel(1);
      audio1Image.setOnClickListener(imageClickListener);
      audio1Image.setEnabled(true);
    } else {
      audio1Image.setImageLevel(0);
      audio1Image.setEnabled(false);
    }
    // The user's own recording for this word is named from userId, an underscore and pageIndex,
    // with a .wav extension. The playback views get this path and a listener even when no file
    // exists yet; only the image level shows whether one does.
    audioPath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book")
            .append(MainApp.cachedSettings.version).append("/audio/")
            .append(MainApp.settings.userId).append("_"), currentWord.pageIndex, ".wav");
    audioFile = new File(audioPath);
    if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0) {
      playRecordImage.setImageLevel(1);
    } else {
      playRecordImage.setImageLevel(0);
    }
    playRecordLayout.setTag(audioPath);
    playRecordLayout.setOnClickListener(imageClickListener);
    playRecordText.setTag(audioPath);
    playRecordText.setOnClickListener(imageClickListener);
    playRecordImage.setOnClickListener(imageClickListener);
    playRecordImage.setTag(audioPath);
    recordLayout.setOnClickListener(new WordReadClickListener(this, 4));
    // The completion listener receives the recording prompt text, so playback finishing can go
    // through ReadItem with mode 3.
    mediaPlayer.setOnCompletionListener(new ReadItem(this, seconds, 3));

    // The shield and score rows start hidden each time a word is shown.
    shieldLayout.setVisibility(View.INVISIBLE);
    scoreLayout.setVisibility(View.INVISIBLE);

    // In study mode 1 the first available clip plays at once by calling the listener directly; the
    // tag clip (audio0) comes first, and the note clip (audio1) is used only if audio0 is
    // disabled.
    if (MainApp.settings.studyMode == 1) {
      if (audio0Image.isEnabled()) {
        imageClickListener.onClick(audio0Image);
      } else if (audio1Image.isEnabled()) {
        imageClickListener.onClick(audio1Image);
      }
    }
  }

  @Override
  public final void onServerResponse(int statusCode, String reqTag, JSONArray array, String jsonString) {
    // Only status 72 for the latest request tag is handled; other responses are ignored.
    if ((statusCode == 72) && reqTag.equals(requestTag)) {
      String wordAction;
      // The word book (-100) only offers removal, so the verb is 移出 there and 添加 elsewhere.
      if (unitInfo._id == -100) {
        wordAction = "移出";
      } else {
        wordAction = "添加";
      }
      String wordName = currentWord.bookName;
      String message;
      // Only the exact body "OK" counts as success; it sets cachedSettings.loaded to true, and any
      // other body shows a try-again message.
      if (jsonString.equals("OK")) {
        MainApp.cachedSettings.loaded = true;
        message = wordAction + "单词“" + wordName + "”成功。";
      } else {
        message = "未能正确" + wordAction + "单词“" + wordName + "，请稍后再试。";
      }
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
  }
}
