/*
 * Runs a spelling exercise for one word of the last studied unit. The word at the unit's
 * StudyingIndex is shown as a row of blanks above a shuffled grid of letter tiles, along with its
 * texts, audio icons and stars. onViewCreated builds all of this and hands input to touch and
 * click handler objects, each given this fragment and a numeric code. gradeAnswer scores the text
 * in wordText against the word, keeps a better score in the word's ReadingState, sends it to the
 * server for units with a non-negative id, and calls updateStatistics to recompute the unit totals
 * and stars. The media player and timer made in onViewCreated are released in onDestroyView.
 */
package com.cysaren.xxword.columns.word;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.model.ReadingState;
import app.util.MiscHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

public class WordWrite extends BaseFragment
{
	/**
	 * Read once, when the fragment object is created, so the fragment stays on that unit even if
	 * cachedSettings.lastUnit is replaced later.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
	/**
	 * Holds the same list reference as unitInfo.m_wordlist, so updateStatistics, which reads it
	 * through unitInfo, walks the same entries.
	 */
	public final ArrayList wordList = unitInfo.m_wordlist;
	/**
	 * The entry at unitInfo.StudyingIndex, picked in onViewCreated; gradeAnswer writes the best
	 * spelling score and rating level into it.
	 */
	public ReadingState currentWord;
	
	public Button prevButton, nextButton;
	public TextView wordText;
	//评语
	public TextView commentText;
	//得分
	public TextView scoreText;
	//历史最高得分
	public TextView historyScoreText;
	/**
	 * Clicks on it go to ClickHandler code 4.
	 */
	public TextView spyText;

	//字母个数
	public int letterCount;
	//拼写占位符
	public String maskedText;

	/**
	 * A new player is made in each onViewCreated; prepare and completion events go to
	 * SwitchPreparedListener code 16 and CompletionHandler code 22.
	 */
	public MediaPlayer audioPlayer;
	
	public LinearLayout scoreLayout;
	/**
	 * gradeAnswer shows the first N of these as full, where N is the rating level from
	 * AppHelper.getRatingLevel.
	 */
	public ImageView shield1, shield2, shield3, shield4, shield5;
	public LinearLayout shieldLayout;
	public LinearLayout historyLayout;

	/**
	 * Set by updateStatistics from the current word's level fields.
	 */
	public ImageView star1, star2, star3;

	public int pageIndex;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		pageName = WordWrite.class.getSimpleName();

		View rootView = inflater.inflate(R.layout.fragment_wordwrite, container, false);
		return rootView;
	}

	/**
	 * Created at the end of onViewCreated and cancelled in onDestroyView.
	 */
	public DispatchTimer timer;

	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();

		// Playback is stopped only if running, then the player is released and nulled, so a later
		// call skips this block.
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying())
				audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}

		if (timer != null)
			timer.cancel();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		activity.setTitleTexts(MainApp.cachedSettings.bookName,
			MainApp.cachedSettings.path);
		// A saved position past the end of the list is reset to the first word, so the get below
		// cannot go out of range.
		if (unitInfo.StudyingIndex >= wordList.size())
			unitInfo.StudyingIndex = 0;

		audioPlayer = new MediaPlayer();
		audioPlayer.setOnPreparedListener(new SwitchPreparedListener(16, this));
		audioPlayer.setOnCompletionListener(new CompletionHandler(22, this));

		TextView titleText = (TextView) rootView.findViewById(R.id.tvTitle);
		wordText = (TextView) rootView.findViewById(R.id.tvWorden);
		TextView wordcnText = (TextView) rootView.findViewById(R.id.tvWordcn);
		TextView phoneticText = (TextView) rootView.findViewById(R.id.tvPhonetic);

		ImageView audio0Image = (ImageView) rootView.findViewById(R.id.ivAudio0);
		ImageView audio1Image = (ImageView) rootView.findViewById(R.id.ivAudio1);

		prevButton = (Button) rootView.findViewById(R.id.btPre);
		nextButton = (Button) rootView.findViewById(R.id.btNxt);

		shieldLayout = (LinearLayout) rootView.findViewById(R.id.llShield);
		scoreLayout = (LinearLayout) rootView.findViewById(R.id.llScore);
		scoreText = (TextView) rootView.findViewById(R.id.tvScore);
		commentText = (TextView) rootView.findViewById(R.id.tvComment);
		shield1 = (ImageView) rootView.findViewById(R.id.ivShield1);
		shield2 = (ImageView) rootView.findViewById(R.id.ivShield2);
		shield3 = (ImageView) rootView.findViewById(R.id.ivShield3);
		shield4 = (ImageView) rootView.findViewById(R.id.ivShield4);
		shield5 = (ImageView) rootView.findViewById(R.id.ivShield5);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.llHisScore);
		historyScoreText = (TextView) rootView.findViewById(R.id.tvHisScore);

		LinearLayout lettersLayout = (LinearLayout) rootView.findViewById(R.id.llLetters);

		TextView wordfromText = (TextView) rootView.findViewById(R.id.tvWordfrom);
		LinearLayout starLayout = (LinearLayout) rootView.findViewById(R.id.llStar);
		star1 = (ImageView) rootView.findViewById(R.id.ivStar1);
		star2 = (ImageView) rootView.findViewById(R.id.ivStar2);
		star3 = (ImageView) rootView.findViewById(R.id.ivStar3);

		// letterCount restarts at zero for each word; gradeFlag starts true, so gradeAnswer does
		// nothing until the flag is cleared.
		letterCount = 0;
		gradeFlag = true;

		currentWord = (ReadingState)wordList.get(unitInfo.StudyingIndex);
		activity.setTitleTexts(unitInfo.unitname, currentWord.bookName);

		// Code 3 serves the two audio icons; code 2 serves both the previous and next buttons.
		ClickHandler clickListener = new ClickHandler(this, 3);
		ClickHandler towardClickListener = new ClickHandler(this, 2);

		rootView.findViewById(R.id.ivBack).setOnClickListener(
			new ClickHandler(this, 0));
		rootView.findViewById(R.id.ivMenu).setOnClickListener(
			new ClickHandler(this, 5));

		int count;
		count = unitInfo.wordcount;
		// Shows a 1-based position out of unitInfo.wordcount, not out of the list size; _id -100
		// selects the word-book title, and the same value switches the add button and hides the
		// stars below.
		titleText.setText(String.format(Locale.CHINESE,
			(unitInfo._id == -100) ? "单词本-拼写（第%d/%d个）" :
			"拼写（第%d/%d个）",
			unitInfo.StudyingIndex + 1, count));

		if (unitInfo.StudyingIndex == 0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);
		// Label is "继续" when studyMode is not 2, the unit id is not 100 and the word has entries;
		// otherwise "结束" on the last word, else "下一个". With null entries the layout's label stays.
		if (currentWord.entries != null) {
			if (MainApp.settings.studyMode != 2
				&& unitInfo._id != 100
				&& currentWord.entries.size() > 0)
				nextButton.setText("继续");
			else if (unitInfo.StudyingIndex == count - 1)
				nextButton.setText("结束");
			else nextButton.setText("下一个");
		}
		prevButton.setOnClickListener(towardClickListener);
		nextButton.setOnClickListener(towardClickListener);

		int len;
		String tmpStr;
		maskedText = "";
		// One "_ " pair per character, so character j of the word sits at index 2j of the shown
		// text, which gradeAnswer depends on; distinct characters are gathered for the tiles.
		len = currentWord.bookName.length();
		if (len > 0) {
			StringBuilder sBuilder = new StringBuilder();
			ArrayList<String> arrayList = new ArrayList<>();

			for (int i = 0; i < len; ++i) {
				sBuilder.append("_ ");
				tmpStr = currentWord.bookName.substring(i, i+1);
				if (!arrayList.contains(tmpStr))
					arrayList.add(tmpStr);
			}
			maskedText = sBuilder.toString();

			//补充随机干扰字母，数量不足时直接使用全部字母
			int lettersCount = arrayList.size() +
				MainApp.cachedSettings.chunkSize;
			if (lettersCount < 26 - MainApp.cachedSettings.chunkSize) {
				while (arrayList.size() < lettersCount) {
					// 97 plus a value in [0, 26) gives a lowercase letter from 'a' to 'z'.
					tmpStr = String.valueOf((char) (int) (26*Math.random() + 97));
					if (!arrayList.contains(tmpStr))
						arrayList.add(tmpStr);
				}
			}
			else {
				for (int i = 0; i < 26; ++i) {
					tmpStr = String.valueOf((char) (i + 97));
					if (!arrayList.contains(tmpStr))
						arrayList.add(tmpStr);
				}
			}
			// Shuffled so the word's own letters are not laid out first and in order.
			Collections.shuffle(arrayList);
			//按屏幕宽度计算每行字母数，并使各行字母数均匀
			int lettersSize = getResources().getDimensionPixelSize(R.dimen.App_size_dp44);
			int margin = getResources().getDimensionPixelSize(R.dimen.App_size_dp1) * 2;
			int width = MainApp.counter -
				getResources().getDimensionPixelSize(R.dimen.App_size_dp12) * 2;
			// rowNum first holds how many tiles fit in one row, then the number of rows, then the
			// balanced tiles per row. Example: 7 fit and 15 tiles gives 3 rows, then ceil(15/3) =
			// 5 per row, so rows of 5, 5, 5 instead of 7, 7, 1.
			int rowNum = width / (lettersSize + margin);
			rowNum = (int)Math.ceil(arrayList.size() / ((double) rowNum));
			rowNum = (int)Math.ceil(arrayList.size() / ((double) rowNum));
			LinearLayout lettersRowLayout = null;

			WordWriteTouchListener touchListener =
				new WordWriteTouchListener(this, 1);
			TextView letterButton;
			LinearLayout.LayoutParams params;
			for (int i = 0; i < arrayList.size(); i++) {
				// A new row starts every rowNum tiles; i = 0 always starts one, so
				// lettersRowLayout is set before the first tile is added.
				if (i % rowNum == 0) {
					lettersRowLayout = new LinearLayout(activity);
					params = MiscHelper.createLinearParams(
						lettersRowLayout,
						0, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					lettersRowLayout.setLayoutParams(params);
					lettersLayout.addView(lettersRowLayout);
				}

				letterButton = new TextView(activity);
				letterButton.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp44),
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp44));
				params.gravity = Gravity.CENTER;
				params.setMargins(
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp1),
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp1),
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp1),
					getResources()
						.getDimensionPixelSize(R.dimen.App_size_dp1));
				letterButton.setLayoutParams(params);
				letterButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				letterButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				letterButton.setText(arrayList.get(i));
				letterButton.setTextColor(
					getResources()
						.getColor(R.color.colorLightBlack));
				letterButton.setBackgroundResource(R.drawable.gradual_blue);

				// Every tile shares one listener with code 1.
				letterButton.setOnTouchListener(touchListener);
				lettersRowLayout.addView(letterButton);
			}
		}

		// For an empty word the text is empty and no tiles are built.
		wordText.setText(maskedText);
		// "|" separators become line breaks through Html.fromHtml.
		wordcnText.setText(Html.fromHtml(currentWord.unitName.replace("|", "<br>")));
		phoneticText.setText(currentWord.word);

		Button addButton = (Button) rootView.findViewById(R.id.btAddword);
		Drawable icon;
		if (unitInfo._id == -100) {
			addButton.setText("移出单词本");
			icon = getResources().getDrawable(R.drawable.ic_remove_word);
		}
		else {
			addButton.setText("加入单词本");
			icon = getResources().getDrawable(R.drawable.ic_add_word);
		}
		// setCompoundDrawables draws with the bounds already on the drawable, so they are set here
		// to 24dp square.
		icon.setBounds(0, 0,
			getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
			getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
		addButton.setCompoundDrawables(null, icon, null, null);
		addButton.setOnClickListener(new ClickHandler(this, 1));

		// Word-book units hide stars and history and skip updateStatistics, which also returns
		// early for negative ids.
		if (unitInfo._id == -100) {
			starLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			wordfromText.setVisibility(View.INVISIBLE);
		}
		else {
			starLayout.setVisibility(View.VISIBLE);
			wordfromText.setVisibility(View.GONE);

			DecimalFormat df = new DecimalFormat("0.0");
			// wordCount holds the best score times ten, so 850 is shown as 85.0; the line appears
			// only when selectedCount is above zero.
			if (currentWord.selectedCount > 0) {
				historyScoreText.setText(String.format(Locale.CHINESE,
					"本人最高得分：%s",
				df.format(((float) currentWord.wordCount) / 10)));
				historyLayout.setVisibility(View.VISIBLE);
			}
			else
				historyLayout.setVisibility(View.GONE);
			updateStatistics();
		}

		String audioPath, audioFile;
		// Each audio icon is enabled only when its file exists, is a regular file and is
		// non-empty; the path is stored as the view tag for the click handler.
		audioPath = MainApp.filesPath + "/book" +
				MainApp.cachedSettings.version + "/audio/";
		audioFile = audioPath + currentWord.tag;
		java.io.File f;
		f = new java.io.File(audioFile);
		if (f.exists() && f.isFile() && f.length() > 0) {
			audio0Image.setTag(audioFile);
			audio0Image.setImageLevel(1);
			audio0Image.setOnClickListener(clickListener);
			audio0Image.setEnabled(true);
		}
		else {
			audio0Image.setImageLevel(0);
			audio0Image.setEnabled(false);
		}
		audioFile = audioPath + currentWord.note;
		f = new java.io.File(audioFile);
		if (f.exists() && f.isFile() && f.length() > 0) {
			audio1Image.setTag(audioFile);
			audio1Image.setImageLevel(1);
			audio1Image.setOnClickListener(clickListener);
			audio1Image.setEnabled(true);
		}
		else {
			audio1Image.setImageLevel(0);
			audio1Image.setEnabled(false);
		}

		// Score and shields stay hidden until gradeAnswer shows them.
		shieldLayout.setVisibility(View.INVISIBLE);
		scoreLayout.setVisibility(View.INVISIBLE);

		// Clear, delete and OK share one listener with code 0.
		WordWriteTouchListener buttonTouchListener =
			new WordWriteTouchListener(this, 0);

		Button clearButton = (Button) rootView.findViewById(R.id.btClear);
		Button delButton = (Button) rootView.findViewById(R.id.btDel);
		Button okButton = (Button) rootView.findViewById(R.id.btOK);

		clearButton.setText("清空");
		okButton.setText("确定");
		delButton.setText("删除");

		clearButton.setOnTouchListener(buttonTouchListener);
		delButton.setOnTouchListener(buttonTouchListener);
		okButton.setOnTouchListener(buttonTouchListener);

		spyText = (TextView)rootView.findViewById(R.id.tvSpy);
		spyText.setOnClickListener(new ClickHandler(this, 4));

		timer = new DispatchTimer(20, this);
	}

	/**
	 * Walks every word in the unit to rebuild its done count, average scores, wrong count and
	 * right rate, then sets the three stars for the current word. Nothing changes for units with a
	 * negative id.
	 */
	public final void updateStatistics()
	{
		if (unitInfo._id < 0)
			return ;

		int i, len;
		double readScore = 0, writeScore = 0, useScore = 0;
		int donecount = 0, rightCount = 0, wrongCount = 0;
		ReadingState tmpObj;
		len = unitInfo.m_wordlist.size();
		for (i = 0; i < len; ++i) {
			tmpObj = (ReadingState) unitInfo.m_wordlist.get(i);
			// A word counts as done when its first two scores are above 2 and the other two are
			// either -1 or above 2.
			if (tmpObj.lineIndex > 2
				&& tmpObj.wordCount > 2
				&& (tmpObj.endPos == -1 || tmpObj.endPos > 2)
				&& (tmpObj.unitIndex == -1 || tmpObj.unitIndex > 2))
				donecount++;

			// Only positive scores are summed, so -1 values add nothing.
			readScore = tmpObj.lineIndex > 0 ? readScore + tmpObj.lineIndex : readScore;
			writeScore = tmpObj.wordCount > 0 ? writeScore + tmpObj.wordCount : writeScore;
			useScore = (tmpObj.endPos > 0) ? (useScore + tmpObj.endPos) : useScore;
			useScore = (tmpObj.unitIndex > 0) ? (useScore + tmpObj.unitIndex) : useScore;

			// Each of the four level fields above 2 counts one right answer; wrongCount adds one
			// for each score of 0 or more whose paired level is below 3.
			if (tmpObj.charIndex > 2)
				rightCount++;
			if (tmpObj.selectedCount > 2)
				rightCount++;
			if (tmpObj.startPos > 2)
				rightCount++;
			if (tmpObj.lastPos > 2)
				rightCount++;

			if (tmpObj.lineIndex >= 0 && tmpObj.charIndex < 3)
				wrongCount++;
			if (tmpObj.wordCount >= 0 && tmpObj.selectedCount < 3)
				wrongCount++;
			if (tmpObj.endPos >= 0 && tmpObj.startPos < 3)
				wrongCount++;
			if (tmpObj.unitIndex >= 0 && tmpObj.lastPos < 3)
				wrongCount++;
		}
		unitInfo.donecount = donecount;
		if (unitInfo.wordcount > 0) {
			// Sum divided by word count and then by ten, truncated. Example: scores 850 and 600
			// over wordcount 2 give 1450 / 2 / 10 = 72.5, stored as 72.
			unitInfo.readscore = ((int) (readScore / unitInfo.wordcount / 10));
			unitInfo.writescore = ((int)(writeScore / unitInfo.wordcount / 10));
		}
		else {
			unitInfo.readscore = 0;
			unitInfo.writescore = 0;
		}
		// The use score is averaged over the questions beyond two per word, and is 0 when there
		// are none.
		if (unitInfo.m_questionCount - unitInfo.wordcount*2 > 0)
			unitInfo.usescore = ((int)(useScore / (unitInfo.m_questionCount - unitInfo.wordcount*2) / 10));
		else
			unitInfo.usescore = 0;
		unitInfo.wordwrongcount = wrongCount;
		// Percent of m_questionCount with one decimal; 7 right of 20 gives "35.0%".
		double rate = ((double) rightCount * 100) / unitInfo.m_questionCount;
		DecimalFormat df = new DecimalFormat("0.0");
		unitInfo.wordrightrate = df.format(rate) + "%";

		if (currentWord.charIndex >= 3)
			star1.setImageResource(R.drawable.ic_star_on);
		else
			star1.setImageResource(R.drawable.ic_star_off);
		if (currentWord.selectedCount >= 3)
			star2.setImageResource(R.drawable.ic_star_on);
		else
			star2.setImageResource(R.drawable.ic_star_off);
		// When startPos and lastPos are both -1, star3 follows the first two stars; otherwise it
		// is off if either is in 0 to 2, else on. Example: startPos -1 and lastPos 4 turn it on.
		if (currentWord.startPos == -1
			&& currentWord.lastPos == -1) {
			if (currentWord.charIndex >= 3
				&& currentWord.selectedCount >= 3)
				star3.setImageResource(R.drawable.ic_star_on);
			else
				star3.setImageResource(R.drawable.ic_star_off);
		}
		else if ((currentWord.startPos >= 0 && currentWord.startPos < 3) ||
			(currentWord.lastPos >= 0 && currentWord.lastPos < 3))
			star3.setImageResource(R.drawable.ic_star_off);
		else
			star3.setImageResource(R.drawable.ic_star_on);
	}

	public String requestTag;

	/**
	 * While true, gradeAnswer returns at once; it is set again on entry so one answer is graded
	 * once.
	 */
	public boolean gradeFlag;

	public static void gradeAnswer(WordWrite fragment)
	{
		if (fragment.gradeFlag)
			return;
		fragment.gradeFlag = true;

		int count, right;
		count = 0;
		right = 0;
		String tmpStr1, tmpStr2, text1, text2;
		text1 = fragment.currentWord.bookName;
		text2 = fragment.wordText.getText().toString();
		SpannableString spannableString = new SpannableString(text2);
		// Character j of the word is compared, ignoring case, with index 2j of the shown text; the
		// colour span covers that letter and the space after it.
		for (int j = 0; j < text1.length(); j++) {
			count++;
			tmpStr1 = text1.substring(j, j + 1);
			tmpStr2 = text2.substring(2*j, 2*j + 1);
			if (tmpStr1.toLowerCase().equals(tmpStr2.toLowerCase())) {
				right++;
				spannableString.setSpan(new ForegroundColorSpan(Color.GREEN),
					2*j, 2*j + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				spannableString.setSpan(new ForegroundColorSpan(Color.RED),
					2*j, 2*j + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		fragment.wordText.setText(spannableString);

		double keyRate, useRate;
		// An empty word gives a rate of 0.
		if (count > 0)
			keyRate = ((double) right) / count;
		else keyRate = 0;
		useRate = 0;
		// Using more tiles than the word has scales the score down. Example: "cat" with 2 right
		// and letterCount 4 gives 100 × 2/3 × 3/4 = 50.0; fewer than 3 taps gives 66.7;
		// letterCount 0 gives 0.
		if (fragment.letterCount > 0) {
			if (fragment.letterCount < fragment.currentWord.bookName.length())
				useRate = keyRate * 100;
			else
				useRate = 100 * keyRate * fragment.currentWord.bookName.length() /
					fragment.letterCount;
		}
		int shield;
		shield = AppHelper.getRatingLevel(useRate);
		String s = AppHelper.getPraiseText(useRate);
		// US symbols keep a '.' decimal point, so Double.parseDouble below can read sc back in any
		// device locale.
		DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		String sc = df.format(useRate);
		fragment.scoreText.setText(String.format(Locale.CHINESE,
			"得分：%s", sc));
		fragment.commentText.setText(s);

		// Only a better score is stored, for example 66.7 as 667, with the rating level in
		// selectedCount; the unit totals are then recomputed.
		if (Double.parseDouble(sc)*10 > fragment.currentWord.wordCount) {
			fragment.currentWord.wordCount = (int)(Double.parseDouble(sc)*10);
			fragment.currentWord.selectedCount = shield;

			if (fragment.unitInfo._id >= 0) {
				(new NetworkTask(fragment.activity))
					.submitWord(String.valueOf(111),
						String.valueOf(fragment.unitInfo.m_questionCount),
						String.valueOf(fragment.currentWord.pageIndex),
						String.valueOf((fragment.currentWord.entries != null
							? fragment.currentWord.entries.size() : 0) + 2),
						String.valueOf(fragment.currentWord.lineIndex),
						String.valueOf(fragment.currentWord.wordCount),
						String.valueOf(fragment.currentWord.endPos),
						String.valueOf(fragment.currentWord.unitIndex));
			}
			fragment.updateStatistics();
		}

		// The best-score line is refreshed and shown even when the score did not improve.
		df = new DecimalFormat("0.0");
		sc = df.format(((float)fragment.currentWord.wordCount / 10));
		fragment.historyScoreText.setText(String.format(Locale.CHINESE,
			"本人最高得分：%s", sc));
		fragment.historyLayout.setVisibility(View.VISIBLE);

		// Shield k is full when the level is at least k, so level 3 fills the first three and
		// leaves two empty.
		if (shield >= 1)
			fragment.shield1.setImageResource(R.drawable.ic_shield_full_d);
		else
			fragment.shield1.setImageResource(R.drawable.ic_shield_full_u);
		if (shield >= 2)
			fragment.shield2.setImageResource(R.drawable.ic_shield_full_d);
		else
			fragment.shield2.setImageResource(R.drawable.ic_shield_full_u);
		if (shield >= 3)
			fragment.shield3.setImageResource(R.drawable.ic_shield_full_d);
		else
			fragment.shield3.setImageResource(R.drawable.ic_shield_full_u);
		if (shield >= 4)
			fragment.shield4.setImageResource(R.drawable.ic_shield_full_d);
		else
			fragment.shield4.setImageResource(R.drawable.ic_shield_full_u);
		if (shield >= 5)
			fragment.shield5.setImageResource(R.drawable.ic_shield_full_d);
		else
			fragment.shield5.setImageResource(R.drawable.ic_shield_full_u);
		fragment.scoreLayout.setVisibility(View.VISIBLE);
		fragment.shieldLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onServerResponse(int requestCode, String tag,
		JSONArray jsonArray, String result)
	{
		// Only the reply with code 72 whose tag equals requestTag is handled; "OK" sets
		// cachedSettings.loaded, and any other result shows a retry message.
		if (requestCode == 72
			&& tag.equals(requestTag)) {

			String op = (unitInfo._id == -100) ? "移出" : "添加";
			String name = currentWord.bookName;
			if (result.equals("OK")) {
				MainApp.cachedSettings.loaded = true;
				result = op + "单词“" + name + "”成功。";
			}
			else
				result = "未能正确" + op + "单词“" + name + "”，请稍后再试。";

			Toast.makeText(activity, result, Toast.LENGTH_SHORT)
				.show();
		}
	}

}
