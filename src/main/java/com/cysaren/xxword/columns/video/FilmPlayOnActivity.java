/*
 * Plays one video full screen with a play/pause button, a seek bar and top and bottom control
 * bars. onCreate reads the "url", "title" and "time" extras, binds the views and, only for a
 * non-empty URL, gives the video view its path and its prepared, completion and touch listeners.
 * The seek bar, touch, hide and handler objects are built from this activity at construction, and
 * its fields are public so that code holding the activity can read and set them. The control bars
 * are hidden on a 5 s delay posted to mHandler, which onDestroy empties; onPause restores the
 * brightness and saves the position.
 */
package com.cysaren.xxword.columns.video;

import app.click.ClickDispatcher;
import app.click.TypeDispatcher;
import app.deferred.DeferredAction;
import display.BrightnessHelper;
import app.focus.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.utilitis.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FilmPlayOnActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Zero unless the "time" extra is positive; each onPause of an active screen overwrites it
	 * with the current playback position.
	 */
	public int startPosition;


	public FullScreenVideoView videoView;


	public float eventX;
	public float deltaRatio;

	public ImageView mPlayBtn;

	public TextView mPlayTimeTxt;
	public TextView mTotalTimeTxt;
	/**
	 * System brightness read once in onCreate, or -1 when the setting cannot be read.
	 */
	public int defaultBrightness;

	/**
	 * Pixel size from the display metrics; onConfigurationChanged may swap which metric goes into
	 * which field.
	 */
	public float screenWidth;
	public float screenHeight;

	public AudioManager mAudioManager;

	public View mTopLayout;
	public View mBottomLayout;
	public SeekBar mSeekBar;

	public int titlePadding;
	public int mCheckCount = 0;
	public int lastVol;

	public TypeDispatcher dispatcher;

	/**
	 * Formats with the UTC zone so the local offset is not added to the duration; for example
	 * 125000 ms gives "02:05".
	 */
	public static String formatTime(long miliseconds) {
		SimpleDateFormat simpleDate1 = new SimpleDateFormat("mm:ss");
		simpleDate1.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(miliseconds);
		return simpleDate1.format(date);
	}

	// Shows the top and bottom bars (hiding them again after 5 s) or hides them when visible
	public static void toggleControls(FilmPlayOnActivity activity) {
		// Anything other than VISIBLE, so both INVISIBLE and GONE, counts as hidden and takes the
		// show path.
		if (activity.mTopLayout.getVisibility() != View.VISIBLE) {
			activity.mTopLayout.setVisibility(View.VISIBLE);
			activity.mTopLayout.clearAnimation();
			Animation topAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
			activity.mTopLayout.startAnimation(topAnim);

			activity.mBottomLayout.setVisibility(View.VISIBLE);
			activity.mBottomLayout.clearAnimation();
			Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
			activity.mBottomLayout.startAnimation(bottomAnim);

			// Dropping the pending hide before posting it again makes each show restart the 5 s
			// countdown instead of queuing a second hide.
			activity.mHandler.removeCallbacks(activity.mHideRunnable);
			activity.mHandler.postDelayed(activity.mHideRunnable, 5000);
			return;
		}

		activity.mTopLayout.clearAnimation();
		Animation topAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
		topAnim.setAnimationListener(new HideViewListener(activity, 0));
		activity.mTopLayout.startAnimation(topAnim);

		activity.mBottomLayout.clearAnimation();
		Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
		bottomAnim.setAnimationListener(new HideViewListener(activity, 1));
		activity.mBottomLayout.startAnimation(bottomAnim);
	}

	/**
	 * Field initializers run before onCreate, so these objects get the activity while its views
	 * are still null.
	 */
	public final SeekBarDispatcher seekBarListener = new SeekBarDispatcher(5,this);


	public final PlayerHandler mHandler = new PlayerHandler(this, Looper.getMainLooper(),
			2);

	public final DeferredAction mHideRunnable = new DeferredAction(29,this);
	
	public boolean isReady = true;

	public final GameTouchListener touchListener = new GameTouchListener(7,
			this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isActive is false the layout and every field set below stay unset; onPause and
		// onDestroy make the same check so they never reach the null views.
		if (!isActive) return;
		setContentView(R.layout.activity_vedio_play);
		
		dispatcher = new TypeDispatcher(this);
		

		videoView = (FullScreenVideoView) findViewById(R.id.videoview);

		mPlayTimeTxt = (TextView) findViewById(R.id.play_time);
		mTotalTimeTxt = (TextView) findViewById(R.id.total_time);
		mPlayBtn = (ImageView) findViewById(R.id.play_btn);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mTopLayout = (View) findViewById(R.id.top_layout);
		mBottomLayout = (View) findViewById(R.id.bottom_layout);
		TextView mVideoTitle = (TextView) findViewById(R.id.video_title);
		TextView mBackBtn = (TextView) findViewById(R.id.left_tv);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		screenWidth = (float) getResources().getDisplayMetrics().widthPixels;
		screenHeight = (float) getResources().getDisplayMetrics().heightPixels;

		titlePadding = AppHelper
				.dpToPx(this, 18.0F);

		defaultBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

		mPlayBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String videoUrl = bundle.getString("url");
				String videoTitle = bundle.getString("title");
				// A missing or non-positive "time" leaves startPosition at its default of zero.
				int startPos = bundle.getInt("time", 0);

				if (startPos > 0) {
					startPosition = startPos;
				}
				// With a missing or empty URL the title stays unset, no path is loaded and no
				// prepared, completion or touch listener is attached; the back button below is
				// wired either way.
				if (videoUrl != null && !videoUrl.equals("")) {
					mVideoTitle.setText(videoTitle);
					videoView.setVideoPath(videoUrl);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new SwitchPreparedListener(12,this));
					videoView
							.setOnCompletionListener(new CompletionHandler(19,this));
					
					videoView.setOnTouchListener(touchListener);
				}
			}
		}

		mBackBtn.setOnClickListener(new ClickDispatcher( 12,
				this));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.play_btn:

			// The icon tracks the state just entered: video_btn_down after a pause, video_btn_on
			// after a start.
			if (videoView.isPlaying()) {
				videoView.pause();
				mPlayBtn.setImageResource(R.drawable.video_btn_down);

			} else {
				videoView.start();
				mPlayBtn.setImageResource(R.drawable.video_btn_on);

			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (!isActive) return;

		mHandler.removeMessages(0);
		// Passing null removes every message and callback, including a pending mHideRunnable, so
		// nothing touches the views after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// In landscape the metrics' width goes to screenHeight, so landscape metrics of 2340x1080
		// give screenWidth 1080 and screenHeight 2340, the same values a 1080x2340 portrait screen
		// gets from the branch below.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenHeight = getResources().getDisplayMetrics().widthPixels;
			screenWidth = getResources().getDisplayMetrics().heightPixels;
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (!isActive) return;
		// Puts back the brightness read in onCreate and records the playback position on every
		// pause of an active screen.
		BrightnessHelper.setBrightness(this, defaultBrightness);
		startPosition = videoView.getCurrentPosition();
	}

}
