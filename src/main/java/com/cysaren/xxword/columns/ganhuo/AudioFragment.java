/*
 * Builds and shows one exercise dialog for a ReadProgress question, and picks the layout from
 * question.bookId. Values 1, 2 and 4 fill the first scroll view with choice rows, pictures or an
 * audio control. Values 3, 5 and 6 fill the second scroll view with underscore blanks and
 * draggable answer words. The constructor builds the whole view tree at once and passes this
 * object to every listener, timer and runnable it wires, so those helpers share its public fields
 * (mediaPlayer, blanks, dragArea, textSize and the rest). show() must be called afterwards to put
 * contentView into the dialog window and size it. The static helpers shrink text to fit, which
 * needs laid-out widths, and markAnswers checks each blank against the caret-separated answers in
 * question.meaning.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.exercise.PlayErrorListener;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.WordWrapView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;
import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;

public final class AudioFragment
{
	/**
	 * Created with the DialogTools style; the constructor registers ReleaseOnDismissListener(5,
	 * this) as its dismiss listener.
	 */
	public final Dialog dialog;
	public final Context context;
	/**
	 * The constructor casts the incoming Context to this type, so passing anything that is not a
	 * BaseActivity throws ClassCastException.
	 */
	public final BaseActivity activity;
	/**
	 * Supplies every input the constructor reads: bookId picks the layout, phonetic names a media
	 * file under bookPath, title holds options or image names, unitName holds the stem, meaning
	 * holds the caret-separated answers and pronunciation gates the hint for bookId 4.
	 */
	public final ReadProgress question;
	public final PreparedCallback callback;
	//
	public final View contentView;// 布局文件
	public final Resources resources;// 资源
	/**
	 * Orientation 0 selects the MainApp.counter width and 88% height branch both here and in
	 * show(); any other value selects the 75% width branch.
	 */
	public final int orientation;// 横屏竖屏
	public final int dialogWidth;// 对话框宽度
	public final int dialogHeight;// 对话框高度
	//
	public DispatchTimer hintDialog;
	/**
	 * Created for bookIds 2, 3 and 4 only; it stays null for the other layouts.
	 */
	public MediaPlayer mediaPlayer;// 音频播放器
	public ImageView audioButton;//
	public TextView answersHeader;
	public LinearLayout questionsLayout;// 题干内容，多个横向线性布局
	public WordWrapView questionWords;// 题干选项自动换行控件
	public LinearLayout itemContainer;
	/**
	 * Holds an invisible twin TextView for every answer chip, so it is filled only for bookIds 3,
	 * 5 and 6.
	 */
	public RelativeLayout dragArea;// 拖拽区域
	public WordWrapView answerWords;// 答案选项自动换行控件
	/**
	 * Built from MainApp.filesPath, "/book", the bookId from cachedSettings (not question.bookId)
	 * and "/lesson/". Image names are appended to it directly, so it must end with a separator.
	 */
	public final String bookPath;// 课程资源路径
	/**
	 * Filled only for bookId 2, one entry per line of question.title.
	 */
	public String[] imageNames;// 图片名
	public TextView tipsView;
	/**
	 * Raw list of TextView blanks in question order for bookIds 5 and 6; markAnswers and
	 * fitAnswerTexts read it by position.
	 */
	public ArrayList blanks;// 横线

	//存储页面布局显示字体的大小
	public float textSize;
	public float questionTextSize;
	public float scaleFactor;
	public int questionIndex;
	public int selectedIndex;
	public int itemIndex;

	/**
	 * Builds the whole view tree for the question. Each bookId branch finds its own views in
	 * contentView, so fields that belong to other branches stay null.
	 */
	public AudioFragment(Context context, ReadProgress question, PreparedCallback callback, int orientation)
	{
		dialog = new Dialog(context, R.style.DialogTools);
		activity = (BaseActivity) context;
		resources = context.getResources();
		// Inflated with no parent; the window sizes it later in show().
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_test, null);
		// Every child view created below uses the inflated view's context.
		this.context = contentView.getContext();
		this.question = question;
		this.callback = callback;
		this.orientation = orientation;
		// Example with MainApp.reserved = 2000: orientation 0 gives dialogHeight = (int)(2000 *
		// 0.88) = 1760, and the other branch gives dialogWidth = (int)(2000 * 0.75) = 1500.
		if (orientation == 0) {
			dialogWidth = MainApp.counter;
			dialogHeight = (int)((double)MainApp.reserved * 0.88D);
		} else {
			dialogWidth = (int)((double)MainApp.reserved * 0.75D);
			dialogHeight = MainApp.counter;
		}
		dialog.setOnDismissListener(new ReleaseOnDismissListener(5, this));
		bookPath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
				MainApp.cachedSettings.bookId, "/lesson/");
		TextView infoView = contentView.findViewById(R.id.tvExerciseInfo);
		TextView exerciseInfo = infoView;
		String phonetic = question.phonetic;
		String title = question.title;
		// Exactly one of these two scroll views is made visible in each branch below, the default
		// branch included.
		ScrollView ScrollViewNot = contentView.findViewById(R.id.svtype1_2_4);
		ScrollView ScrollViewISYES = contentView.findViewById(R.id.svtype3_5_6);
		int bookId = question.bookId;
		Context viewContext = this.context;
		switch(bookId)
		{
			case 1: case 2: case 4:
				TextView tvTips_1_2_4 =  (contentView.findViewById(R.id.tvTips_1_2_4));
				tipsView = tvTips_1_2_4;
				audioButton = (contentView.findViewById(R.id.ivAudio));
				itemContainer = contentView.findViewById(R.id.llItems);
				ImageView iv_Exercise = contentView.findViewById(R.id.ivExercise);
				ImageView imageView = (iv_Exercise);
				TextView tv_question = (contentView.findViewById(R.id.tvQuestion));
				TextView questionView = tv_question;
				Resources resources = this.resources;
				String question_tv = question.unitName;
				ScrollViewNot.setVisibility(View.VISIBLE);
				ScrollViewISYES.setVisibility(View.GONE);
				// Becomes true when non-blank text follows the first caret in unitName; it then
				// shows the tips view and creates hintDialog.
				boolean isPlayAudio = false;
				switch(bookId)
				{
					case 1:
						audioButton.setVisibility(View.GONE);
						// For bookId 1, phonetic is an image file name and is only used when it is
						// longer than two characters; bookIds 2 and 4 treat the same field as an
						// audio file name.
						if(phonetic != null && phonetic.length() > 2)
						{
							exerciseInfo.setText("请根据题干和图片，选出正确的选项。");
							int width;
							int height;
							if(orientation == 0)
							{
								// Portrait-style sizing takes the dialog width less 152dp, rounded
								// by the +0.5F, with a 4:3 height. Example: dialogWidth 1080 at
								// density 2 gives 1080 - 304 = 776 wide and 582 high.
								width = dialogWidth - (int)(MainApp.density * 152F + 0.5F);
								height = (int)((double)width * 0.75D);
							} else
							{
								// The other orientation uses a third of the dialog height with a
								// 16:9 width. Example: dialogHeight 900 gives 300 high and 300 *
								// 16 / 9 = 533 wide.
								height = dialogHeight / 3;
								width = height * 16 / 9;
							}
							imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
							File exerciseIcon = new File(MiscHelper.concatPair(bookPath, phonetic));
							// A missing file gets a failure placeholder bitmap of the same width
							// and height, so the layout size does not change.
							if(exerciseIcon.exists())
								imageView.setImageURI(Uri.fromFile(exerciseIcon));
							else
								(imageView).setImageBitmap(AppHelper.createIconBitmap(viewContext, R.drawable.img_load_failure, width, height, false));
						} else
						{
							exerciseInfo.setText("请根据题干，选出正确的选项。");
							imageView.setVisibility(View.GONE);
						}
						if(!TextUtils.isEmpty(question_tv))
						{
							// Shows only the text before the first caret. Each "___" becomes a
							// highlighted five-underscore span rendered through Html.fromHtml, and
							// the text after the caret is kept to decide whether a hint exists.
							questionView.setText(Html.fromHtml(question_tv.substring(0, question_tv.indexOf("^")).replace("___", "<span style=\"background-color: #BDFD60;\">_____</span>")));
							question_tv = question_tv.substring(question_tv.indexOf("^") + 1);
							if(!TextUtils.isEmpty(question_tv.trim()))
								isPlayAudio = true;
						} else
						{
							questionView.setText("");
						}
						if(isPlayAudio)
						{
							tvTips_1_2_4.setVisibility(View.VISIBLE);
							tvTips_1_2_4.setOnClickListener(new PopupClickListener(this, 2));
							hintDialog = new DispatchTimer(11, this);
						} else
						{
							tvTips_1_2_4.setVisibility(View.GONE);
						}
						// One listener serves every option row; each row is told apart by the
						// Integer index set as its tag.
						ColumnTouchListener touchListener1 = new ColumnTouchListener(this, 4);
						if(title != null && title.trim().length() > 0)
						{
							String alphabet[] = title.split("\r\n");
							for(int i = 0; i < alphabet.length; i++)
							{
								// Labels start at character 65, 'A', so the rows read "A. ", "B. "
								// and so on in title line order.
								String text = (char)(65 + i) + ". " + alphabet[i];
								TextView itemView = new TextView(this.context);
								// 8388611 is the value of Gravity.START.
								itemView.setGravity(8388611);
								itemView.setPadding(resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0, resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0);
								LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
								itemParams.gravity = 8388611;
								itemParams.setMargins(resources.getDimensionPixelSize(R.dimen.App_size_dp1), resources.getDimensionPixelSize(R.dimen.App_size_dp4), resources.getDimensionPixelSize(R.dimen.App_size_dp1), resources.getDimensionPixelSize(R.dimen.App_size_dp4));
								itemView.setLayoutParams(itemParams);
								itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
								// This second setPadding replaces the one above, so each row ends
								// with zero horizontal padding and dp4 top and bottom padding.
								itemView.setPadding(0, resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0, resources.getDimensionPixelSize(R.dimen.App_size_dp4));
								itemView.setText(text);
								itemView.setTextColor(resources.getColor(R.color.colorAndroidText));
								itemView.setBackgroundResource(R.drawable.gradual_blue);
								// When the drawable loads, it is bounded to 24dp square and shown
								// at the start of the row; when it is null, setCompoundDrawables
								// gets null for the left slot.
								Drawable drawable = DrawableLoader.load(this.context, R.drawable.shape_none);
								if(drawable != null)
									drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.App_size_dp24), resources.getDimensionPixelSize(R.dimen.App_size_dp24));
								itemView.setCompoundDrawablePadding(0);
								itemView.setCompoundDrawables(drawable, null, null, null);
								itemView.setOnTouchListener(touchListener1);
								itemView.setTag(Integer.valueOf(i));
								itemContainer.addView(itemView);
							}

						}
						break;

					case 2:
						iv_Exercise.setVisibility(View.GONE);
						audioButton.setVisibility(View.VISIBLE);
						// bookId 2 plays the stem audio through a player whose prepared and
						// completion listeners receive this object.
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setOnPreparedListener(new SwitchPreparedListener(6, this));
						mediaPlayer.setOnCompletionListener(new CompletionHandler(11, this));
						PopupClickListener listener = new PopupClickListener(this, 1);
						String audioFile;
						File audioFiles = new File(audioFile = MiscHelper.concatPair(bookPath, phonetic));
						// The click listener is wired only for an existing, non-empty regular
						// file. Image level 1 or 0 picks the button's enabled or disabled look.
						if(audioFiles.exists() && audioFiles.isFile() && audioFiles.length() > 0L)
						{
							// The button's tag holds the full audio path.
							audioButton.setTag(audioFile);
							audioButton.setImageLevel(1);
							audioButton.setOnClickListener(listener);
						} else
						{
							audioButton.setImageLevel(0);
						}
						if(!TextUtils.isEmpty(question_tv))
						{
							// Unlike bookId 1, a caret at index 0 or no caret at all leaves the
							// whole unitName as the stem.
							int pos = question_tv.indexOf("^");
							if(pos > 0)
							{
								questionView.setText(question_tv.substring(0, question_tv.indexOf("^")));
								question_tv = question_tv.substring(pos + 1);
								if(!TextUtils.isEmpty(question_tv.trim()))
									isPlayAudio = true;
							} else
							{
								questionView.setText(question_tv);
							}
							// Tapping the stem text uses the same listener instance as the audio
							// button.
							questionView.setOnClickListener(listener);
						} else
						{
							questionView.setText("");
						}
						exerciseInfo.setText("请根据题干，选出正确的图片。");
						if(title != null && title.trim().length() > 0)
						{
							// Each title line names an image. A new row starts at every even
							// index, so 5 images lay out as rows of 2, 2 and 1.
							imageNames = title.split("\r\n");
							ColumnTouchListener mListener = new ColumnTouchListener(this, 3);
							LinearLayout parentLayout = null;
							for(int i = 0; i < imageNames.length; i++)
							{
								// 每行两张图片
								if(i % 2 == 0)
								{
									parentLayout = new LinearLayout(this.context);
									LinearLayout.LayoutParams rowParams = MiscHelper.createLinearParams(parentLayout, 0, 17, -1, -2);
									// 17 is the value of Gravity.CENTER.
									rowParams.gravity = 17;
									parentLayout.setLayoutParams(rowParams);
									itemContainer.addView(parentLayout);
								}
								ImageView mediaImage = new ImageView(this.context);
								LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.App_size_dp128), resources.getDimensionPixelSize(R.dimen.App_size_dp96));
								imageParams.gravity = 17;
								imageParams.setMargins(resources.getDimensionPixelSize(R.dimen.App_size_dp8), resources.getDimensionPixelSize(R.dimen.App_size_dp8), resources.getDimensionPixelSize(R.dimen.App_size_dp8), resources.getDimensionPixelSize(R.dimen.App_size_dp8));
								mediaImage.setLayoutParams(imageParams);
								mediaImage.setBackgroundResource(R.drawable.gradual_bluefull);
								// The image name is appended directly to bookPath here, while
								// bookId 1 builds its path through concatPair.
								File mediaImage1 = new File(bookPath + imageNames[i]);
								if(mediaImage1.exists())
									mediaImage.setImageURI(Uri.fromFile(mediaImage1));
								else
									(mediaImage).setImageBitmap(AppHelper.createIconBitmap(this.context, R.drawable.img_load_failure, resources.getDimensionPixelSize(R.dimen.App_size_dp128), resources.getDimensionPixelSize(R.dimen.App_size_dp96), false));
								mediaImage.setScaleType(ImageView.ScaleType.FIT_XY);
								mediaImage.setOnTouchListener(mListener);
								mediaImage.setTag(Integer.valueOf(i));
								parentLayout.addView(mediaImage);
							}

						}
						if(isPlayAudio)
						{
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setOnClickListener(new PopupClickListener(this, 2));
							hintDialog = new DispatchTimer(11, this);
						} else
						{
							tipsView.setVisibility(View.GONE);
						}
						break;

					case 4:
						audioButton.setVisibility(View.GONE);
						// For bookId 4 the exercise image becomes a 32dp play/pause icon. Its tag
						// records the state: 0 at start, 1 once audio is started, null when no
						// file exists.
						imageView.setLayoutParams(new LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.App_size_dp32), resources.getDimensionPixelSize(R.dimen.App_size_dp32)));
						imageView.setVisibility(View.VISIBLE);
						imageView.setTag(Integer.valueOf(0));
						mediaPlayer = new MediaPlayer();
						// The completion and error listeners receive the icon view rather than
						// this object.
						mediaPlayer.setOnCompletionListener(new CompletionHandler(12, imageView));
						mediaPlayer.setOnErrorListener(new PlayErrorListener(imageView, 1));

						if(phonetic != null && phonetic.length() > 2)
						{
							exerciseInfo.setText("听语音，选答案。");
							String audioFiles2 = bookPath + phonetic;
							File mUnit = new File(audioFiles2);
							// Audio starts as soon as the dialog is built: stop if playing, reset,
							// set the path, prepare synchronously, then start. An IOException is
							// only printed, and the icon steps after the try run either way.
							if(mUnit.exists() && mUnit.isFile() && mUnit.length() > 0L)
							{
								if(mediaPlayer.isPlaying())
									mediaPlayer.stop();
								mediaPlayer.reset();
								try
								{
									mediaPlayer.setDataSource(audioFiles2);
									mediaPlayer.prepare();
									mediaPlayer.start();
								} catch (IOException e)
								{
									e.printStackTrace();
								}
								imageView.setTag(Integer.valueOf(1));
								imageView.setImageResource(R.drawable.ic_pausedd);
								imageView.setOnClickListener(new DialogClickListener(this, audioFiles2, imageView, 1));
							} else
							{
								imageView.setTag(null);
								imageView.setImageResource(R.drawable.ic_playdd_u);
							}
						} else
						{
							exerciseInfo.setText("请根据题干，选出正确的选项。");
							imageView.setVisibility(View.GONE);
						}
						// bookId 4 shows the whole unitName as HTML, with no caret split.
						if(!TextUtils.isEmpty(question_tv))
							questionView.setText(Html.fromHtml(question_tv));
						else
							questionView.setText("");
						// The hint for this layout depends on question.pronunciation rather than
						// on text after a caret.
						if(!TextUtils.isEmpty(question.pronunciation)) {
							tipsView.setVisibility(View.VISIBLE);
							tipsView.setOnClickListener(new PopupClickListener(this, 2));
							hintDialog = new DispatchTimer(11, this);
						}else {
							tipsView.setVisibility(View.GONE);
						}
						touchListener1 = new ColumnTouchListener(this, 4);
						if(title != null && title.trim().length() > 0)
						{
							String mTitle[] = title.split("\r\n");
							for(int i = 0; i < mTitle.length; i++)
							{
								String mTitleSub = (char)(65 + i) + ". " + mTitle[i];
								TextView itemView = new TextView(this.context);
								itemView.setGravity(8388611);
								itemView.setPadding(resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0, resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0);
								LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
								itemParams.gravity = 8388611;
								itemParams.setMargins(resources.getDimensionPixelSize(R.dimen.App_size_dp1), resources.getDimensionPixelSize(R.dimen.App_size_dp4), resources.getDimensionPixelSize(R.dimen.App_size_dp1), resources.getDimensionPixelSize(R.dimen.App_size_dp4));
								itemView.setLayoutParams(itemParams);
								itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
								itemView.setPadding(0, resources.getDimensionPixelSize(R.dimen.App_size_dp4), 0, resources.getDimensionPixelSize(R.dimen.App_size_dp4));
								itemView.setText(mTitleSub);
								itemView.setTextColor(resources.getColor(R.color.colorAndroidText));
								itemView.setBackgroundResource(R.drawable.gradual_blue);
								Drawable drawable = DrawableLoader.load(this.context, R.drawable.shape_none);
								if(drawable != null)
									drawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.App_size_dp24), resources.getDimensionPixelSize(R.dimen.App_size_dp24));
								itemView.setCompoundDrawablePadding(0);
								itemView.setCompoundDrawables(drawable, null, null, null);
								itemView.setOnTouchListener(touchListener1);
								itemView.setTag(Integer.valueOf(i));
								itemContainer.addView(itemView);
							}
						}
				}
			break;
			// Drag layouts: answer chips sit in answerWords, and each one has an invisible copy in
			// dragArea. Each chip and its copy hold each other as tags.
			case 3: case 5: case 6:
				ScrollViewNot.setVisibility(View.GONE);
				ScrollViewISYES.setVisibility(View.VISIBLE);
				tipsView =  (contentView.findViewById(R.id.tvTips_3));
				View exercisesSubtitle =  (contentView.findViewById(R.id.vsplit));
				questionWords =  (contentView.findViewById(R.id.wwQuestion));
				questionsLayout =  (contentView.findViewById(R.id.llQuestions));
				answerWords =  (contentView.findViewById(R.id.wwAnswer_3_5_6));
				dragArea =  (contentView.findViewById(R.id.rlDrag));
				Resources res = this.resources;
				// The runnable is posted so that it runs after dragArea has been through a layout
				// pass and has a size.
				dragArea.post(new LayoutMeasureRunnable(this, 2));
				dragArea.setOnTouchListener(new ColumnTouchListener(this, 2));
				String answer = question.meaning;
				Button btn = (Button)contentView.findViewById(R.id.btOK);
				switch(question.bookId)
				{
					case 3:
						questionsLayout.setVisibility(View.GONE);
						exercisesSubtitle.setVisibility(View.GONE);
						tipsView.setVisibility(View.VISIBLE);
						questionWords.setVisibility(View.VISIBLE);
						mediaPlayer = new MediaPlayer();
						exerciseInfo.setText("拖动单词到空格排序，放错重新拖放。");
						// The "\\^" regex escapes the caret because String.split takes a pattern.
						// Each caret-separated word gets one blank, in the original answer order.
						if(answer != null && answer.trim().length() > 0)
						{
							String answers[] = answer.split("\\^");
							//问题文本
							for(int i = 0; i < answers.length; i++)
							{
								String answerSub = answers[i].trim();
								TextView blankView = new TextView(this.context);
								blankView.setGravity(17);
								blankView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								blankView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
								blankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								// One trailing ASCII or full-width punctuation mark stays after
								// the blank. Example: "fine." shows as "_____.".
								String sP = answerSub.substring(answerSub.length() - 1);
								if(sP.equals(".") || sP.equals("?") || sP.equals("!") || sP.equals(","))
									blankView.setText("_____" + sP);
								else if(sP.equals("。") || sP.equals("？") || sP.equals("！") || sP.equals("，"))
									blankView.setText("_____" + sP);
								else
									blankView.setText("_____");
								blankView.setTextColor(res.getColor(R.color.colorAndroidText));
								blankView.setBackgroundResource(R.drawable.shape_wordquestion);
								questionWords.addView(blankView);
							}
							tipsView.setText("点击提示");
							tipsView.setOnClickListener(new PopupClickListener(this, 2));
							hintDialog = new DispatchTimer(11, this);
							// The answer string is split a second time so that only this list is
							// shuffled. Arrays.asList is backed by the array, and
							// Collections.shuffle reorders it in place while the blanks above keep
							// their order.
							String mAnswersSub[] = answer.split("\\^");
							List mAnswersList = Arrays.asList(mAnswersSub);
							Collections.shuffle(mAnswersList);
							//答案文本
							for(int i = 0, succ = mAnswersList.size(); i < succ; i++)
							{
								answer = ((String)mAnswersList.get(i)).trim();
								TextView answerView = new TextView(this.context);
								answerView.setGravity(17);
								answerView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								ViewGroup.LayoutParams answerParams = new ViewGroup.LayoutParams(-2, -2);
								answerView.setLayoutParams(answerParams);
								answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								// Chips drop one trailing punctuation mark, so "fine." appears as
								// "fine"; the blank already shows the mark.
								if(answer.substring(answer.length() - 1).equals(".") || answer.substring(answer.length() - 1).equals("?") || answer.substring(answer.length() - 1).equals("!") || answer.substring(answer.length() - 1).equals(","))
									answer = answer.substring(0, answer.length() - 1);
								else if(answer.substring(answer.length() - 1).equals("。") || answer.substring(answer.length() - 1).equals("？") || answer.substring(answer.length() - 1).equals("！") || answer.substring(answer.length() - 1).equals("，"))
									answer = answer.substring(0, answer.length() - 1);
								answerView.setText(answer);
								answerView.setTextColor(res.getColor(R.color.colorAndroidText));
								answerView.setBackgroundResource(R.drawable.shape_clicktext);
								answerWords.addView(answerView);
								TextView dragView = new TextView(this.context);
								dragView.setGravity(Gravity.CENTER);
								dragView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								// The chip and its drag copy share one LayoutParams object.
								dragView.setLayoutParams(answerParams);
								dragView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								dragView.setText(answer);
								dragView.setTextColor(res.getColor(R.color.colorAndroidText));
								dragView.setBackgroundResource(R.drawable.shape_clicktext);
								dragView.setVisibility(View.INVISIBLE);
								dragArea.addView(dragView);
								// 选项与其拖拽副本互相关联
								answerView.setTag(dragView);
								dragView.setTag(answerView);
							}
						}
						// For bookId 3 the OK button gets a TouchFeedbackListener that is given
						// phonetic; bookIds 5 and 6 use ColumnTouchListener instead.
						btn.setOnTouchListener(new TouchFeedbackListener(this, phonetic, 0));
						break;
					case 5:
						questionsLayout.setVisibility(View.VISIBLE);
						exercisesSubtitle.setVisibility(View.VISIBLE);
						tipsView.setVisibility(View.GONE);
						questionWords.setVisibility(View.GONE);
						exerciseInfo.setText("拖动选项到空格，放错重新拖放。");
						blanks = new ArrayList();
						String answer_ss;
						if(title != null && title.trim().length() > 0)
						{
							// Each "##"-separated sentence becomes its own bordered row containing
							// a number, a prefix, a blank and an optional suffix.
							String questions[] = title.split("##");
							for(int i = 0; i < questions.length; i++) {
								LinearLayout contains = new LinearLayout(this.context);
								LinearLayout.LayoutParams params = MiscHelper.createLinearParams(contains, 0, Gravity.START, -1, -2);
								params.setMargins(res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								params.gravity = Gravity.START;
								contains.setLayoutParams(params);
								contains.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp4), res.getDimensionPixelSize(R.dimen.App_size_dp4), res.getDimensionPixelSize(R.dimen.App_size_dp4), res.getDimensionPixelSize(R.dimen.App_size_dp4));
								contains.setBackgroundResource(R.drawable.shape_item_view);
								questionsLayout.addView(contains);
								// Carets become spaces. A sentence without "___" gets a blank
								// appended, and "___" is widened to five underscores. Example: "I
								// ___ fine." becomes "I _____ fine.", so pos = 2, the prefix is
								// "I" (the character just before the blank is dropped) and the
								// suffix is " fine.".
								String answer2 = questions[i].trim().replace("^", " ");
								if(!answer2.contains("___"))
									answer2 = answer2.concat("  _____");
								else
									answer2 = answer2.replace("___", "_____");
								int pos = answer2.indexOf("_____");
								// When the blank sits at position 0, the prefix is empty and there
								// is no negative substring end.
								String prefix = pos > 0 ? answer2.substring(0, pos - 1) : "";
								String suffix = answer2.substring(pos + 5);
								TextView numberView = new TextView(this.context);
								numberView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp4), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
								numberView.setLayoutParams(textParams);
								numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
								// Rows are numbered from 1.
								numberView.setText((i + 1) + ". ");
								numberView.setTextColor(res.getColor(R.color.colorAndroidText));
								contains.addView(numberView);
								TextView prefixView = new TextView(this.context);
								prefixView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								prefixView.setLayoutParams(textParams);
								prefixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
								prefixView.setText(prefix);
								prefixView.setTextColor(res.getColor(R.color.colorAndroidText));
								contains.addView(prefixView);
								TextView blank = new TextView(this.context);
								blank.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp8), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp8), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								blank.setLayoutParams(textParams);
								blank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								blank.setText("_____");
								blank.setTextColor(res.getColor(R.color.colorAndroidText));
								blank.setBackgroundResource(R.drawable.shape_wordquestion);
								contains.addView(blank);
								// The blank's list position equals the sentence index, which
								// markAnswers relies on when it pairs it with the i-th answer.
								blanks.add(blank);
								if(suffix.length() > 0)
								{
									TextView suffixView = new TextView(this.context);
									suffixView.setPadding(0, res.getDimensionPixelSize(R.dimen.App_size_dp2), 0, res.getDimensionPixelSize(R.dimen.App_size_dp2));
									suffixView.setLayoutParams(textParams);
									suffixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
									suffixView.setText(suffix);
									suffixView.setTextColor(res.getColor(R.color.colorAndroidText));
									contains.addView(suffixView);
								}
							}
							// For bookId 5, chips are built only inside the title check, and they
							// keep their punctuation, unlike bookId 3.
							if(answer != null && answer.trim().length() > 0)
							{
								String answers_s[] = answer.split("\\^");
								List answers_l = Arrays.asList(answers_s);
								Collections.shuffle(answers_l);
								for(int i = 0, answers_size = answers_l.size(); i < answers_size; i++)
								{
									answer_ss = ((String)answers_l.get(i)).trim();
									TextView answerView = new TextView(this.context);
									answerView.setGravity(17);
									answerView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
									ViewGroup.LayoutParams answerParams = new ViewGroup.LayoutParams(-2, -2);
									answerView.setLayoutParams(answerParams);
									answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
									answerView.setText(answer_ss);
									answerView.setTextColor(res.getColor(R.color.colorAndroidText));
									answerView.setBackgroundResource(R.drawable.shape_clicktext);
									answerWords.addView(answerView);
									TextView dragView = new TextView(this.context);
									dragView.setGravity(Gravity.CENTER);
									dragView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
									dragView.setLayoutParams(answerParams);
									dragView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
									dragView.setText(answer_ss);
									dragView.setTextColor(res.getColor(R.color.colorAndroidText));
									dragView.setBackgroundResource(R.drawable.shape_clicktext);
									dragView.setVisibility(View.INVISIBLE);
									dragArea.addView(dragView);
									answerView.setTag(dragView);
									dragView.setTag(answerView);
								}
							}
						}
						btn.setOnTouchListener(new ColumnTouchListener(this, 1));
						// Row fitting waits for a posted runnable, since the row widths it needs
						// exist only after layout.
						questionsLayout.post(new LayoutMeasureRunnable(this, 0));
						break;
					case 6:
						questionsLayout.setVisibility(View.VISIBLE);
						exercisesSubtitle.setVisibility(View.VISIBLE);
						tipsView.setVisibility(View.GONE);
						questionWords.setVisibility(View.GONE);
						exerciseInfo.setText("请将选项拖拽到正确图片的下方空格处，放错可重新拖放，确认之后不能修改。");
						blanks = new ArrayList();
						if(title != null && title.trim().length() > 0)
						{
							// Grid sizing: orientation 0 with up to 4 images uses 2 columns of
							// 128x88dp. More images use 3 columns, with width (dialogWidth - 32dp)
							// / 3 - 16dp and height two thirds of that. Example: dialogWidth 1080
							// at density 2 gives 338 - 32 = 306 wide and 204 high.
							String imageUrl[] = title.split("\r\n");
							int columns;
							int image_width;
							int image_height;
							int pos = 0;
							if(orientation == 0)
							{
								if(imageUrl.length <= 4)
								{
									image_width = res.getDimensionPixelSize(R.dimen.App_size_dp128);
									image_height = res.getDimensionPixelSize(R.dimen.App_size_dp88);
									columns = 2;
								} else
								{
									columns = 3;
									image_width = (dialogWidth - res.getDimensionPixelSize(R.dimen.App_size_dp16) * 2) / 3 - res.getDimensionPixelSize(R.dimen.App_size_dp8) * 2;
									image_height = image_width * 2 / 3;
								}
							} else
							{
								// The column count is how many 96dp images plus 16dp margins plus
								// 2px fit in the dialog width less 32dp. Example at density 2 with
								// dialogWidth 1200: 1136 / 226 = 5. The result must be at least 1,
								// because pos % columns follows.
								columns = (dialogWidth - res.getDimensionPixelSize(R.dimen.App_size_dp16) * 2) / (res.getDimensionPixelSize(R.dimen.App_size_dp96) + res.getDimensionPixelSize(R.dimen.App_size_dp8) * 2 + 2);
								image_width = res.getDimensionPixelSize(R.dimen.App_size_dp96);
								image_height = res.getDimensionPixelSize(R.dimen.App_size_dp72);
							}
							LinearLayout parentLayout = null;
							for(; pos < imageUrl.length; pos++)
							{
								if(pos % columns == 0)
								{
									parentLayout = new LinearLayout(this.context);
									LinearLayout.LayoutParams linearParams = MiscHelper.createLinearParams(parentLayout, LinearLayout.HORIZONTAL, Gravity.CENTER, -1, -2);
									linearParams.gravity = Gravity.CENTER;
									parentLayout.setLayoutParams(linearParams);
									questionsLayout.addView(parentLayout);
								}
								LinearLayout info = new LinearLayout(this.context);
								info.setOrientation(LinearLayout.VERTICAL);
								info.setGravity(Gravity.CENTER);
								// Weight 1 with zero width gives every cell in a row an equal
								// share of the width.
								LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
								linearParams.gravity = Gravity.CENTER;
								info.setLayoutParams(linearParams);
								parentLayout.addView(info);
								ImageView image = new ImageView(this.context);
								image.setScaleType(ImageView.ScaleType.FIT_XY);
								// This params object is replaced below, so the blank does not
								// inherit the image's size.
								LinearLayout.LayoutParams menuDialog = new LinearLayout.LayoutParams(image_width, image_height);
								menuDialog.gravity = Gravity.CENTER;
								menuDialog.setMargins(res.getDimensionPixelSize(R.dimen.App_size_dp8), res.getDimensionPixelSize(R.dimen.App_size_dp4), res.getDimensionPixelSize(R.dimen.App_size_dp8), res.getDimensionPixelSize(R.dimen.App_size_dp1));
								image.setLayoutParams(menuDialog);
								image.setBackgroundResource(R.drawable.gradual_bluefull);
								File image_url = new File(bookPath + imageUrl[pos]);
								if(image_url.exists())
									image.setImageURI(Uri.fromFile(image_url));
								else
									(image).setImageBitmap(AppHelper.createIconBitmap(this.context, R.drawable.img_load_failure, image_width, image_height, false));
								info.addView(image);
								TextView blank = new TextView(this.context);
								blank.setGravity(Gravity.CENTER);
								menuDialog = new LinearLayout.LayoutParams(-2, -2);
								blank.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								blank.setLayoutParams(menuDialog);
								blank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								blank.setText("_____");
								blank.setTextColor(res.getColor(R.color.colorAndroidText));
								blank.setBackgroundResource(R.drawable.shape_wordquestion);
								info.addView(blank);
								blanks.add(blank);
							}
						}
						// For bookId 6, chips are built even when title is empty, but the OK
						// button listener is attached only when answers exist.
						if(answer != null && answer.trim().length() > 0)
						{
							String answer_s[] = answer.split("\\^");
							List answer_l = Arrays.asList(answer_s);
							Collections.shuffle(answer_l);
							for(int i = 0, answer_size = answer_l.size(); i < answer_size; i++)
							{
								answer_ss = ((String)answer_l.get(i)).trim();
								TextView answerView = new TextView(this.context);
								answerView.setGravity(17);
								answerView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								ViewGroup.LayoutParams answerParams = new ViewGroup.LayoutParams(-2, -2);
								answerView.setLayoutParams(answerParams);
								answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								answerView.setText(answer_ss);
								answerView.setTextColor(res.getColor(R.color.colorAndroidText));
								answerView.setBackgroundResource(R.drawable.shape_clicktext);
								answerWords.addView(answerView);
								TextView dragView = new TextView(this.context);
								dragView.setGravity(Gravity.CENTER);
								dragView.setPadding(res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2), res.getDimensionPixelSize(R.dimen.App_size_dp12), res.getDimensionPixelSize(R.dimen.App_size_dp2));
								dragView.setLayoutParams(answerParams);
								dragView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
								dragView.setText(answer_ss);
								dragView.setTextColor(res.getColor(R.color.colorAndroidText));
								dragView.setBackgroundResource(R.drawable.shape_clicktext);
								dragView.setVisibility(View.INVISIBLE);
								dragArea.addView(dragView);
								answerView.setTag(dragView);
								dragView.setTag(answerView);
							}
							btn.setOnTouchListener(new ColumnTouchListener(this, 0));
						}
						// Mode 1 is posted here, against mode 0 for bookId 5.
						questionsLayout.post(new LayoutMeasureRunnable(this, 1));
						break;
				}
				break;
			// Any other bookId shows only the second scroll view and builds no content.
			default:
				ScrollViewNot.setVisibility(View.GONE);
				ScrollViewISYES.setVisibility(View.VISIBLE);
				break;
		}
			((Button)contentView.findViewById(R.id.btBack)).setOnClickListener(new PopupClickListener(this, 0));
	}
	/**
	 * Shrinks every child TextView in a row by 2px at a time until their combined measured text
	 * width, paddings and margins fit the row's inner width. Each child must be a TextView with
	 * margin layout params, or the casts throw.
	 */
	public static void fitLineText(LinearLayout line) {
		int count = line.getChildCount();// 获取子视图数目
		float neededWidth = 0.0f;// 所有子视图的总宽度，包括边距和内边距等
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) line.getChildAt(i);// 获取子视图
			ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();// 获取布局参数
			// 累加当前子视图的宽度和边距
			neededWidth += textView.getPaint().measureText(textView.getText().toString())
					+ textView.getPaddingLeft() + textView.getPaddingRight()
					+ lineParams.leftMargin;
			neededWidth += lineParams.rightMargin;
		}
		// 获取父布局的可用宽度
		float availableWidth = line.getWidth() - line.getPaddingLeft() - line.getPaddingRight();
		// 循环调整子视图的字体大小，直到总宽度不超过父布局的可用宽度
		while (neededWidth > 1.0f && availableWidth > 1.0f && neededWidth > availableWidth) {
			neededWidth = 0.0f;// 重置总宽度
			for (int i = 0; i < count; i++) {
				TextView textView2 = (TextView) line.getChildAt(i);// 获取子视图
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView2.getTextSize() - 2.0f);// 减小字体大小
				ViewGroup.MarginLayoutParams lineParams2 = (ViewGroup.MarginLayoutParams) textView2.getLayoutParams();// 获取布局参数
				// 重新累加子视图的宽度和边距
				neededWidth += textView2.getPaint().measureText(textView2.getText().toString())
						+ textView2.getPaddingLeft() + textView2.getPaddingRight()
						+ lineParams2.leftMargin;
				neededWidth += lineParams2.rightMargin;
			}
		}
	}

	/**
	 * For bookId 6, each blank is shrunk on its own to fit its image column. For other ids, the
	 * whole row holding each blank is fitted, which suits the sentence rows of bookId 5. The
	 * blanks list must already be filled.
	 */
	public static void fitAnswerTexts(AudioFragment fragment) {
		ArrayList componentArrayList = fragment.blanks;//横线块
		int count = componentArrayList.size();
		if (fragment.question.bookId == 6) {
			if (count > 0) {
				// The size is read from the first blank before any shrinking, so every blank
				// starts from the same base size.
				fragment.textSize = ((TextView) componentArrayList.get(0)).getTextSize();
			}
			for(int i = 0; i < count; i++)
				fragment.shrinkTextToFit((TextView) componentArrayList.get(i));
		} else {
			// 遍历每个横线块进行字体大小调整
			for (int i = 0; i < count; i++) {
				TextView textView = (TextView) componentArrayList.get(i);
				LinearLayout linearLayout = (LinearLayout) textView.getParent();
				fitLineText(linearLayout);
			}
		}
	}

	/**
	 * Colours the i-th answer slot green or red by comparing its trimmed text with the i-th
	 * caret-separated part of question.meaning. There must be at least as many slots as answer
	 * parts.
	 */
	public static void markAnswers(AudioFragment fragment) {
		ReadProgress question = fragment.question;
		String correctAnswers = question.meaning;
		if (correctAnswers == null || correctAnswers.trim().length() <= 0) {
			return;
		}
		String[] correctAnswer = correctAnswers.split("\\^");
		int length = correctAnswer.length;
		for (int i = 0; i < length; i++) {
			TextView textViewToSet;
			String userAnswer = correctAnswer[i].trim();
			if (question.bookId == 3) {
				// bookId 3 keeps its slots as children of questionWords; other ids use the blanks
				// list.
				textViewToSet = (TextView) fragment.questionWords.getChildAt(i);
			} else {
				textViewToSet = (TextView) fragment.blanks.get(i);
			}
			if (textViewToSet.getText().toString().trim().equals(userAnswer)) {
				textViewToSet.setBackgroundResource(R.drawable.shape_wordquestionright);
			} else {
				textViewToSet.setBackgroundResource(R.drawable.shape_wordquestionwrong);
				if (question.bookId == 5 || question.bookId == 6) {
					LinearLayout linearLayout = (LinearLayout) textViewToSet.getParent();
					// The row's tag holds the correction label once it exists, so calling this
					// again does not add a second label.
					TextView textView = (TextView) linearLayout.getTag();
					if (textView == null) {
						textView = new TextView(fragment.context);
						ViewGroup.MarginLayoutParams linearParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// bookId 5 puts a small 12sp label at the end of the sentence row; bookId
						// 6 centres the label under the blank in the image cell.
						if (question.bookId == 5) {
							((ViewGroup.MarginLayoutParams) linearParams).setMargins(fragment.resources
									.getDimensionPixelSize(R.dimen.App_size_dp8), 0, 0, fragment.resources
									.getDimensionPixelSize(R.dimen.App_size_dp4));
							textView.setLayoutParams(linearParams);
							textView.setPadding(fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp4),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp1),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp4),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp1));
							textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						} else {
							((ViewGroup.MarginLayoutParams) linearParams).setMargins(0, fragment.resources
									.getDimensionPixelSize(R.dimen.App_size_dp2), 0, 0);
							textView.setLayoutParams(linearParams);
							textView.setGravity(Gravity.CENTER);
							textView.setPadding(fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp2),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp1),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp2),
									fragment.resources.getDimensionPixelSize(R.dimen.App_size_dp1));
						}
						textView.setText(userAnswer);
						textView.setTextColor(fragment.resources.getColor(R.color.colorAndroidText));
						textView.setBackgroundColor(fragment.resources.getColor(R.color.colorLightText));
						linearLayout.addView(textView);
						linearLayout.setTag(textView);
					}
					if (question.bookId == 5) {
						// Adding the label widens the sentence row, so it is fitted again.
						fitLineText(linearLayout);
					}
				}
			}
		}
		if (question.bookId == 3) {
			StringBuilder correctAnswerBuilder = new StringBuilder().append("正确答案：");
			correctAnswerBuilder.append(correctAnswers.replace("^", " "));
			fragment.tipsView.setText(correctAnswerBuilder.toString());
		}
	}
	/**
	 * Does nothing when the dialog has no window. Orientation 0 sets a full-width window at
	 * dialogHeight; otherwise the window is dialogWidth wide at full height.
	 */
	public final void show() {
		Dialog dialog = this.dialog;
		View contentView = this.contentView;
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			window.setContentView(contentView);
			int layoutHeight;
			int layoutWidth;
			if (orientation == 0) {
				layoutHeight = dialogHeight;
				window.setLayout(-1, layoutHeight);
			} else {
				layoutWidth = dialogWidth;
				window.setLayout(layoutWidth, -1);
			}
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * Available width is the parent's width less both the parent's and the text view's horizontal
	 * padding. The loop applies a size, then lowers the next candidate by 2px, and stops once the
	 * text measured at the applied size fits or the candidate drops to 2px. Example: textSize 48
	 * and available 280, with text measuring 300 at 48, 287 at 46 and 275 at 44, ends at 44px.
	 */
	public final void shrinkTextToFit(TextView textView) {
		LinearLayout linearLayout = (LinearLayout) textView.getParent();
		int availableWidth = linearLayout.getWidth() - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight() - textView.getPaddingLeft() - textView.getPaddingRight();
		float prevTextSize = textSize;
		do {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, prevTextSize);
			prevTextSize -= 2.0F;
		} while (prevTextSize > 2.0F && textView.getPaint().measureText(textView.getText().toString()) > (float) availableWidth);
	}
}
