/*
 * Plays one lesson full screen, either as audio from a MediaPlayer with slide images or as video
 * in a CustomVideoView, chosen by the current class entry's lesson type. onCreate reads the media
 * URL and the slide and exercise lists from the intent extras, wires listener objects to the
 * player in use, starts playback and posts a slide task on the main looper. seekAndPlay moves
 * playback and works out which slide and exercise come next, sharing index and time fields with
 * findExerciseIndex and the callback classes. onPause and onResume save and restore the video
 * position, and onDestroy removes the slide task and releases the audio player.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MiscHelper;
import app.model.ReadProgress;
import app.model.SearchRecord;
import app.deferred.DeferredAction;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.SwitchErrorListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseActivity;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class FullScreenClass extends BaseActivity {
    public Handler handler;
    public DeferredAction slideRunnable;
    public CustomVideoView videoView;
    public TextView startTimeText;
    public TextView endTimeText;
    public TextView progressText;
    public ImageView playButton;
    public MediaPlayer mediaPlayer;
    public ImageView slideImage;
    public SeekBar seekBar;

    /**
     * SearchRecord entries whose id is a start position in playback units, keyword a path below
     * basePath and result the image download source; the search in seekAndPlay relies on ascending
     * ids.
     */
    public ArrayList slideList;
    /**
     * Index and start time of the next slide, which seekAndPlay sets to the first slide starting
     * after the seek position.
     */
    public int currentSlideIndex;
    public int currentSlideTime;
    public String basePath;
    public boolean isReady;
    public ProgressBar loadingBar;
    /**
     * Video position saved by onPause; it is -1 until then, and onResume restarts only when it is
     * above 0.
     */
    public int resumePosition;
    /**
     * Index of the next exercise and, in nextExerciseTime, its trigger time; both start at -1, and
     * findExerciseIndex sets the index to the list size when none is left.
     */
    public int currentExerciseIndex;
    public ArrayList exerciseList;
    public int nextExerciseTime;
    public int initialTime;
    public boolean isLoaded;
    public String mediaUrl;
    public int lessonType;
    /**
     * Full path of the slide image on screen; seekAndPlay reloads the image only when the new
     * slide's path differs.
     */
    public String slidePath;
    /**
     * Read once from the cached settings when the activity object is built; onCreate takes the
     * lesson type from its class list.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;

    public AudioFragment slideTask;
    public int lastSeekTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited isActive flag gates all setup, and onDestroy checks it too, so teardown is
        // skipped when setup was.
        if (isActive == false) return;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_fullscreenclass);
        playButton = (ImageView) this.findViewById(R.id.ivPalyAudio);
        progressText = (TextView) this.findViewById(R.id.tvProgress);
        endTimeText = (TextView) this.findViewById(R.id.tvEnd);
        seekBar = (SeekBar) this.findViewById(R.id.sbVideo);
        startTimeText = (TextView) this.findViewById(R.id.tvStart);
        videoView = (CustomVideoView) this.findViewById(R.id.vvVideo);
        slideImage = (ImageView) this.findViewById(R.id.ivSlide);
        loadingBar = (ProgressBar) this.findViewById(R.id.pbLoading);
        TextView backButton = (TextView) this.findViewById(R.id.tvFullScreen);

        videoView.setLoadingVisibility(loadingBar, View.GONE);

        basePath = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/lesson/");

        Intent intent = getIntent();
        Bundle bundle;
        if (intent != null && (bundle = intent.getExtras()) != null) {
            if (bundle.containsKey("url"))
                mediaUrl = bundle.getString("url");

            if (bundle.containsKey("slidlist"))
                slideList = (ArrayList) bundle.getSerializable("slidlist");

            if (bundle.containsKey("exerlist"))
                exerciseList = (ArrayList) bundle.getSerializable("exerlist");

            initialTime = bundle.getInt("currenttime", 0);
        }

        currentExerciseIndex = -1;
        nextExerciseTime = -1;

        // 0 means audio with slides and any other value means video; this decides which player,
        // views and branches are used from here on.
        lessonType = (int) unitInfo.m_classlist.get(unitInfo.StudyingIndex).get("LessonType");

        // With no URL there is nothing to play, so the activity finishes before any player is
        // created.
        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(this, "没有媒体文件。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currentSlideIndex = 0;
        currentSlideTime = 0;
        resumePosition = -1; //不是暂停状态
        // The tag tracks play state: -1 before playback, 0 while playing with the pause icon, 1
        // when paused with the play icon.
        playButton.setTag(-1);

        if (lessonType == 0) {
            slideImage.setVisibility(View.VISIBLE);   //显示slide
            videoView.setVisibility(View.GONE);
        } else {
            slideImage.setVisibility(View.GONE);   //影藏slide
            videoView.setVisibility(View.VISIBLE);
        }


        videoView.setOnCompletionListener(new FullScreenCompletionListener(this,0));
        videoView.setOnErrorListener(new SwitchErrorListener(3, this));
        videoView.setMyPreparedListener(new MediaPreparedListener(this,0));

        // Only audio lessons get a MediaPlayer; for video it stays null, which onDestroy checks
        // before releasing.
        if (lessonType == 0) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(new FullScreenCompletionListener(this,1));
            mediaPlayer.setOnErrorListener(new MediaErrorListener(0));
            mediaPlayer.setOnPreparedListener(new MediaPreparedListener(this,1));
        }

        handler = new Handler(Looper.getMainLooper());

        isReady = false;

        if (lessonType == 0) {  //纯音频
            videoView.setVisibility(View.GONE);   //影藏Video
            slideImage.setVisibility(View.VISIBLE);   //显示slide
            try {
                mediaPlayer.setDataSource(mediaUrl);
                // prepare runs synchronously, so a failure finishes the activity before start is
                // reached.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "媒体文件无法播放。", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mediaPlayer.start();
        }
        else {
            videoView.setLoadingVisibility(loadingBar, View.VISIBLE);
            videoView.setVideoPath(mediaUrl);  //准备文件
            videoView.requestFocus();
            videoView.start();
        }

        playButton.setImageResource(R.drawable.ic_pause_accent);
        playButton.setTag(0);
        // The slide task is posted with no delay; onDestroy removes it from the handler.
        if (slideRunnable == null) {
            slideRunnable = new DeferredAction(18, this);
            handler.postDelayed(slideRunnable, 0);
        }

        playButton.setOnClickListener(new PlayPauseClickListener(this, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBarDispatcher(0, this));
        backButton.setOnClickListener(new PlayPauseClickListener(this, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isActive == false) return;
        if (handler != null && slideRunnable != null)
        {
            handler.removeCallbacks(slideRunnable);
            slideRunnable = null;
        }

        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Restarts the video from the position saved in onPause; audio lessons are not resumed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lessonType > 0 && resumePosition > 0) //如果没有播放过，不启动
        {
            playButton.setImageResource(R.drawable.ic_pause_accent);
            playButton.setTag(0);
            videoView.seekTo(resumePosition);
            videoView.start();
        }

    }

    /**
     * For video lessons, saves the position and shows the play icon before pausing so onResume can
     * seek back; the audio player is not paused here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (lessonType > 0) {
            resumePosition = videoView.getCurrentPosition();
            playButton.setImageResource(R.drawable.ic_play_accent);
            playButton.setTag(1);
            videoView.pause();
        }
    }

    /**
     * Finds the first entry from 0 to maxIndex whose category time is later than currentTime.
     * Example: times 5000 and 12000 with currentTime 8000 give index 1 and next time 12000; with
     * 13000 the index becomes the list size and nextExerciseTime keeps its old value.
     */
    public void findExerciseIndex(int maxIndex, int currentTime) {
        if (exerciseList == null || exerciseList.isEmpty())
            return;

        for (int i = 0; i <= maxIndex; i++) {
            int currentPosition = ((ReadProgress) exerciseList.get(i)).category;

            if (currentPosition > currentTime) {  //找到第一个大于当前播放时点的index
                currentExerciseIndex = i;
                nextExerciseTime = currentPosition;
                return;
            }
        }
        currentExerciseIndex = exerciseList.size();
    }

    /**
     * Sets the seek bar range and position and formats both times as minutes, seconds and tenths;
     * 125300 ms gives 125 s, 2 min and tenth digit 3, shown as 2:05.3.
     */
    public static void updateProgressDisplay(FullScreenClass fullScreenClassObj, int totalDuration, int currentPosition) {
        fullScreenClassObj.startTimeText.setText("0:00.0");

        fullScreenClassObj.seekBar.setMax(totalDuration);
        int totalSeconds = totalDuration / 1000;
        int totalMinutes = totalSeconds / 60;
        int displayMilliseconds = (totalDuration / 100) % 10;
        String displayText = String.format(Locale.CHINESE, "%d:%02d.%01d", totalMinutes,
                totalSeconds - totalMinutes * 60, displayMilliseconds);

        fullScreenClassObj.endTimeText.setText(displayText);
        fullScreenClassObj.seekBar.setProgress(currentPosition);
        totalSeconds = currentPosition / 1000;
        totalMinutes = totalSeconds / 60;
        displayMilliseconds = (currentPosition / 100) % 10;
        displayText = String.format(Locale.CHINESE, "%d:%02d.%01d", totalMinutes, totalSeconds - totalMinutes * 60,
                displayMilliseconds);

        fullScreenClassObj.progressText.setText(displayText);
    }

    /**
     * Audio lessons seek the MediaPlayer, restart it and pick the slide and next exercise; video
     * lessons seek only when a player exists and no seek is in progress.
     */
    public static void seekAndPlay(FullScreenClass fullScreenClassObj_, int newposition_) {
        if (fullScreenClassObj_.lessonType == 0) {
            fullScreenClassObj_.playButton.setImageResource(R.drawable.ic_pause_accent);
            fullScreenClassObj_.playButton.setTag(0);
            fullScreenClassObj_.mediaPlayer.seekTo(newposition_);
            fullScreenClassObj_.mediaPlayer.start();

            if (fullScreenClassObj_.slideList != null) {
                //找到slide的播放位置index
                //pdata为最后一个开始时间不晚于新位置的slide
                SearchRecord pdata = null;
                int idx;
                // With slide starts 0, 10000 and 20000 and a seek to 15000, pdata ends as the
                // 10000 slide and index 2 with time 20000 is next. If no slide starts later, index
                // and time keep their old values.
                for (idx = 0; idx < fullScreenClassObj_.slideList.size(); idx++) {
                    SearchRecord item = (SearchRecord) fullScreenClassObj_.slideList.get(idx);
                    if (item.id > newposition_) {
                        fullScreenClassObj_.currentSlideIndex = idx;
                        fullScreenClassObj_.currentSlideTime = item.id;
                        break;
                    }
                    pdata = item;
                }

                if (pdata != null) {
                    // The image is reloaded only when the slide's path changes. A local file is
                    // used if one exists; otherwise FileDownloadTask fills it from pdata.result and
                    // SlideLoadCallback sets the bitmap.
                    if (fullScreenClassObj_.slidePath == null || fullScreenClassObj_.slidePath.equals(
                            fullScreenClassObj_.basePath + pdata.keyword) == false) {
                        fullScreenClassObj_.slidePath = fullScreenClassObj_.basePath + pdata.keyword;
                        File bitmapF = new File(fullScreenClassObj_.slidePath);
                        if (bitmapF.exists())
                            fullScreenClassObj_.slideImage.setImageURI(Uri.fromFile(bitmapF));
                        else
                            new FileDownloadTask(new SlideLoadCallback(fullScreenClassObj_)).executeOnExecutor(NetworkTask.cachedExecutor, pdata.result, fullScreenClassObj_.slidePath);
                    }
                }
            }

            //找到下一个播放exercise的index
            if (fullScreenClassObj_.exerciseList != null)
                fullScreenClassObj_.findExerciseIndex(fullScreenClassObj_.exerciseList.size() - 1, newposition_);
        } else if (fullScreenClassObj_.videoView.player != null) {
            if (fullScreenClassObj_.videoView.isSeeking == false) {

                fullScreenClassObj_.playButton.setImageResource(R.drawable.ic_pause_accent);
                fullScreenClassObj_.playButton.setTag(0);
                fullScreenClassObj_.videoView.seekTo(newposition_);

                //找到下一个播放exercise的index
                if (fullScreenClassObj_.exerciseList != null)
                    fullScreenClassObj_.findExerciseIndex(fullScreenClassObj_.exerciseList.size() - 1, fullScreenClassObj_.videoView.getCurrentPosition());
            }
        }

    }
}
