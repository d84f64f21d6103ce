/*
 * Plays one video in a portrait screen, taking the url, title and an optional start time from the
 * intent extras. onCreate looks up the views and hands prepare, completion, touch, seek and click
 * events to listener objects built with a numeric code and this activity. The handler and
 * hideControlsTask work on this activity for deferred work. toggleControls slides the top and
 * bottom bars in or out, and after showing them it schedules hideControlsTask for 5 seconds later.
 * onPause hands the brightness read in onCreate back to BrightnessHelper and records the playback
 * position.
 */
package com.cysaren.xxword.columns.wordvideo;

import app.click.ClickDispatcher;
import app.click.TypeDispatcher;
import app.focus.AppHelper;
import display.BrightnessHelper;

import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.columns.video.FullScreenVideoView;
import com.cysaren.xxword.columns.video.PlayerHandler;
import com.cysaren.xxword.columns.video.TaskRunnable;
import com.cysaren.xxword.utilitis.BaseActivity;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FilmPlayPortrait extends BaseActivity implements View.OnClickListener {
	public FullScreenVideoView videoView;
	public TextView playTimeView;
	public TextView totalTimeView;
	public ImageView playButton;
	/**
	 * Holds 18 dp converted to pixels for this screen; it is set in onCreate.
	 */
	public int marginPx;
	public int savedVolume;
	public View topLayout;
	public View bottomLayout;
	public SeekBar seekBar;
	public AudioManager audioManager;
	public float lastTouchX, lastTouchY;
	/**
	 * Kept in portrait terms: in landscape, onConfigurationChanged gives screenWidth the display's
	 * heightPixels and screenHeight its widthPixels.
	 */
	public float screenWidth, screenHeight;
	/**
	 * Set from the intent's positive "time" extra in onCreate, then overwritten in onPause with
	 * the current position in milliseconds.
	 */
	public int savedPosition;
	/**
	 * The system SCREEN_BRIGHTNESS value read in onCreate, or -1 when that setting cannot be read.
	 */
	public int originalBrightness;
	public static final int DEFAULT_STATE = 0;
	public int pendingState;
	public TypeDispatcher typeDispatcher;

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Skips the handler cleanup when isActive is false, the same case in which onCreate
		// returned before any setup.
		if (!isActive) return;

		handler.removeMessages(0);
		// A null token removes every pending message and posted runnable, including a delayed
		// hideControlsTask, so none of them runs after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public final void onPause() {
		super.onPause();
		//恢复屏幕亮度，保存当前播放位置
		BrightnessHelper.setBrightness(this, originalBrightness);
		savedPosition = videoView.getCurrentPosition();
	}

	@Override
	public void onClick(View v) {
		// 按视频状态，来控制播放
		if (v.getId() == R.id.play_btn) {
			// The icon follows the new state: video_btn_down while paused, video_btn_on while
			// playing.
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setImageResource(R.drawable.video_btn_down);
			} else {
				videoView.start();
				playButton.setImageResource(R.drawable.video_btn_on);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves every view field null and sets no content view.
		if (!isActive) return;
		this.setContentView(R.layout.activity_vedio_portrait);
		typeDispatcher = new TypeDispatcher(this);
		videoView = (FullScreenVideoView) findViewById(R.id.videoview);
		playTimeView = (TextView) findViewById(R.id.play_time);
		totalTimeView = (TextView) findViewById(R.id.total_time);
		playButton = (ImageView) findViewById(R.id.play_btn);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		topLayout = findViewById(R.id.top_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		TextView titleTv = (TextView) findViewById(R.id.video_title);
		TextView leftTv = (TextView) findViewById(R.id.left_tv);
		audioManager =(AudioManager) getSystemService(AUDIO_SERVICE);
		// Read in whatever orientation the activity starts in; only onConfigurationChanged updates
		// them later.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		marginPx = AppHelper.dpToPx(this, 18.0F);

		originalBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

			playButton.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(seekBarListener);

			Intent intent = this.getIntent();
			if (intent != null) {
				Bundle data = intent.getExtras();
				if (data != null) {
					String url = data.getString("url");
					String title = data.getString("title");
					// Missing or 0 gives 0, which leaves savedPosition unchanged; only a positive
					// start time overrides it.
					int t = data.getInt("time", 0);
					if (t > 0) savedPosition = t;
					// With a null or empty url, no path, prepare, completion or touch listener is
					// set, and the title text stays unset.
					if (url != null && !url.equals("")) {
						titleTv.setText(title);
						videoView.setVideoPath(url);
						videoView.requestFocus();
						videoView.setOnPreparedListener(new SwitchPreparedListener(17, this));
						videoView.setOnCompletionListener(new CompletionHandler(23, this));
						videoView.setOnTouchListener(touchListener);
					}
				}
			}
		// Registered whether or not a video url was supplied.
		leftTv.setOnClickListener(new ClickDispatcher(13, this));

		final View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
		// post queues the task on the main thread's message queue, so it runs only after onCreate
		// has returned and the content view is attached.
		decorView.post(new NavPaddingTask(this, decorView, 0));
	}

	public boolean isActive2 = true;

	/**
	 * Field initializers run when the activity is constructed, so these listeners and the handler
	 * exist before onCreate registers them.
	 */
	public final SeekBarDispatcher seekBarListener = new SeekBarDispatcher(7, this);

	public final GameTouchListener touchListener = new GameTouchListener(11, this);

	/**
	 * Bound to the main looper, so posted tasks such as hideControlsTask run on the UI thread.
	 */
	public final PlayerHandler handler = new PlayerHandler(this, Looper.getMainLooper(), 3);

	public final TaskRunnable hideControlsTask = new TaskRunnable(2, this);

	// 显示或隐藏顶部和底部控制栏，显示后5秒自动隐藏
	public static void toggleControls(FilmPlayPortrait activity) {
		// Visible bars get leave animations, and PortraitOptionAnimListener sets each to GONE when
		// its animation ends; hidden bars are made VISIBLE first so their entry animations can be
		// seen.
		if (activity.topLayout.getVisibility() == View.VISIBLE) {
			activity.topLayout.clearAnimation();
			Animation top_leave = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_top);
			top_leave.setAnimationListener(new PortraitOptionAnimListener(activity, 0));
			activity.topLayout.startAnimation(top_leave);
			activity.bottomLayout.clearAnimation();
			Animation bottom_leave = AnimationUtils.loadAnimation(activity, R.anim.option_leave_from_bottom);
			bottom_leave.setAnimationListener(new PortraitOptionAnimListener(activity, 1));
			activity.bottomLayout.startAnimation(bottom_leave);
		} else {
			activity.topLayout.setVisibility(View.VISIBLE);
			activity.topLayout.clearAnimation();
			Animation top_enter = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_top);
			activity.topLayout.startAnimation(top_enter);
			activity.bottomLayout.setVisibility(View.VISIBLE);
			activity.bottomLayout.clearAnimation();
			Animation bottom_enter = AnimationUtils.loadAnimation(activity, R.anim.option_entry_from_bottom);
			activity.bottomLayout.startAnimation(bottom_enter);
			// Removing before posting keeps a single pending hide, so repeated showings restart
			// the 5 second countdown instead of stacking hides.
			activity.handler.removeCallbacks(activity.hideControlsTask);
			activity.handler.postDelayed(activity.hideControlsTask, 5000);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// Orientation is read from the current resources, not from newConfig; any other
		// orientation leaves both sizes unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {   //横屏
			screenHeight = getResources().getDisplayMetrics().widthPixels;
			screenWidth = getResources().getDisplayMetrics().heightPixels;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * UTC makes the millisecond count format as elapsed time rather than local clock time, e.g.
	 * 83000 gives "01:23"; hours are not shown, so 3723000 (1 h 2 min 3 s) gives "02:03".
	 */
	public static String formatTime(long timeMs) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(timeMs));
	}
}
