/*
 * Plays a rhyme as a video, or for media type 1 as audio under a random slideshow of pictures, and
 * splits it into timed lines that the user can jump between, record and score. onViewCreated finds
 * the views, prepares the recordings folder and player, wires the listeners, sends request 81 and
 * starts playback through playVideo. onServerResponse turns the reply into AudioItem lines in
 * rhymeItems. playItemAt and onActivityResult seek the video and keep selectedIndex, each item's
 * selected flag and the adapter's selectedPosition in step. onDestroyView stops the updater,
 * releases the players, timer and recorder, and empties the recordings folder.
 */
package com.cysaren.xxword.columns.rhyme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.columns.pattern.ShieldListAdapter;
import com.cysaren.xxword.columns.video.ItemClickListener;
import com.cysaren.xxword.columns.video.TaskRunnable;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.AutoSwitchImageView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.focus.AppHelper;
import app.ui.textcompat.TextViewUtils;
import app.util.MiscHelper;

import dorlafen.AudioItem;
import dorlafen.ControlClickListener;
import dorlafen.PlaybackCompletionListener;
import dorlafen.PlaybackErrorListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Fragment for one rhyme, chosen through TextViewUtils.selectedIndex. Its view state is rebuilt in
 * each onViewCreated call, and its players and recorder are released in onDestroyView.
 */
public class rhymeMain extends BaseFragment {
  /**
   * Drawables that pictureView cycles through in random order while a media-type-1 item plays in
   * place of video frames.
   */
  public static final int[] singingPictures = new int[] {
      R.drawable.pic_singing_1,
      R.drawable.pic_singing_2,
      R.drawable.pic_singing_3,
      R.drawable.pic_singing_4,
      R.drawable.pic_singing_5,
      R.drawable.pic_singing_6,
      R.drawable.pic_singing_7,
      R.drawable.pic_singing_8
  };
  public LayoutInflater inflater;
  public Handler handler;
  /**
   * Taken from TextViewUtils.pendingEntries at construction. onViewCreated reads the entry at
   * TextViewUtils.selectedIndex as a HashMap with keys such as VideoID, MediaType, VideoName,
   * FileName, FileURL and Script.
   */
  public final ArrayList rhymeList;
  public ImageButton playButton;
  public TextView progressText;
  public TextView endTimeText;
  public TextView startTimeText;
  public SeekBar videoSeekBar;
  public Button addSongButton;
  public Button fullScreenButton;
  public CustomVideoView videoView;
  public AutoSwitchImageView pictureView;
  public TextView lyricTab;
  public TextView introTab;
  public TextView introText;
  public TextView scoreText;
  public TextView pronunText;
  public TextView recordText;
  public TextView playRecordText;
  public ImageView shieldImage1;
  public ImageView shieldImage2;
  public ImageView shieldImage3;
  public ImageView shieldImage4;
  public ImageView shieldImage5;
  public Button pronunButton;
  public ImageView recordIcon;
  public ImageView playRecordIcon;
  public ProgressBar scoreProgress;
  public LinearLayout shieldLayout;
  public LinearLayout pronunLayout;
  public ShieldListAdapter rhymeAdapter;
  public ListView trackList;
  public TaskRunnable progressUpdater;
  public ControlClickListener playClickListener;
  public SeekBarDispatcher seekListener;
  public MediaPlayer audioPlayer;
  public String audioTempDir;
  public String currentFileName;
  /**
   * Holds AudioItem lines in server order. Entries are appended only in onServerResponse.
   */
  public ArrayList rhymeItems;
  /**
   * Equals rhymeItems.size() after onServerResponse and is the bound used in every index check
   * here.
   */
  public int itemCount;
  /**
   * Minus one means no line is selected. When a line is chosen, it is kept equal to
   * rhymeAdapter.selectedPosition.
   */
  public int selectedIndex;
  /**
   * Video position in milliseconds. It is minus one after view creation, so the first onResume
   * does not restart playback.
   */
  public int savedPosition;
  public boolean playing;
  public boolean videoReady;
  public boolean itemSelected;
  public boolean pendingPlay;
  public int mediaType;
  public int textMode;
  public int onCompleteMode;
  public boolean showDetails;
  public boolean readTextContinue;
  public boolean originalSoundOn;
  public boolean scoreRequested;
  /**
   * Nonzero makes playItemAt ignore requests. stopRecording sets it back to zero.
   */
  public int playState;
  /**
   * Milliseconds computed in showItemInfo, never below 1000.
   */
  public int scoreDelay;
  public AudioRecorder recorder;
  /**
   * Cancelled and cleared both in stopRecording and in onDestroyView.
   */
  public MultiModeCountDownTimer playTimer;

  public rhymeMain() {
    super();
    this.rhymeList = TextViewUtils.pendingEntries;
  }

  /**
   * Static entry point that jumps the target fragment to line index. It does nothing when the
   * video has no player, playState is nonzero, the video is busy, no lines are loaded or index is
   * negative. An index past the end only refreshes the list.
   */
  public static void playItemAt(rhymeMain target, int index) {
    if (target.videoView.mediaPlayer == null || target.playState != 0) {
      return;
    }
    if (target.videoView.busy) {
      return;
    }
    if (target.itemCount <= 0) {
      return;
    }
    if (index < 0) {
      return;
    }
    if (index >= target.itemCount) {
      target.rhymeAdapter.notifyDataSetInvalidated();
      return;
    }
    AudioItem item = (AudioItem) target.rhymeItems.get(index);
    if (item == null) {
      return;
    }
    target.itemSelected = true;
    target.pendingPlay = false;
    // In detail mode any recording in progress is stopped before the panel switches to the new
    // line.
    if (target.showDetails) {
      target.currentFileName = "";
      target.stopRecording();
      target.showItemInfo(item);
    }
    target.playButton.setImageResource(R.drawable.ic_pause);
    // Tag 0 with the pause icon marks playing. onPause sets tag 1 with the play icon, and
    // onViewCreated uses minus one until playVideo runs.
    target.playButton.setTag(Integer.valueOf(0));
    target.playing = true;
    // startTime is in seconds, so a line starting at 12.5 seeks to 12500 ms.
    target.videoView.seekTo((int) (item.startTime * 1000.0));
    // The old line's flag is cleared first, so at most one item in the list is marked selected.
    int prevIndex = target.selectedIndex;
    if (prevIndex >= 0 && prevIndex < target.itemCount) {
      AudioItem prevItem = (AudioItem) target.rhymeItems.get(prevIndex);
      if (prevItem != null && prevItem.selected) {
        prevItem.selected = false;
      }
    }
    target.selectedIndex = index;
    item.selected = true;
    target.trackList.setSelectionFromTop(index, 0);
    target.rhymeAdapter.selectedPosition = target.selectedIndex;
    target.rhymeAdapter.notifyDataSetInvalidated();
    String path = null;
    // A recording replaces the video's sound only outside detail mode, with original sound off and
    // a non-empty file at item.filePath.
    if (!target.showDetails && !target.originalSoundOn) {
      File f = new File(item.filePath);
      if (f.exists() && f.isFile() && f.length() > 0) {
        path = item.filePath;
      }
    }
    // Without a usable recording, any recording still playing is stopped and the video is unmuted,
    // since an earlier line may have muted it.
    if (path == null) {
      if (target.audioPlayer != null && target.audioPlayer.isPlaying()) {
        target.audioPlayer.stop();
      }
      target.videoView.mediaPlayer.setVolume(1, 1);
      return;
    }
    // 有录音时静音视频，改为播放录音
    target.videoView.mediaPlayer.setVolume(0, 0);
    path = new File(path).getAbsolutePath();
    // Reset returns the shared player to idle, so it can take a new data source after a previous
    // line's recording.
    target.audioPlayer.reset();
    try {
      target.audioPlayer.setDataSource(path);
      target.audioPlayer.prepare();
      target.audioPlayer.start();
    } catch (IOException e) {
      e.printStackTrace();
      // If the recording cannot be loaded, the video is unmuted again so the line is still heard.
      target.videoView.mediaPlayer.setVolume(1, 1);
    }
  }

  /**
   * Fills the detail panel for one line: phonetic text, record prompt, score shields and the
   * play-recording label. It also derives scoreDelay.
   */
  public final void showItemInfo(AudioItem item) {
    pronunText.setText(item.phonetic);
    recordText.setText("点击录音");
    recordIcon.setImageLevel(1);
    // duration is used as the line's end time in seconds. A value near zero means the line runs to
    // the video's end: with a 60000 ms video and startTime 3.2 this gives 60000 − 3200 + 100 =
    // 56900.
    if (item.duration < 0.001) {
      scoreDelay = (int) (videoView.duration - item.startTime * 1000.0 + 100);
    } else {
      // For startTime 3.2 and end 5.0 this gives (5.0 − 3.2) × 1000 + 100 = 1900 ms.
      scoreDelay = (int) ((item.duration - item.startTime) * 1000.0 + 100);
    }
    // Short lines are raised to one second. An end 0.5 s after the start gives 600, which becomes
    // 1000.
    if (scoreDelay < 1000) {
      scoreDelay = 1000;
    }
    scoreProgress.setVisibility(View.INVISIBLE);
    // An endPosition of 0 marks a line that is not scored. Its shields are shown empty with a
    // fixed notice.
    if (item.endPosition == 0) {
      resetShields();
      scoreText.setText("本句不打分。");
    } else {
      // item.index holds the shield count, from 0 to 5. onServerResponse sets -1 for a line with no
      // score yet, which shows an empty score text.
      if (item.index >= 0) {
        // Joins the score label with item.translation and then item.title.
        String str = MiscHelper.concatToBuilder(
            MiscHelper.concatPair("得分：", item.translation), " ").append(item.title).toString();
        scoreText.setText(str);
        shieldLayout.setVisibility(View.VISIBLE);
        // Shields 1 to index are filled and the rest are left empty, so index 3 fills the first
        // three of the five.
        if (item.index >= 1) {
          shieldImage1.setImageResource(R.drawable.ic_shield_full_d);
        } else {
          shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
        }
        if (item.index >= 2) {
          shieldImage2.setImageResource(R.drawable.ic_shield_full_d);
        } else {
          shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
        }
        if (item.index >= 3) {
          shieldImage3.setImageResource(R.drawable.ic_shield_full_d);
        } else {
          shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
        }
        if (item.index >= 4) {
          shieldImage4.setImageResource(R.drawable.ic_shield_full_d);
        } else {
          shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
        }
        if (item.index >= 5) {
          shieldImage5.setImageResource(R.drawable.ic_shield_full_d);
        } else {
          shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
        }
      } else {
        resetShields();
        scoreText.setText("");
      }
    }
    // The playback label reflects whether a non-empty recording exists at this line's file path.
    File file = new File(item.filePath);
    if (file.exists() && file.isFile() && file.length() > 0) {
      playRecordText.setText("播放录音");
      playRecordIcon.setImageLevel(1);
    } else {
      playRecordText.setText("无录音");
      playRecordIcon.setImageLevel(0);
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    int position;
    if (requestCode != 11) {
      return;
    }
    // Cleared as soon as request 11 returns, even when the returned position is then ignored.
    scoreRequested = false;
    if (data != null) {
      Bundle extras = data.getExtras();
      if (extras != null) {
        position = extras.getInt("result", 0);
      } else {
        position = 0;
      }
    } else {
      position = 0;
    }
    // Positions within 100 ms of either end of the video are ignored, and so is a zero result.
    if (position != 0) {
      if (position <= 100) {
        // 如果传递回来的位置太靠近视频开头
        return;
      }
      if (position >= videoView.duration - 100) {
        // 如果传递回来的位置为接近视频尾部
        return;
      }
      savedPosition = position;
    } else {
      return;
    }
    // With no lines loaded, the video just seeks and no selection is made.
    if (itemCount <= 0) {
      playButton.setImageResource(R.drawable.ic_pause);
      playButton.setTag(Integer.valueOf(0));
      videoView.seekTo(position);
      return;
    }
    AudioItem item = null;
    int index = -1;
    // Finds the first line whose end lies past the position, so it assumes lines are in time
    // order. Given ends of 4.0 and 9.5 seconds, position 5000 picks index 1. A line with no
    // duration reaches the video's end. If no line qualifies, item stays null.
    for (int i = 0; i < itemCount; i++) {
      AudioItem ts = (AudioItem) rhymeItems.get(i);
      int end =
          ts.duration < 0.001 ? videoView.duration : (int) (ts.duration * 1000);
      if (position < end) {
        index = i;
        item = ts;
        break;
      }
    }
    playButton.setImageResource(R.drawable.ic_pause);
    playButton.setTag(Integer.valueOf(0));
    videoView.seekTo(position);
    // Selection and the detail panel change only when the position falls in a different line than
    // the current one.
    if (item != null && index != selectedIndex) {
      playing = true;
      if (selectedIndex >= 0 && selectedIndex < itemCount) {
        AudioItem prevItem = (AudioItem) rhymeItems.get(selectedIndex);
        if (prevItem != null && prevItem.selected) {
          prevItem.selected = false;
        }
      }
      selectedIndex = index;
      item.selected = true;
      trackList.setSelectionFromTop(selectedIndex, 0);
      rhymeAdapter.selectedPosition = selectedIndex;
      rhymeAdapter.notifyDataSetInvalidated();
      if (showDetails) {
        showItemInfo(item);
      }
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Kept for use outside this method.
    this.inflater = inflater;
    pageName = "RhymeMain";
    return inflater.inflate(R.layout.fragment_videomain,
        container, false);
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    if (handler != null) {
      if (progressUpdater != null) {
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
      }
    }
    if (audioPlayer != null) {
      if (audioPlayer.isPlaying()) {
        audioPlayer.stop();
      }
      audioPlayer.release();
      audioPlayer = null;
    }
    CountDownTimer timer = playTimer;
    if (timer != null) {
      timer.cancel();
      playTimer = null;
    }
    if (recorder != null) {
      recorder.release();
      recorder = null;
    }
    // Recordings live only in audioTempDir and are deleted each time the view is destroyed.
    AppHelper.clearDirectory(audioTempDir);
  }

  @Override
  public final void onPause() {
    super.onPause();
    savedPosition = videoView.getCurrentPosition();
    playButton.setImageResource(R.drawable.ic_bottom_play);
    playButton.setTag(Integer.valueOf(1));
    videoView.pause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (savedPosition > 0) {
      playButton.setImageResource(R.drawable.ic_pause);
      playButton.setTag(Integer.valueOf(0));
      videoView.seekTo(savedPosition);
      videoView.start();
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    super.onViewCreated(view, bundle);
    activity.setTitleTexts(TextViewUtils.prefixText, TextViewUtils.sourceLabel);
    trackList = rootView.findViewById(R.id.lvTracklist);
    shieldLayout = rootView.findViewById(R.id.llShield);
    pronunLayout = rootView.findViewById(R.id.llPronun);
    pronunButton = rootView.findViewById(R.id.btPronun);
    pronunText = rootView.findViewById(R.id.tvPronunText);
    recordIcon = rootView.findViewById(R.id.ivRecord);
    recordText = rootView.findViewById(R.id.tvRecord);
    playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
    playRecordText = rootView.findViewById(R.id.tvPlayrecord);
    scoreText = rootView.findViewById(R.id.tvScore);
    shieldImage1 = rootView.findViewById(R.id.ivShield1);
    shieldImage2 = rootView.findViewById(R.id.ivShield2);
    shieldImage3 = rootView.findViewById(R.id.ivShield3);
    shieldImage4 = rootView.findViewById(R.id.ivShield4);
    shieldImage5 = rootView.findViewById(R.id.ivShield5);
    scoreProgress = rootView.findViewById(R.id.pbGetscore);
    playButton = rootView.findViewById(R.id.ibtPalyAudio);
    progressText = (TextView) rootView.findViewById(R.id.tvProgress);
    endTimeText = rootView.findViewById(R.id.tvEnd);
    videoSeekBar = rootView.findViewById(R.id.sbVideo);
    startTimeText = rootView.findViewById(R.id.tvStart);
    ImageButton prevButton = rootView.findViewById(R.id.ibtPrevious);
    ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
    LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
    LinearLayout playRecordLayout =
        rootView.findViewById(R.id.llPlayrecord);
    videoView = (CustomVideoView) rootView.findViewById(R.id.vvVideo);
    pictureView = (AutoSwitchImageView) rootView.findViewById(R.id.aiImage);
    lyricTab = rootView.findViewById(R.id.tab_tvlyric);
    introTab = rootView.findViewById(R.id.tab_tvintro);
    introText = rootView.findViewById(R.id.tv_introduce);
    addSongButton = rootView.findViewById(R.id.btAddsong);
    fullScreenButton = rootView.findViewById(R.id.btFullScreen);
    FrameLayout.LayoutParams params =
        (FrameLayout.LayoutParams) pictureView.getLayoutParams();
    // The picture height is 45% of MainApp.counter. The same params object is applied to the video
    // view below, so both share one size.
    params.height = (int) (MainApp.counter * 0.45);
    pictureView.setLayoutParams(params);
    pictureView.setMaxWidth(params.width);
    pictureView.setMaxHeight(params.height);
    StringBuilder sb = new StringBuilder();
    sb.append(MainApp.filesPath);
    sb.append("/book137/audiotemp/");
    // The trailing slash lets onServerResponse append recording file names directly.
    audioTempDir = sb.toString();
    // 准备音频文件存放目录
    File tmpd = new File(audioTempDir);
    if (!tmpd.exists()) {
      if (!tmpd.mkdirs()) {
        // 如果无法创建目录
        return;
      }
    }
    // The state is reset on every view creation, because the fragment object can outlive its view.
    selectedIndex = -1;
    savedPosition = -1;
    playing = false;
    videoReady = false;
    itemSelected = false;
    pendingPlay = false;
    audioPlayer = new MediaPlayer();
    pronunButton.setTag(Boolean.FALSE);
    rhymeItems = new ArrayList();
    // 清空条目列表
    itemCount = 0;
    playButton.setTag(Integer.valueOf(-1));
    // The same listener classes serve both players. Argument 0 is passed for the recording player
    // and 1 for the video.
    audioPlayer.setOnCompletionListener(
        new PlaybackCompletionListener(this, 0));
    audioPlayer.setOnErrorListener(new PlaybackErrorListener(this, 0));
    pronunLayout.setVisibility(View.GONE);
    scoreProgress.setVisibility(View.INVISIBLE);
    View btSettings = rootView.findViewById(R.id.btSettings);
    btSettings
        .setOnClickListener(
            new ClickDispatcher(this, btSettings, 15));
    loadPreferences();
    pronunButton.setOnClickListener(new ControlClickListener(this, 5));
    recordLayout.setOnClickListener(new ControlClickListener(this, 6));
    playRecordLayout.setOnClickListener(new ControlClickListener(this, 4));
    trackList.setOnItemClickListener(new ItemClickListener(7, this));
    playClickListener = new ControlClickListener(this, 7);
    playButton.setOnClickListener(playClickListener);
    seekListener = new SeekBarDispatcher(8, this);
    videoSeekBar.setOnSeekBarChangeListener(seekListener);
    videoSeekBar.setOnTouchListener(new GameTouchListener(13, this));
    prevButton.setOnClickListener(new ControlClickListener(this, 1));
    nextButton.setOnClickListener(new ControlClickListener(this, 2));
    ProgressBar loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
    videoView.setLoadingBar(loadingBar, 0);
    videoView.setLayoutParams(params);
    videoView.videoWidth = params.width;
    videoView.videoHeight = params.height;
    videoView.setOnCompletionListener(new PlaybackCompletionListener(this, 1));
    videoView.setOnErrorListener(new PlaybackErrorListener(this, 1));
    handler = new Handler(Looper.getMainLooper());
    rhymeAdapter = new ShieldListAdapter(this, rhymeItems, 3);
    trackList.setAdapter(rhymeAdapter);
    // Null entries send the user to the rhyme home screen. An index outside the list sends them to
    // the rhyme list.
    if (rhymeList == null) {
      activity.navController.navigate(R.id.id_rhymehome);
      return;
    }
    ArrayList videoList = rhymeList;
    if (TextViewUtils.selectedIndex < 0) {
      activity.navController.navigate(R.id.id_rhymelist);
      return;
    } else if (TextViewUtils.selectedIndex >= videoList.size()) {
      activity.navController.navigate(R.id.id_rhymelist);
      return;
    }
    HashMap videoItem = (HashMap) videoList.get(TextViewUtils.selectedIndex);
    String cidStr = String.valueOf(videoItem.get("VideoID"));
    // A missing or non-numeric VideoID or MediaType falls back to 0.
    int cid = 0;
    try {
      cid = Integer.parseInt(cidStr);
    } catch (NumberFormatException e) {
    }
    String mediaTypeStr = String.valueOf(videoItem.get("MediaType"));
    int mediaType = 0;
    try {
      mediaType = Integer.parseInt(mediaTypeStr);
    } catch (NumberFormatException e) {
    }
    this.mediaType = mediaType;
    String songName = (String) videoItem.get("VideoName");
    NetworkTask task = new NetworkTask(activity);
    // Request 81 loads the line timings. The response arrives in onServerResponse under the same id.
    task.submitVideoTrack(String.valueOf(81), String.valueOf(cid));
    SharedPreferences.Editor preferences =
        MiscHelper
            .getPrefsEditor(activity, "SZWSFiles",
                Context.MODE_PRIVATE);
    // Stores the song name as the last studied item in the "SZWSFiles" preferences.
    preferences.putString("ItemStudied0", "您学习了童谣 " + songName);
    preferences.apply();
    String fileName = (String) videoItem.get("FileName");
    // A FileName of two characters or fewer, or a null one, starts no playback. Otherwise a cached
    // copy named videoCacheDir + userId + "_" + FileName is played if it is non-empty. If not, the
    // FileURL with the file name appended is streamed through the proxy server.
    if (fileName != null && fileName.length() > 2) {
      String cacheFile =
          MainApp.videoCacheDir + MainApp.settings.userId + "_" + fileName;
      File f = new File(cacheFile);
      if (f.exists() && f.isFile() && f.length() > 0) {
        playVideo(cacheFile);
      } else {
        String url = (String) videoItem.get("FileURL");
        fileName = (String) videoItem.get("FileName");
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
          playVideo(MainApp.getProxyServer().getProxyUrl(
              url + "&filename=" + fileName));
        }
      }
    }
    // The intro is hidden when ads are disabled and the intro setting is off. Otherwise the intro
    // tab appears only for a non-empty Script, and only then do both tabs get click listeners.
    if (MainApp.adDisabled && !MainApp.settings.introEnabled) {
      introText.setVisibility(View.GONE);
      introTab.setVisibility(View.GONE);
    } else {
      introText.setMovementMethod(LinkMovementMethod.getInstance());
      String script = (String) videoItem.get("Script");
      if (TextUtils.isEmpty(script)) {
        introTab.setVisibility(View.GONE);
      } else {
        Spanned spanned = Html.fromHtml(script);
        introText.setText(spanned);
        introTab.setVisibility(View.VISIBLE);
        introTab.setOnClickListener(new ControlClickListener(this, 3));
        lyricTab.setOnClickListener(new ControlClickListener(this, 0));
      }
    }
    addSongButton.setVisibility(View.GONE);
    scoreRequested = false;
    fullScreenButton.setOnClickListener(
        new ClickDispatcher(this, songName, 14));
  }

  /**
   * Shows the shield row with all five shields empty.
   */
  public final void resetShields() {
    shieldImage1.setImageResource(R.drawable.ic_shield_full_u);
    shieldImage2.setImageResource(R.drawable.ic_shield_full_u);
    shieldImage3.setImageResource(R.drawable.ic_shield_full_u);
    shieldImage4.setImageResource(R.drawable.ic_shield_full_u);
    shieldImage5.setImageResource(R.drawable.ic_shield_full_u);
    shieldLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Sets the seek bar range to duration and writes both times as m:ss.mmm. For example, 83456 ms
   * gives sec 83, min 1, msec 456, which is "1:23.456".
   */
  public final void updateProgressText(int duration, int position) {
    startTimeText.setText("0:00.000");
    videoSeekBar.setMax(duration);
    int sec = duration / 1000;
    int min = sec / 60;
    int msec = duration % 1000;
    String timeText =
        String.format(Locale.CHINESE, "%d:%02d.%03d", min, sec - min * 60,
            msec);
    endTimeText.setText(timeText);
    // The listener is detached while the progress is set, so this change from code does not reach
    // seekListener as a user seek.
    videoSeekBar.setOnSeekBarChangeListener(null);
    videoSeekBar.setProgress(position);
    videoSeekBar.setOnSeekBarChangeListener(seekListener);
    sec = position / 1000;
    min = sec / 60;
    msec = position % 1000;
    timeText =
        String.format(Locale.CHINESE, "%d:%02d.%03d", min, sec - min * 60,
            msec);
    progressText.setText(timeText);
  }

  /**
   * Reads the display and playback options from the "SZWSFiles" preferences. The defaults are text
   * mode 0, complete mode 0, original sound off and continuous reading on.
   */
  public final void loadPreferences() {
    Context context = activity.getApplicationContext();
    SharedPreferences preferences =
        context
            .getSharedPreferences("SZWSFiles",
                Context.MODE_PRIVATE);
    textMode = preferences.getInt("VideoShowTextMode", 0);
    onCompleteMode = preferences.getInt("OnCompleteMode", 0);
    originalSoundOn = preferences.getBoolean("VideoOriginalSound", false);
    readTextContinue = preferences.getBoolean("VideoReadTextContinue", true);
  }

  /**
   * Returns to the idle state: playState becomes 0 so playItemAt works again, then the timer is
   * cancelled, the recorder is stopped and dropped, any recording playback stops and the record
   * prompt resets.
   */
  public final void stopRecording() {
    playState = 0;
    CountDownTimer timer = playTimer;
    if (timer != null) {
      timer.cancel();
      playTimer = null;
    }
    if (recorder != null) {
      // An IllegalStateException from stop is printed, and the recorder reference is cleared
      // anyway.
      try {
        recorder.stop();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      recorder = null;
    }
    if (audioPlayer != null && audioPlayer.isPlaying()) {
      audioPlayer.stop();
    }
    recordText.setText("点击录音");
    recordIcon.setImageLevel(1);
  }

  @Override
  public final void onServerResponse(int id, String response, JSONArray list,
      String noData) {
    // Only reply 81 is handled. Each entry is an array of start position, start time, end time,
    // phonetic, text, pinyin and end position, with 0 or "" for any missing value.
    if (id == 81) {
      if (list != null) {
        for (int i = 0; i < list.length(); ++i) {
          JSONArray entry = list.optJSONArray(i);
          int startPosition = entry.optInt(0, 0);
          double startTime = entry.optDouble(1, 0.0);
          double duration = entry.optDouble(2, 0.0);
          String phonetic = entry.optString(3, "");
          String text = entry.optString(4, "");
          String pinyin = entry.optString(5, "");
          int endPosition = entry.optInt(6, 0);
          AudioItem item = new AudioItem();
          item.selected = false;
          // Index minus one marks a line with no score yet, which showItemInfo shows as empty
          // score text.
          item.index = -1;
          item.translation = "";
          item.title = "";
          item.filePath = "";
          item.startPosition = startPosition;
          item.phonetic = phonetic;
          item.text = text;
          item.pinyin = pinyin;
          item.startTime = startTime;
          item.duration = duration;
          item.endPosition = endPosition;
          // Each line carries the text mode read at view creation.
          item.length = textMode;
          // The recording path is made from audioTempDir, the user ID, the line's startPosition
          // and a ".wav" suffix, so each line keeps one recording file.
          item.filePath =
              MiscHelper.appendIntAndString(new StringBuilder().append(audioTempDir)
                  .append(MainApp.settings.userId).append("_"), item.startPosition, ".wav");
          rhymeItems.add(item);
        }
      }
      itemCount = rhymeItems.size();
      // With no lines, the video grows to 67% of MainApp.counter and the pronunciation button is
      // hidden.
      if (itemCount > 0) {
        rhymeAdapter.notifyDataSetChanged();
        pronunButton.setVisibility(View.VISIBLE);
      } else {
        FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams) videoView.getLayoutParams();
        params.height = (int) (MainApp.counter * 0.67);
        videoView.setLayoutParams(params);
        videoView.videoWidth = params.width;
        videoView.videoHeight = params.height;
        pronunButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Starts playback of path in the video view. For media type 1 the pictures are shown and the
   * video's stored size is set to 1 by 1. Otherwise the video is shown and the slideshow is
   * stopped.
   */
  public final void playVideo(String path) {
    if (mediaType == 1) {
      pictureView.setVisibility(View.VISIBLE);
      videoView.videoWidth = 1;
      videoView.videoHeight = 1;
      pictureView.setImageIds(singingPictures);
      pictureView.running = true;
      pictureView.randomOrder = true;
      pictureView.startAutoSwitch();
    } else {
      pictureView.setVisibility(View.INVISIBLE);
      videoView.setVisibility(View.VISIBLE);
      pictureView.stopAutoSwitch();
    }
    videoView.setMyPreparedListener(
        new SwitchPreparedListener(19, this));
    videoView.setVideoPath(path);
    videoView.requestFocus();
    videoView.start();
    playButton.setImageResource(R.drawable.ic_pause);
    playButton.setTag(Integer.valueOf(0));
    // Shows the times at position 0, using the duration the video view holds at this moment.
    updateProgressText(videoView.duration, 0);
    // The progress task is posted only once. onDestroyView removes it and sets it back to null.
    if (progressUpdater == null) {
      progressUpdater = new TaskRunnable(6, this);
      handler.postDelayed(progressUpdater, 0);
    }
  }
}
