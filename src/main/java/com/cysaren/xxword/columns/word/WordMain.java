/*
 * Shows one word from the current unit's word list. onViewCreated reads the word at the unit's
 * StudyingIndex and fills the title, star row, two audio icons, the video or picture area and a
 * series of optional detail sections from that word's fields. It then either posts an
 * AudioLoopTask on a main-thread Handler or plays the first available audio once through the
 * shared click listener. The MediaPlayer, Handler and task made there are released in
 * onDestroyView, and the video position is kept across onPause and onResume. onServerResponse
 * turns three request codes into a toast or an info dialog.
 */
package com.cysaren.xxword.columns.word;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.CallbackHolder;
import com.cysaren.xxword.utilitis.DrawableHelper;
import app.model.ReadingState;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.SwitchErrorListener;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.InforDialog;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class WordMain extends BaseFragment {
	/**
	 * unitIndex picks which ##-separated entry onServerResponse shows for code 74. audioIndex and
	 * playIndex are reset to 0 just before auto-play starts. savedPosition holds the video
	 * position between onPause and onResume, where 0 means there is nothing to restore.
	 */
	public int unitIndex, audioIndex, mode, playIndex, savedPosition;
	public boolean videoReady;
	/**
	 * pendingRequest is compared with the url of a code-72 response, so only the matching reply is
	 * reported. audioPath and audioFilePath hold the full paths of the word's two audio files and
	 * are set only when the matching name field is non-empty.
	 */
	public String pendingRequest, audioPath, audioFilePath;
	public MediaPlayer mediaPlayer;
	public ImageView wordImage;
	public Button prevButton, nextButton;
	public Handler handler;
	public ProgressBar loadingBar;
	public TextView wordText, playVideoText;
	public CallbackHolder resource;
	public ReadingState currentWord;
	public AudioLoopTask autoPlayTask;
    public CustomVideoView videoView;
	/**
	 * Filled from Letter.data at the end of onViewCreated, and null when that file is missing,
	 * empty or unreadable.
	 */
	public byte[] letterData;
	/**
	 * Both finals are taken from MainApp.cachedSettings.lastUnit when the fragment is constructed,
	 * so later reassignment of lastUnit does not reach them. The raw list's elements are cast to
	 * ReadingState when read.
	 */
	public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
	public final ArrayList words = unitInfo.m_wordlist;
	
	// Reads the whole file; returns null if it is missing, empty or unreadable
	public static byte[] readFileBytes(String p) {
		File f = new File(p);
		if (f.exists()) {
			FileInputStream fis = null;
			byte[] buf;
			try {
				fis = new FileInputStream(f);
				// A zero-length file returns null before any buffer is allocated; the finally
				// block still closes the stream.
				if (fis.getChannel().size() == 0) return null;
				// The buffer is sized from available() and filled by a single read, and it is
				// returned only when that read got at least one byte.
				buf = new byte[fis.available()];
				int i = fis.read(buf);
				if (i > 0) return buf;
			} catch (IOException e) {
				// I/O errors are printed and fall through to the final return null.
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public final View onCreateView(LayoutInflater p1, ViewGroup p2, Bundle p3) {
		// Sets the inherited pageName before inflating. attachToRoot is false because the
		// container attaches the returned view itself.
		pageName = "WordMain";
		return p1.inflate(R.layout.fragment_wordmain, p2, false);
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// The pending auto-play callback is removed before the handler is dropped, so
		// AudioLoopTask cannot run again after the view is gone.
		if (handler != null) {
			if (autoPlayTask != null) {
				handler.removeCallbacks(autoPlayTask);
				autoPlayTask = null;
			}
			handler = null;
		}
		// Stops only a playing player, then releases it and nulls the field so it is not used
		// again. It is null here if onViewCreated returned early.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		videoView.pause();
		// The position is read after pausing, so onResume can seek back to the same frame.
		savedPosition = videoView.getCurrentPosition();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// A saved position of 0 counts as nothing saved, so a video paused at its very start is
		// not restarted.
		if (savedPosition != 0) {
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}
    
	@Override
	public final void onViewCreated(View p1, Bundle p2) {
		super.onViewCreated(p1, p2);
		// If the img folder neither exists nor can be created, the method returns before any view
		// is filled or the MediaPlayer is made.
		String path = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/img/";
		File f = new File(path);
		if (!f.exists() && !f.mkdirs()) {
			return;
		}
		// Clamps an out-of-range index, so for example index 12 in a 10-word list becomes 0 before
		// the word is read below.
		if (MainApp.cachedSettings.lastUnit.StudyingIndex >= words.size()) {
			MainApp.cachedSettings.lastUnit.StudyingIndex = 0;
		}
		savedPosition = 0;
		videoReady = true;
		// The audio player uses listener code 0, and the video view later gets code 1 of the same
		// listener classes.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new WordPreparedListener(this, 0));
		mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, 0));
		
		final TextView tvTitle = rootView.findViewById(R.id.tvTitle);
		wordText = rootView.findViewById(R.id.tvWorden);
		final TextView wordFrom = rootView.findViewById(R.id.tvWordfrom);
		final TextView wordCN = rootView.findViewById(R.id.tvWordcn);
		final TextView wordExtra = rootView.findViewById(R.id.tvPhonetic);
		final ImageView ivAudio0 = rootView.findViewById(R.id.ivAudio0);
		final ImageView ivAudio1 = rootView.findViewById(R.id.ivAudio1);
        videoView = rootView.findViewById(R.id.vvWord);
		wordImage = rootView.findViewById(R.id.ivWord);
		prevButton = rootView.findViewById(R.id.btPre);
		nextButton = rootView.findViewById(R.id.btNxt);
		final LinearLayout exampleLinear = rootView.findViewById(R.id.llExample);
		final LinearLayout llAntonym = rootView.findViewById(R.id.llAntonym);
		final LinearLayout llSynonym = rootView.findViewById(R.id.llSynonym);
		final LinearLayout llCollocation = rootView.findViewById(R.id.llCollocation);
		final LinearLayout llSpelling = rootView.findViewById(R.id.llSpelling);
		final LinearLayout llForms = rootView.findViewById(R.id.llForms);
		final LinearLayout llNote = rootView.findViewById(R.id.llNote);
		final LinearLayout llDiffer = rootView.findViewById(R.id.llDiffer);
		final LinearLayout llWordgroup = rootView.findViewById(R.id.llWordgroup);
		final LinearLayout llDerived = rootView.findViewById(R.id.llDerived);
		final LinearLayout llWordFun = rootView.findViewById(R.id.llWordFun);
		final LinearLayout llWordRoot = rootView.findViewById(R.id.llWordRoot);
		playVideoText = rootView.findViewById(R.id.tvPlayvideo);
		loadingBar = rootView.findViewById(R.id.pbLoading);
		final LinearLayout starLayout = rootView.findViewById(R.id.llStar);
		final ImageView ivStar1 = rootView.findViewById(R.id.ivStar1);
		final ImageView ivStar2 = rootView.findViewById(R.id.ivStar2);
		final ImageView ivStar3 = rootView.findViewById(R.id.ivStar3);
		loadingBar.setVisibility(View.GONE);

		StringBuilder imgPath = new StringBuilder();
		imgPath.append(MainApp.filesPath).append("/book").append(MainApp.cachedSettings.bookId).append("/img/");
		final BookInfo.UnitInfo ui = unitInfo;
		currentWord = (ReadingState) words.get(ui.StudyingIndex);
		activity.setTitleTexts(ui.unitname, currentWord.bookName);
		// Code 5 is shared by both audio icons and every example row with audio; code 4 is shared
		// by the previous and next buttons.
		final WordMainClickListener listener = new WordMainClickListener(this, 5);
		final WordMainClickListener tabListener = new WordMainClickListener(this, 4);
		final Button addWordButton = rootView.findViewById(R.id.btAddword);
		Drawable addWordIcon;
		// An _id of -100 chooses the other label and icon here, and further down it also hides the
		// stars and shows the source line.
		if (ui._id == -100) {
			addWordButton.setText("\u79fb\u51fa\u5355\u8bcd\u672c");
			addWordIcon = getResources().getDrawable(R.drawable.ic_remove_word);
		} else {
			addWordButton.setText("\u52a0\u5165\u5355\u8bcd\u672c");
			addWordIcon = getResources().getDrawable(R.drawable.ic_add_word);
		}
		final Resources r = getResources();
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first,
		// here to 24dp square.
		addWordIcon.setBounds(0, 0, r.getDimensionPixelSize(R.dimen.App_size_dp24), r.getDimensionPixelSize(R.dimen.App_size_dp24));
		addWordButton.setCompoundDrawables(null, addWordIcon, null, null);
		addWordButton.setOnClickListener(new WordMainClickListener(this, 1));
		rootView.findViewById(R.id.ivBack).setOnClickListener(new WordMainClickListener(this, 2));
		rootView.findViewById(R.id.ivMenu).setOnClickListener(new WordMainClickListener(this, 6));
		String tit;
		final int counter = ui.wordcount;
		if (ui._id == -100) {
			tit = "\u5355\u8bcd\u672c\uff08\u7b2c%d/%d\u4e2a\uff09";
		} else {
			tit = "\u5355\u8bcd\uff08\u7b2c%d/%d\u4e2a\uff09";
		}
		// The position is 1-based and the total comes from ui.wordcount rather than the list size:
		// StudyingIndex 0 with wordcount 20 shows 1 and 20.
		tvTitle.setText(String.format(Locale.CHINESE, tit, ui.StudyingIndex + 1, counter));
		if (ui.StudyingIndex == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		// This label is set again at the end of the method according to the study mode.
		nextButton.setText("\u7ee7\u7eed");
		prevButton.setOnClickListener(tabListener);
		nextButton.setOnClickListener(tabListener);
		final ReadingState w = currentWord;
		wordText.setText(w.bookName);
		if (ui._id == -100) {
			wordFrom.setVisibility(View.VISIBLE);
			tit = "(\u6765\u81ea\uff1a" + w.token + "\uff09";
			wordFrom.setText(tit);
		} else {
			wordFrom.setVisibility(View.GONE);
		}
		// Each | in the meanings becomes an HTML line break.
		wordCN.setText(Html.fromHtml(w.unitName.replace("|", "<br>")));
		wordExtra.setText(w.word);
		if (ui._id == -100) {
			starLayout.setVisibility(View.GONE);
		} else {
			starLayout.setVisibility(View.VISIBLE);
			// Star one needs charIndex of at least 3, and star two needs selectedCount of at least
			// 3.
			if (w.charIndex >= 3) {
				ivStar1.setImageResource(R.drawable.ic_star_on);
			} else {
				ivStar1.setImageResource(R.drawable.ic_star_off);
			}
			if (w.selectedCount >= 3) {
				ivStar2.setImageResource(R.drawable.ic_star_on);
			} else {
				ivStar2.setImageResource(R.drawable.ic_star_off);
			}
			// When both positions are negative, star three follows the first two. Otherwise it is
			// off if either position is in 0..2 and on otherwise. For example, startPos 5 with
			// lastPos -1 gives on, and startPos 1 gives off.
			if ((w.startPos < 0) && (w.lastPos < 0)) {
				if ((w.charIndex >= 3) && (w.selectedCount >= 3)) {
					ivStar3.setImageResource(R.drawable.ic_star_on);
				} else {
					ivStar3.setImageResource(R.drawable.ic_star_off);
				}
			} else if ((w.startPos >= 0) && (w.startPos < 3)) {
				ivStar3.setImageResource(R.drawable.ic_star_off);
			} else if ((w.lastPos >= 0) && (w.lastPos < 3)) {
				ivStar3.setImageResource(R.drawable.ic_star_off);
			} else {
				ivStar3.setImageResource(R.drawable.ic_star_on);
			}
		}
		// An icon is enabled only for an existing, non-empty regular file. Its tag carries the
		// path for the click listener, and image level 1 or 0 picks the drawable state.
		if (!TextUtils.isEmpty(w.tag)) {
			audioFilePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + w.tag;
			f = new File(audioFilePath);
			if (f.exists() && f.isFile() && f.length() > 0) {
				ivAudio0.setTag(audioFilePath);
				ivAudio0.setImageLevel(1);
				ivAudio0.setOnClickListener(listener);
				ivAudio0.setEnabled(true);
			} else {
				ivAudio0.setImageLevel(0);
				ivAudio0.setEnabled(false);
			}
		} else {
			ivAudio0.setImageLevel(0);
			ivAudio0.setEnabled(false);
		}
		if (!TextUtils.isEmpty(w.note)) {
			audioPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + w.note;
			f = new File(audioPath);
			if (f.exists() && f.isFile() && f.length() > 0) {
				ivAudio1.setTag(audioPath);
				ivAudio1.setImageLevel(1);
				ivAudio1.setOnClickListener(listener);
				ivAudio1.setEnabled(true);
			} else {
				ivAudio1.setImageLevel(0);
				ivAudio1.setEnabled(false);
			}
		} else {
			ivAudio1.setImageLevel(0);
			ivAudio1.setEnabled(false);
		}
		videoView.reset();
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		// The height is (MainApp.counter − 40) × 0.56, truncated: a counter of 1080 gives 582. The
		// same params object is given to the picture, so both fill the same box.
		int iHeight = (int) ((MainApp.counter - 40) * 0.56);
		flp.height = iHeight;
		videoView.videoWidth = flp.width;
		videoView.videoHeight = iHeight;
		videoView.setLayoutParams(flp);
		wordImage.setLayoutParams(flp);
		videoView.setVisibility(View.GONE);
		playVideoText.setVisibility(View.GONE);
		// Video is set up only outside study mode 3 and when memo is longer than two characters.
		if (MainApp.settings.studyMode != 3) {
			if ((w.memo != null) && (w.memo.length() > 2)) {
				videoView.setOnCompletionListener(new MediaCompletionListener(this, 1));
				videoView.setMyPreparedListener(new WordPreparedListener(this, 1));
				videoView.setOnErrorListener(new SwitchErrorListener(9, this));
				// A non-empty cached file named bookId_memo is preferred. Otherwise the video
				// streams from imageUrl plus the filename parameter through the proxy. If neither
				// applies, the play text stays hidden but still gets its click listener.
				String vf = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + w.memo;
				f = new File(vf);
				if (f.exists() && f.isFile() && f.length() > 0) {
					playVideoText.setVisibility(View.VISIBLE);
					videoView.setVideoPath(vf);
				} else if (!TextUtils.isEmpty(w.imageUrl) && !TextUtils.isEmpty(w.memo)) {
					vf = w.imageUrl + "&filename=" + w.memo;
					vf = MainApp.getProxyServer().getProxyUrl(vf);
					playVideoText.setVisibility(View.VISIBLE);
					videoView.setVideoPath(vf);
				}
				playVideoText.setOnClickListener(new WordMainClickListener(this, 3));
			}
		}
		// A picture needs both audioPath (its file name) and audioUrl. If no local non-empty copy exists, it is
		// fetched from audioUrl into the img folder in the background.
		if (!TextUtils.isEmpty(w.audioPath) && !TextUtils.isEmpty(w.audioUrl)) {
			String pic = imgPath.toString() + w.audioPath;
			f = new File(pic);
			if (f.exists() && f.isFile() && f.length() > 0) {
				wordImage.setImageBitmap(BitmapFactory.decodeFile(pic));
			} else {
				// The download runs on the shared cached executor with the source URL first and
				// the destination path second, and it reports to MultiCallback code 17.
				FileDownloadTask download = new FileDownloadTask(new MultiCallback(17, this));
				download.executeOnExecutor(NetworkTask.cachedExecutor, w.audioUrl, pic);
			}
		} else {
			// With no picture, the video frame is hidden when ads are disabled, in study mode 3,
			// or when there is no usable video memo.
			if (MainApp.adDisabled || (MainApp.settings.studyMode == 3)) {
				FrameLayout flVideo = rootView.findViewById(R.id.flVideo);
				flVideo.setVisibility(View.GONE);
			} else if (w.memo == null || w.memo.length() <= 2) {
				FrameLayout flVideo = rootView.findViewById(R.id.flVideo);
				flVideo.setVisibility(View.GONE);
			}
		}
		// These are parallel lists. Meanings, examples and usages are split per meaning on |,
		// while example audio (ex) and usage audio (rs) are flat ##-lists. The counters index and
		// opt run across all meanings: with examples "x1\r\nx2|y1", ex[0] goes to x1, ex[1] to x2
		// and ex[2] to y1.
		String[] t = w.unitName.split("\\|");
		String[] tt = w.exampleTranslation.split("\\|");
		String[] ex = w.pronunciation.split("##");
		String[] s = w.partOfSpeech.split("\\|");
		String[] rs = w.category.split("##");
		String str;
		int index = 0, opt = 0;
		// One block per meaning: its example sentences, then its further usages, each with optional audio
		for (int i = 0; i < t.length; i++) {
			str = t[i].replace("\r\n", "");
			if (str.length() > 0) {
				String trans;
				if (i < tt.length) trans = tt[i];
				else trans = "";
				if (i < s.length) tit = s[i];
				else tit = "";
				// A bold heading per meaning is added only when there is more than one meaning.
				if (t.length > 1) {
					TextView tv = new TextView(activity);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
					llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
					tv.setLayoutParams(llp);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					tv.setText(Html.fromHtml(str));
					tv.setTextColor(r.getColor(R.color.colorLightBlack));
					exampleLinear.addView(tv);
				}
				if (trans.length() > 0) {
					String[] lines = trans.split("\r\n");
					for (String s1 : lines) {
						// Lines of three characters or fewer are skipped without using up an audio
						// name.
						if (s1.length() <= 3) {
							continue;
						}
						String audio = "\\";
						if (index < ex.length) {
							audio = ex[index];
							// A blank audio name is turned into "\", which the code treats as no
							// audio.
							if (audio.trim().length() == 0) audio = "\\";
							index++;
						}
						// A line that is just "\" still uses up its audio slot, keeping later
						// lines aligned with their audio, but adds no view.
						if (!s1.trim().equals("\\")) {
							TextView tv = null;
							String anal = "";
							int indic = 0;
							// Text after ## becomes a smaller second line beneath the example.
							int sep = s1.indexOf("##");
							if (sep >= 0) {
								anal = s1.substring(sep + 2);
								s1 = s1.substring(0, sep);
							}
							// Underlined words also get a colored font inside the underline.
							s1 = s1.replace("<u>", "<u><font color=\"#F96037\">").replace("</u>", "</font></u>");
							if (s1.length() > 0) {
								tv = new TextView(activity);
								// indic tracks where the example's text starts. It is 8dp, plus
								// 24dp and 2dp when an audio icon is drawn, so the analysis line
								// lines up under the text rather than the icon.
								indic = r.getDimensionPixelSize(R.dimen.App_size_dp8);
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
								llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
								tv.setLayoutParams(llp);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								tv.setText(Html.fromHtml(s1));
								tv.setTextColor(r.getColor(R.color.colorLightBlack));
								if (!audio.trim().equals("\\")) {
									String examplePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + audio;
									f = new File(examplePath);
									if (f.exists() && f.isFile() && f.length() > 0) {
										indic += r.getDimensionPixelSize(R.dimen.App_size_dp24);
										Drawable dw = DrawableHelper.DrawableLoader.load(activity, R.drawable.ic_icon_indicator);
										if (dw != null) dw.setBounds(0, 0, r.getDimensionPixelSize(R.dimen.App_size_dp24), r.getDimensionPixelSize(R.dimen.App_size_dp24));
										tv.setCompoundDrawables(dw, null, null, null);
										indic += r.getDimensionPixelSize(R.dimen.App_size_dp2);
										tv.setCompoundDrawablePadding(r.getDimensionPixelSize(R.dimen.App_size_dp2));
										// The row's tag is the audio path, which the shared code-5
										// listener plays on click.
										tv.setTag(examplePath);
										tv.setOnClickListener(listener);
									}
								}
							}
							if (tv != null) exampleLinear.addView(tv);
							if ((anal != null) && (anal.length() > 0)) {
								tv = new TextView(activity);
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
								llp.setMarginStart(indic);
								tv.setLayoutParams(llp);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								tv.setTextColor(r.getColor(R.color.colorAndroidText));
								tv.setText(Html.fromHtml(anal));
								exampleLinear.addView(tv);
							}
						}
					}
				}
				// Usages follow the same rules as examples but take their audio from rs through
				// the opt counter.
				if (tit.length() > 0) {
					String[] tl = tit.split("\r\n");
					for (String s1 : tl) {
						if (s1.length() <= 3) continue;
						String audio = "\\";
						if (opt < rs.length) {
							audio = rs[opt];
							if (audio.trim().length() == 0) audio = "\\";
							opt++;
						}
						if (!s1.trim().equals("\\")) {
							TextView tv = null;
							String anal = "";
							int indic = 0;
							int sep = s1.indexOf("##");
							if (sep >= 0) {
								anal = s1.substring(sep + 2);
								s1 = s1.substring(0, sep);
							}
							s1 = s1.replace("<u>", "<u><font color=\"#F96037\">").replace("</u>", "</font></u>");
							if (s1.length() > 0) {
								tv = new TextView(activity);
								indic = r.getDimensionPixelSize(R.dimen.App_size_dp8);
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
								llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
								tv.setLayoutParams(llp);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								tv.setText(Html.fromHtml(s1));
								tv.setTextColor(r.getColor(R.color.colorLightBlack));
								if (!audio.trim().equals("\\")) {
									String examplePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + audio;
									f = new File(examplePath);
									if (f.exists() && f.isFile() && f.length() > 0) {
										indic += r.getDimensionPixelSize(R.dimen.App_size_dp24);
										Drawable dw = DrawableHelper.DrawableLoader.load(activity, R.drawable.ic_icon_indicator);
										if (dw != null) dw.setBounds(0, 0, r.getDimensionPixelSize(R.dimen.App_size_dp24), r.getDimensionPixelSize(R.dimen.App_size_dp24));
										tv.setCompoundDrawables(dw, null, null, null);
										indic += r.getDimensionPixelSize(R.dimen.App_size_dp2);
										tv.setCompoundDrawablePadding(r.getDimensionPixelSize(R.dimen.App_size_dp2));
										tv.setTag(examplePath);
										tv.setOnClickListener(listener);
									}
								}
							}
							if (tv != null) exampleLinear.addView(tv);
							if ((anal != null) && (anal.length() > 0)) {
								tv = new TextView(activity);
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
								llp.setMarginStart(indic);
								tv.setLayoutParams(llp);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								tv.setTextColor(r.getColor(R.color.colorAndroidText));
								tv.setText(Html.fromHtml(anal));
								exampleLinear.addView(tv);
							}
						}
					}
				}
				// A thin divider separates meanings and is not added after the last one.
				if (i < (t.length - 1)) {
					View line = new View(activity);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, r.getDimensionPixelSize(R.dimen.App_size_dp1));
					llp.setMargins(r.getDimensionPixelSize(R.dimen.App_size_dp8), 0, r.getDimensionPixelSize(R.dimen.App_size_dp8), 0);
					line.setLayoutParams(llp);
					line.setBackgroundColor(r.getColor(R.color.colorLTGray));
					exampleLinear.addView(line);
				}
			}
		}
		if (exampleLinear.getChildCount() > 1) {
			exampleLinear.setVisibility(View.VISIBLE);
		} else {
			exampleLinear.setVisibility(View.GONE);
		}
		// cachedSettings.mode 1 hides the antonym, synonym, collocation, differ and word-group
		// sections. Spelling, forms, note, derived, fun and root show whenever their field has
		// text.
		if ((MainApp.cachedSettings.mode != 1) && (w.meaning.length() > 0)) {
			llAntonym.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.meaning));
			llAntonym.addView(tv);
		} else {
			llAntonym.setVisibility(View.GONE);
		}
		if ((MainApp.cachedSettings.mode != 1) && ((w.phonetic.length() > 0) || (w.bookId > 0))) {
			llSynonym.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			StringBuilder sb = new StringBuilder();
			// When bookId is positive, the row gets a link suffix and click code 0. currentWord is
			// the same object as w here.
			if (w.bookId > 0) {
				sb.append(currentWord.phonetic).append("<u><font color=\"#303F9F\">(\u67e5\u770b\u8fa8\u6790)</font></u>");
				tv.setText(Html.fromHtml(sb.toString()));
				tv.setOnClickListener(new WordMainClickListener(this, 0));
			} else {
				sb.append(w.phonetic);
				tv.setText(Html.fromHtml(sb.toString()));
			}
			llSynonym.addView(tv);
		} else {
			llSynonym.setVisibility(View.GONE);
		}
		if ((MainApp.cachedSettings.mode != 1) && (w.example.length() > 0)) {
			llCollocation.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.example));
			llCollocation.addView(tv);
		} else {
			llCollocation.setVisibility(View.GONE);
		}
		if (w.source.length() > 0) {
			llSpelling.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.source));
			llSpelling.addView(tv);
		} else {
			llSpelling.setVisibility(View.GONE);
		}
		if (w.cachePath.length() > 0) {
			llForms.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.cachePath));
			llForms.addView(tv);
		} else {
			llForms.setVisibility(View.GONE);
		}
		if (w.cacheKey.length() > 0) {
			llNote.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.cacheKey));
			llNote.addView(tv);
		} else {
			llNote.setVisibility(View.GONE);
		}
		if ((MainApp.cachedSettings.mode != 1) && (w.version.length() > 0)) {
			llDiffer.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.version));
			llDiffer.addView(tv);
		} else {
			llDiffer.setVisibility(View.GONE);
		}
		// The group needs unitId > 0. Each ##-separated entry gets its own row whose ClickListener
		// carries that entry's index with code 15.
		if ((MainApp.cachedSettings.mode != 1) && (w.etag.length() > 0) && (w.unitId > 0)) {
			llWordgroup.setVisibility(View.VISIBLE);
			tit = "<u><font color=\"#303F9F\">(\u70b9\u51fb\u67e5\u770b)</font></u>";
			String[] rss = w.etag.split("##");
			for (int i = 0; i < rss.length; i++) {
				str = "" + rss[i] + tit;
				TextView tv = new TextView(activity);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
				llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
				tv.setLayoutParams(llp);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setTextColor(r.getColor(R.color.colorAndroidText));
				tv.setText(Html.fromHtml(str));
				tv.setOnClickListener(new ClickListener(this, i, 15));
				llWordgroup.addView(tv);
			}
		} else {
			llWordgroup.setVisibility(View.GONE);
		}
		if (w.format.length() > 0) {
			llDerived.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.format));
			llDerived.addView(tv);
		} else {
			llDerived.setVisibility(View.GONE);
		}
		if (w.status.length() > 0) {
			llWordFun.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tv.setText(Html.fromHtml(w.status));
			llWordFun.addView(tv);
		} else {
			llWordFun.setVisibility(View.GONE);
		}
		// Up to three labeled lines are joined into one view; an empty field adds nothing.
		if ((w.code.length() > 0) || (w.hash.length() > 0) || (w.label.length() > 0)) {
			llWordRoot.setVisibility(View.VISIBLE);
			TextView tv = new TextView(activity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, -2);
			llp.setMarginStart(r.getDimensionPixelSize(R.dimen.App_size_dp8));
			tv.setLayoutParams(llp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(r.getColor(R.color.colorAndroidText));
			tit = "";
			if (w.code.length() > 0) {
				str = "[\u8bcd\u6839]" + w.code + "<br>";
				tit += str;
			}
			if (w.hash.length() > 0) {
				str = "[\u524d\u7f00]" + w.hash + "<br>";
				tit += str;
			}
			if (w.label.length() > 0) {
				str = "[\u540e\u7f00]" + w.label + "<br>";
				tit += str;
			}
			tv.setText(Html.fromHtml(tit));
			llWordRoot.addView(tv);
		} else {
			llWordRoot.setVisibility(View.GONE);
		}
		letterData = readFileBytes(MainApp.filesPath + "/Letter.data");
		// Only a positive _id records the studied word in SharedPreferences; -100 and other
		// non-positive ids skip it.
		if (ui._id > 0) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE).edit();
			editor.putString("ItemStudied0", "\u60a8\u5b66\u4e60\u4e86\u5355\u8bcd " + w.bookName);
			editor.apply();
		}
		if (MainApp.settings.studyMode == 3) {
			// In study mode 3, the next button's label depends on whether this is the last word,
			// checked against wordcount − 1.
			if (ui.StudyingIndex == (counter - 1)) {
				nextButton.setText("\u7ed3\u675f");
			} else {
				nextButton.setText("\u4e0b\u4e00\u4e2a");
			}
			// With sync on, the counters reset and the previous button becomes a pause button that
			// is visible even on the first word. The loop task is posted at once on the main
			// looper, reusing any existing handler or task.
			if (MainApp.settings.syncEnabled) {
				audioIndex = 0;
				playIndex = 0;
				prevButton.setText("\u6682\u505c");
				prevButton.setVisibility(View.VISIBLE);
				if (handler == null) handler = new Handler(Looper.getMainLooper());
				if (autoPlayTask == null) autoPlayTask = new AudioLoopTask(this);
				handler.postDelayed(autoPlayTask, 0);
			} else {
				prevButton.setText("\u4e0a\u4e00\u4e2a");
				// Without auto-play, the first enabled icon is clicked in code, so ivAudio0 wins
				// over ivAudio1.
				if (ivAudio0.isEnabled()) {
					listener.onClick(ivAudio0);
				} else if (ivAudio1.isEnabled()) {
					listener.onClick(ivAudio1);
				}
			}
		} else {
			nextButton.setText("\u7ee7\u7eed");
			prevButton.setText("\u4e0a\u4e00\u4e2a");
			if (ivAudio0.isEnabled()) {
				listener.onClick(ivAudio0);
			} else if (ivAudio1.isEnabled()) {
				listener.onClick(ivAudio1);
			}
		}
	}
	
	@Override
	public final void onServerResponse(int requestCode, String url, JSONArray json, String resultText) {
		if (requestCode == 72) {
			// A reply whose url differs from pendingRequest is ignored, so an older request cannot
			// produce a toast.
			if (url.equals(pendingRequest)) {
				String info, word;
				if (unitInfo._id == -100) {
					info = "\u79fb\u51fa";
				} else {
					info = "\u6dfb\u52a0";
				}
				word = currentWord.bookName;
				// Only the exact text "OK" counts as success, and only success sets loaded.
				if (resultText.equals("OK")) {
                    info += "\u5355\u8bcd\u201c" + word + "\u201d\u6210\u529f\u3002";
					// The loaded flag is set only on success; a failure just shows the toast.
					MainApp.cachedSettings.loaded = true;
				} else {
					info = "\u672a\u80fd\u6b63\u786e" + info + "\u5355\u8bcd\u201c" + word + "\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002";
				}
				Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 73) {
			String word, text;
			// Code 73 expects the word and its text as the first two array items, with missing
			// items becoming empty strings.
			word = json.optString(0, "");
			text = json.optString(1, "");
			InforDialog dialog = new InforDialog(activity, text, "\u8fd1\u4e49\u8bcd\u8fa8\u6790:" + word, 12, null);
			dialog.Show();
		} else if (requestCode == 74) {
			// Code 74 splits the first item on ## and takes the entry at unitIndex, with the title
			// before the first | and the content after it. For example, "A|aa##B|bb" with
			// unitIndex 1 gives title B and content bb.
			String unit = json.optString(0, "").split("##")[unitIndex];
			int sep = unit.indexOf("|");
			String title = unit.substring(0, sep);
			String content = unit.substring(sep + 1);
			InforDialog dialog = new InforDialog(activity, content, title, 12, null);
			dialog.Show();
		}
	}
}
