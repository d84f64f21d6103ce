/*
 * Drives a lesson screen that plays one video or audio item for the current unit next to a list of
 * timed sentences. On view creation it either asks the server for the unit's item (request 80) or
 * reads the one chosen by StudyingIndex. showStudyingSong then starts playback through the video
 * view and requests the sentence rows (request 81), which onServerResponse turns into RevealInfo
 * entries. playSentence seeks the video to a sentence; when a recording exists for it and original
 * sound is off, it mutes the video and plays the recording through a second MediaPlayer. Lifecycle
 * callbacks save and restore the position and release the player, recorder, timer and temporary
 * recordings.
 */
package com.cysaren.xxword.columns.song;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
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
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.columns.pattern.ShieldListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AutoSwitchImageView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.NetworkTask;
import com.cysaren.xxword.utilitis.AudioRecorder;

import app.deferred.DeferredAction;
import app.focus.AppHelper;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

public class songMain extends BaseFragment {

    /**
     * Per-book folder for sentence recordings, built in onViewCreated and emptied in
     * onDestroyView; each RevealInfo.subName points to a file inside it.
     */
    public String audioTempDir;
    public ListView trackList;
    /**
     * Mirrors songItems.size() once the sentence rows arrive; until then it stays 0, and
     * playSentence and onActivityResult treat the item as having no sentences.
     */
    public int songCount;
    public int mediaType;
    public int onCompleteMode;
    public boolean readTextContinue;
    public boolean useOriginalSound;
    public int videoShowTextMode;
    /**
     * playSentence only acts while this is 0; stopPlayback puts it back to 0.
     */
    public int playState;
    public boolean pronunEnabled;
    public LinearLayout shieldLayout, pronunLayout;
    public ImageView shieldView1, shieldView2, shieldView3, shieldView4, shieldView5;
    public TextView scoreText;
    public Button pronunButton;
    public TextView sentenceText;
    public Button addSongButton, fullScreenButton;
    public ImageView recordImage, playRecordImage;
    public TextView recordText, playRecordText;
    public MultiModeCountDownTimer autoStopTimer;
    /**
     * Second player, separate from the video view's own player, used only to play a sentence's
     * recording in place of the video's sound.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Holds RevealInfo entries in sentence order; indexes match the list rows and playingIndex.
     */
    public ArrayList songItems;
    public AudioRecorder pronunRecorder;
    public ShieldListAdapter songAdapter;
    /**
     * Index of the sentence marked as playing, or -1 when none is marked yet.
     */
    public int playingIndex;
    public boolean isPlaying;
    public boolean isVideoReady;
    public boolean isSongStarted;
    public boolean sentenceEnded;
    public boolean isAwaitingResult;

    public Handler handler;
    public final BookInfo.UnitInfo unitInfo;
    public CustomVideoView videoView;
    /**
     * Last playback position in milliseconds, kept across pause and external activity results; -1
     * or 0 means nothing is restored on resume.
     */
    public int savedPosition;
    public TextView startTimeText, endTimeText;
    public TextView lyricTab, introTab;
    public String pendingPath;
    public TextView introduceText;
    public SeekBar seekBar;
    public ImageButton playButton;
    public TextView progressText;
    /**
     * Milliseconds set aside for the current sentence, computed in showSongInfo and never below
     * 1000.
     */
    public int sentenceDuration;
    /**
     * Images cycled in random order by imageSwitcher when the item is audio-only (mediaType 1).
     */
    public static final int[] singingPictures = new int[]{
        R.drawable.pic_singing_1, R.drawable.pic_singing_2, R.drawable.pic_singing_3,
        R.drawable.pic_singing_4, R.drawable.pic_singing_5, R.drawable.pic_singing_6,
        R.drawable.pic_singing_7, R.drawable.pic_singing_8,
    };
    public AutoSwitchImageView imageSwitcher;
    public DeferredAction progressUpdater;

    public ProgressBar progressBar;

    public SongMainClickListener playButtonListener;
    public SeekBarDispatcher seekListener;
    public LayoutInflater inflater;

    /**
     * unitInfo is captured once from the cached settings when the fragment is built, so later
     * changes to lastUnit do not reach this instance.
     */
    public songMain() {
        super();
        unitInfo = MainApp.cachedSettings.lastUnit;
    }

    // 跳转到指定的句子播放；有录音且未选择原声时，用录音替代原声
    public static void playSentence(songMain main, int index) {
        CustomVideoView videoView = main.videoView;
        if (videoView.mediaPlayer != null && main.playState == 0 && !videoView.loading) {
            if (main.songCount > 0 && index >= 0) {
                if (index >= main.songCount) {
                    main.songAdapter.notifyDataSetInvalidated();
                    return;
                }
                RevealInfo si = (RevealInfo) main.songItems.get(index);
                if (si != null) {
                    main.isSongStarted = true;
                    main.sentenceEnded = false;
                    // In pronunciation mode any recording or playback is stopped first and the
                    // panel is refilled for the new sentence.
                    if (main.pronunEnabled) {
                        main.pendingPath = "";
                        main.stopPlayback();
                        main.showSongInfo(si);
                    }
                    main.playButton.setImageResource(R.drawable.ic_pause);
                    main.playButton.setTag(0);
                    main.isPlaying = true;
                    main.videoView.seekTo((int) (si.playbackStart * 1000.0));

                    // Clears the flag on the previously playing row so only one row shows as
                    // playing.
                    if (main.playingIndex >= 0 && main.playingIndex < main.songCount) {
                        RevealInfo old = (RevealInfo) main.songItems.get(main.playingIndex);
                        if (old != null && old.playing) {
                            old.playing = false;
                        }
                    }

                    main.playingIndex = index;
                    si.playing = true;
                    main.trackList.setSelectionFromTop(index, 0);
                    main.songAdapter.selectedPosition = main.playingIndex;
                    main.songAdapter.notifyDataSetInvalidated();

                    File record = null;
                    // A recording replaces the original sound only outside pronunciation mode,
                    // when original sound is not forced, and when the file exists and is
                    // non-empty.
                    if (!main.pronunEnabled && !main.useOriginalSound) {
                        File f = new File(si.subName);
                        if (f.exists() && f.isFile() && f.length() > 0) {
                            record = f;
                        }
                    }
                    // No usable recording: stop any recording still playing and give the video
                    // back its full volume.
                    if (record == null) {
                        if (main.mediaPlayer != null && main.mediaPlayer.isPlaying()) {
                            main.mediaPlayer.stop();
                        }
                        main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                        return;
                    }
                    // The video keeps running silently so its position still drives the sentence
                    // timing while the recording is heard.
                    main.videoView.mediaPlayer.setVolume(0.0f, 0.0f);
                    String path = record.getAbsolutePath();
                    main.mediaPlayer.reset();
                    try {
                        main.mediaPlayer.setDataSource(path);
                        main.mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        main.videoView.mediaPlayer.setVolume(1.0f, 1.0f);
                        return;
                    }
                    main.mediaPlayer.start();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        pageName = "SongMain";
        return inflater.inflate(R.layout.fragment_videomain, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        trackList = rootView.findViewById(R.id.lvTracklist);
        shieldLayout = rootView.findViewById(R.id.llShield);
        pronunLayout = rootView.findViewById(R.id.llPronun);
        pronunButton = rootView.findViewById(R.id.btPronun);
        sentenceText = rootView.findViewById(R.id.tvPronunText);
        recordImage = rootView.findViewById(R.id.ivRecord);
        recordText = rootView.findViewById(R.id.tvRecord);
        playRecordImage = rootView.findViewById(R.id.ivPlayrecord);
        playRecordText = rootView.findViewById(R.id.tvPlayrecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        shieldView1 = rootView.findViewById(R.id.ivShield1);
        shieldView2 = rootView.findViewById(R.id.ivShield2);
        shieldView3 = rootView.findViewById(R.id.ivShield3);
        shieldView4 = rootView.findViewById(R.id.ivShield4);
        shieldView5 = rootView.findViewById(R.id.ivShield5);
        progressBar = rootView.findViewById(R.id.pbGetscore);
        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressText = rootView.findViewById(R.id.tvProgress);
        endTimeText = rootView.findViewById(R.id.tvEnd);
        seekBar = rootView.findViewById(R.id.sbVideo);
        startTimeText = rootView.findViewById(R.id.tvStart);

        ImageButton ibtPrevious = rootView.findViewById(R.id.ibtPrevious);
        ImageButton ibtNext = rootView.findViewById(R.id.ibtNext);
        LinearLayout llRecord = rootView.findViewById(R.id.llRecord);
        LinearLayout llPlayrecord = rootView.findViewById(R.id.llPlayrecord);

        videoView = rootView.findViewById(R.id.vvVideo);
        imageSwitcher = rootView.findViewById(R.id.aiImage);
        lyricTab = rootView.findViewById(R.id.tab_tvlyric);
        introTab = rootView.findViewById(R.id.tab_tvintro);
        introduceText = rootView.findViewById(R.id.tv_introduce);
        addSongButton = rootView.findViewById(R.id.btAddsong);
        fullScreenButton = rootView.findViewById(R.id.btFullScreen);

        FrameLayout.LayoutParams lpVideoView = (FrameLayout.LayoutParams) imageSwitcher.getLayoutParams();
        // The image area is 55% of MainApp.counter tall; the same layout params are reused for the
        // video view further down.
        int height = (int) (MainApp.counter * 0.55);
        lpVideoView.height = height;
        imageSwitcher.setLayoutParams(lpVideoView);
        imageSwitcher.setMaxWidth(lpVideoView.width);
        imageSwitcher.setMaxHeight(lpVideoView.height);

        audioTempDir = MiscHelper.appendIntAndString(
            new StringBuilder().append(MainApp.filesPath).append("/book"),
            MainApp.cachedSettings.bookId, "/audiotemp/");
        File dfile = new File(audioTempDir);
        // If the recording folder cannot be created, the method returns here, before the player,
        // list adapter and listeners are set up.
        if (!dfile.exists())
            if (!dfile.mkdirs())
                return;

        playingIndex = -1;
        savedPosition = -1;

        isPlaying = false;
        isVideoReady = false;
        isSongStarted = false;
        sentenceEnded = false;

        mediaPlayer = new MediaPlayer();
        // The pronunciation button's tag holds a Boolean, and the play button's tag an Integer (-1
        // at start, 0 while the pause icon shows, 1 while the play icon shows).
        pronunButton.setTag(false);

        // 加载视频的歌曲列表
        songItems = new ArrayList();
        songCount = 0;
        playButton.setTag(-1);

        // The second argument tells the shared completion and error listeners which player raised
        // the event: 0 for the recording player, 1 for the video view.
        mediaPlayer.setOnCompletionListener(new SongCompletionListener(this, 0));
        mediaPlayer.setOnErrorListener(new SongErrorListener(this, 0));

        pronunLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);

        Button btSettings = rootView.findViewById(R.id.btSettings);
        btSettings.setOnClickListener(new ClickDispatcher(this, btSettings, 8));
        // Preferences must be loaded before any sentence rows arrive, because onServerResponse
        // copies videoShowTextMode into each RevealInfo.
        loadPreferences();

        pronunButton.setOnClickListener(new SongMainClickListener(this, 5));
        llRecord.setOnClickListener(new SongMainClickListener(this, 6));
        llPlayrecord.setOnClickListener(new SongMainClickListener(this, 4));
        trackList.setOnItemClickListener(new UnitItemClickListener(this, 17));

        playButtonListener = new SongMainClickListener(this, 7);
        playButton.setOnClickListener(playButtonListener);

        seekListener = new SeekBarDispatcher(3, this);
        seekBar.setOnSeekBarChangeListener(seekListener);

        seekBar.setOnTouchListener(new GameTouchListener(5, this));

        // 播放前一首
        ibtPrevious.setOnClickListener(new SongMainClickListener(this, 1));
        ibtNext.setOnClickListener(new SongMainClickListener(this, 2));

        ProgressBar pbLoading = rootView.findViewById(R.id.pbLoading);
        videoView.setLoadingBar(pbLoading, 0);

        videoView.setLayoutParams(lpVideoView);
        videoView.scaleWidth = lpVideoView.width;
        videoView.scaleHeight = lpVideoView.height;
        videoView.setOnCompletionListener(new SongCompletionListener(this, 1));
        videoView.setOnErrorListener(new SongErrorListener(this, 1));

        // Bound to the main looper so progressUpdater and other posted work touch views on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        songAdapter = new ShieldListAdapter(this, songItems, 1);
        trackList.setAdapter(songAdapter);

        // 播放我们学的东西
        if (unitInfo.StudyingIndex < 0) {
            NetworkTask qtask = new NetworkTask(activity);
            qtask.queryVideoList(String.valueOf(80),
                String.valueOf(MainApp.cachedSettings.bookId), String.valueOf(unitInfo._id));
        } else {
            showStudyingSong();
        }
    }

    /**
     * Reads playback options from the shared preferences file; missing keys fall back to text mode
     * 0, completion mode 0, recordings allowed over original sound, and continuous reading on.
     */
    public final void loadPreferences() {
        SharedPreferences userInfo = activity.getApplicationContext().getSharedPreferences("SZWSFiles", 0);
        videoShowTextMode = userInfo.getInt("VideoShowTextMode", 0);
        onCompleteMode = userInfo.getInt("OnCompleteMode", 0);
        useOriginalSound = userInfo.getBoolean("VideoOriginalSound", false);
        readTextContinue = userInfo.getBoolean("VideoReadTextContinue", true);
    }

    /**
     * Starts the item at StudyingIndex in the unit's song list, or returns to the unit screen when
     * the list is missing or the index is out of range.
     */
    public final void showStudyingSong() {
        ArrayList<HashMap<String, Object>> list = unitInfo.m_songlist;
        if (list == null) {
            activity.navController.navigate(R.id.id_songunit);
            return;
        }

        // 播放当前学习进度的视频
        int vindex = unitInfo.StudyingIndex;
        if (vindex < 0 || vindex >= list.size()) {
            activity.navController.navigate(R.id.id_songunit);
            return;
        }

        HashMap<String, Object> map = unitInfo.m_songlist.get(vindex);
        String s1 = String.valueOf(map.get("VideoID"));
        // The map values may be Integers or Strings, so each is turned into text and parsed; any
        // value that cannot be parsed is treated as 0.
        int videoid = 0;
        try {
            videoid = Integer.parseInt(s1);
        } catch (NumberFormatException e) {
        }
        s1 = String.valueOf(map.get("MediaType"));
        int mediatype = 0;
        try {
            mediatype = Integer.parseInt(s1);
        } catch (NumberFormatException e) {
        }
        mediaType = mediatype;
        String songstr = (String) map.get("VideoName");
        String playurl = String.valueOf(map.get("VideoType"));
        int songtype = 0;
        try {
            songtype = Integer.parseInt(playurl);
        } catch (NumberFormatException e) {
        }

        activity.setTitleTexts(unitInfo.unitname, songstr);
        NetworkTask qtask = new NetworkTask(activity);
        // Asks for this item's sentence rows; the reply comes back in onServerResponse as request
        // 81 and fills songItems.
        qtask.submitVideoTrack(String.valueOf(81), String.valueOf(videoid));

        // A VideoType of 0 labels the item as a text and its tab as text; any other value labels
        // it as a song with lyrics.
        if (songtype == 0) {
            s1 = MiscHelper.concatPair("您学习了课文", songstr);
            lyricTab.setText("课文");
        } else {
            s1 = MiscHelper.concatPair("您学习了歌曲", songstr);
            lyricTab.setText("歌词");
        }

        SharedPreferences.Editor userInfo = MiscHelper.getPrefsEditor(activity, "SZWSFiles", Context.MODE_PRIVATE);
        userInfo.putString("ItemStudied0", s1);
        userInfo.apply();

        playurl = (String) map.get("FileName");

        // A cached copy named bookId_FileName under the video cache is played directly when it
        // exists and is non-empty. Otherwise the file URL, with the file name appended as a query
        // parameter, is played through the app's proxy server. Names of two characters or fewer
        // play nothing.
        if (playurl != null && playurl.length() > 2) {
            String fn = MainApp.videoCacheDir + MainApp.cachedSettings.bookId + "_" + playurl;
            File f = new File(fn);

            if (f.exists() && f.isFile() && f.length() > 0) {
                playVideo(fn);
            } else {

                String fileurl = (String) map.get("FileURL");
                playurl = (String) map.get("FileName");

                if (!TextUtils.isEmpty(fileurl) && !TextUtils.isEmpty(playurl)) {
                    fileurl += "&filename=" + playurl;
                    fn = MainApp.getProxyServer().getProxyUrl(fileurl);
                    playVideo(fn);
                }
            }
        }

        // The intro tab is hidden when adDisabled is set and the cached settings are not expired.
        // Otherwise it is shown only if the item has a non-empty HTML script, and only then do the
        // two tabs get click handlers.
        if (MainApp.adDisabled && !MainApp.cachedSettings.expired) {
            introduceText.setVisibility(View.GONE);
            introTab.setVisibility(View.GONE);
        } else {
            introduceText.setMovementMethod(LinkMovementMethod.getInstance());
            playurl = (String) map.get("Script");

            if (TextUtils.isEmpty(playurl)) {
                introTab.setVisibility(View.GONE);
            } else {
                introduceText.setText(Html.fromHtml(playurl));
                introTab.setVisibility(View.VISIBLE);
                introTab.setOnClickListener(new SongMainClickListener(this, 3));
                lyricTab.setOnClickListener(new SongMainClickListener(this, 0));
            }
        }

        addSongButton.setVisibility(View.GONE);
        isAwaitingResult = false;

        fullScreenButton.setOnClickListener(new ClickDispatcher(this, songstr, 7));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        isAwaitingResult = false;
        int x = 0;
        Bundle res;
        if (intent != null && (res = intent.getExtras()) != null) {
            x = res.getInt("result", 0);
        }

        if (x > 100 && x < videoView.duration - 100) {
            savedPosition = x;

            if (songCount <= 0) {
                playButton.setImageResource(R.drawable.ic_pause);
                playButton.setTag(0);
                videoView.seekTo(savedPosition);
                return;
            }

            int k = -1;
            RevealInfo si = null;

            // Finds the first sentence whose end is after x; an end below 0.001 means the sentence
            // runs to the end of the video. For example, with ends at 5.0 s, 9.5 s and 0, x = 7000
            // selects index 1.
            for (int i = 0; i < songCount; i++) {
                si = (RevealInfo) songItems.get(i);
                int endpos;
                if (si.playbackEnd < 0.001)
                    endpos = videoView.duration;
                else
                    endpos = (int) (1000.0 * si.playbackEnd);

                if (x < endpos) {
                    k = i;
                    break;
                }
            }
            // si still holds the last item after a loop that found no match, so it is cleared to
            // skip the reselection below.
            if (k < 0) {
                si = null;
            }

            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(savedPosition);

            // The list and pronunciation panel change only when the position falls into a
            // different sentence from the one already marked.
            if (si != null && k != playingIndex) {
                isPlaying = true;

                if (playingIndex >= 0 && playingIndex < songCount) {
                    RevealInfo old = (RevealInfo) songItems.get(playingIndex);

                    if (old != null && old.playing) {
                        old.playing = false;
                    }
                }

                playingIndex = k;
                si.playing = true;
                trackList.setSelectionFromTop(playingIndex, 0);
                songAdapter.selectedPosition = playingIndex;
                songAdapter.notifyDataSetInvalidated();

                if (pronunEnabled) {
                    showSongInfo(si);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        savedPosition = videoView.getCurrentPosition();
        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);
        videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (savedPosition > 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);
            videoView.seekTo(savedPosition);
            videoView.start();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (handler != null && progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
            progressUpdater = null;
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
        }

        if (pronunRecorder != null) {
            pronunRecorder.release();
            pronunRecorder = null;
        }

        AppHelper.clearDirectory(audioTempDir);
    }

    /**
     * Returns to the idle state that playSentence requires: cancels the auto-stop timer, stops any
     * recording and recording playback, and resets the record control.
     */
    public final void stopPlayback() {
        playState = 0;
        if (autoStopTimer != null) {
            autoStopTimer.cancel();
            autoStopTimer = null;
        }
        if (pronunRecorder != null) {
            try {
                pronunRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            pronunRecorder = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        recordText.setText("点击录音");
        recordImage.setImageLevel(1);
    }

    /**
     * Shows all five shields in their unfilled image and makes the shield row visible.
     */
    public final void resetShields() {
        shieldView1.setImageResource(R.drawable.ic_shield_full_u);
        shieldView2.setImageResource(R.drawable.ic_shield_full_u);
        shieldView3.setImageResource(R.drawable.ic_shield_full_u);
        shieldView4.setImageResource(R.drawable.ic_shield_full_u);
        shieldView5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both values are milliseconds and are shown as minutes:seconds.milliseconds. For example,
     * 125678 gives h = 125 seconds, m = 2, ms = 678, shown as 2:05.678.
     */
    public final void setTimeRange(int duration, int value) {
        int h, m, s, ms;
        String str;
        startTimeText.setText("0:00.000");
        seekBar.setMax(duration);
        h = duration / 1000;
        m = h / 60;
        ms = duration % 1000;
        str = String.format(Locale.CHINESE, "%d:%02d.%03d", m, h - m * 60, ms);
        endTimeText.setText(str);
        // The listener is detached while the progress is set in code, so seekListener does not
        // react to this update as if it were a seek.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(seekListener);
        h = value / 1000;
        m = h / 60;
        ms = value % 1000;
        str = String.format(Locale.CHINESE, "%d:%02d.%03d", m, h - m * 60, ms);
        progressText.setText(str);
    }

    @Override
    public final void onServerResponse(int requestCode, String funcName, JSONArray result, String extras) {
        JSONArray jsonArray;

        if (requestCode == 81) {
            if (result != null) {
                int len = result.length();
                for (int i = 0; i < len; i++) {
                    jsonArray = result.optJSONArray(i);
                    // Columns in order: first column, start seconds, end seconds, sentence text,
                    // file name, script, part number. The sentence text goes into fileUrl, which
                    // showSongInfo displays.
                    int a1 = jsonArray.optInt(0, 0);
                    double a2 = jsonArray.optDouble(1, 0.0);
                    double a3 = jsonArray.optDouble(2, 0.0);
                    String a4 = jsonArray.optString(3, "");
                    String a5 = jsonArray.optString(4, "");
                    String a6 = jsonArray.optString(5, "");
                    int a7 = jsonArray.optInt(6, 0);

                    RevealInfo si = new RevealInfo();
                    // The score fields start empty, with videoId -1 meaning no shields to show
                    // yet.
                    si.playing = false;
                    si.videoId = -1;
                    si.title = "";
                    si.videoName = "";

                    si.subName = "";
                    si.videoType = a1;
                    si.fileUrl = a4;
                    si.fileName = a5;
                    si.script = a6;
                    si.playbackStart = a2;
                    si.playbackEnd = a3;
                    si.partNumber = a7;
                    si.mediaType = videoShowTextMode;
                    // Builds the recording path for this row from audioTempDir, the user id and
                    // the row's first column; playSentence and showSongInfo check this file.
                    si.subName = MiscHelper.appendIntAndString(
                        new StringBuilder().append(audioTempDir).append(MainApp.settings.userId).append("_"),
                        si.videoType, ".wav");
                    songItems.add(si);
                }
            }

            // Counted after the loop, so a null result still leaves songCount equal to whatever
            // songItems already held.
            songCount = songItems.size();

            if (songCount > 0) {
                songAdapter.notifyDataSetChanged();
                pronunButton.setVisibility(View.VISIBLE);
            } else {
                // Without sentences the video gets more room (67% of MainApp.counter) and the
                // pronunciation button is hidden.
                FrameLayout.LayoutParams lpVideoView = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                int height = (int) (MainApp.counter * 0.67);
                lpVideoView.height = height;
                videoView.setLayoutParams(lpVideoView);
                videoView.scaleWidth = lpVideoView.width;
                videoView.scaleHeight = lpVideoView.height;
                pronunButton.setVisibility(View.GONE);
            }

            return;
        }

        if (requestCode == 80) {
            if (result == null) {
                return;
            }

            // Only the first returned row is used; an empty reply sends the user back to the unit
            // screen.
            if (result.length() > 0) {
                jsonArray = result.optJSONArray(0);
                int a1 = jsonArray.optInt(0, 0);
                String a2 = jsonArray.optString(1, "");
                String a3 = jsonArray.optString(2, "");
                String a4 = jsonArray.optString(3, "");
                int a5 = jsonArray.optInt(4, 0);
                String a6 = jsonArray.optString(5, "");
                int a7 = jsonArray.optInt(6, 0);
                String a8 = jsonArray.optString(7, "");
                int a9 = jsonArray.optInt(8, 0);
                int a10;
                // The access level stored as UserType is picked in order: 102 when adDisabled is
                // set, else 101 when the settings are expired, else 0 when the unit has no free
                // count left, else 1.
                if (MainApp.adDisabled) {
                    a10 = 102;
                } else if (MainApp.cachedSettings.expired) {
                    a10 = 101;
                } else if (unitInfo.freecount <= 0) {
                    a10 = 0;
                } else {
                    a10 = 1;
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("VideoID", a1);
                map.put("VideoName", a2);
                map.put("SubName", a8);
                map.put("FileName", a3);
                map.put("FileURL", a4);
                map.put("MediaType", a5);
                map.put("VideoType", a9);

                map.put("UserType", a10);
                map.put("Script", a6);
                map.put("Part", a7);

                unitInfo.m_songlist.add(map);
                // The new entry is appended and then selected as index 0, which assumes the list
                // was empty before it.
                unitInfo.StudyingIndex = 0; // default

                showStudyingSong();
            } else {
                activity.navController.navigate(R.id.id_songunit);
            }
        }
    }

    /**
     * Fills the pronunciation panel for one sentence: its text, time budget, shields and score
     * line, and whether a recording exists.
     */
    public final void showSongInfo(RevealInfo sin) {
        sentenceText.setText(sin.fileUrl);
        recordText.setText("点击录音");
        recordImage.setImageLevel(1);
        // Time budget in ms is the sentence length plus 100, or up to the video end when there is
        // no end time. For example, start 3.2 and end 3.5 give 300 + 100 = 400, which is raised to
        // the 1000 minimum.
        if (sin.playbackEnd < 0.001) {
            sentenceDuration = (int) (videoView.duration - 1000.0 * sin.playbackStart + 100);
        } else {
            sentenceDuration = (int) (1000.0 * (sin.playbackEnd - sin.playbackStart) + 100);
        }
        if (sentenceDuration < 1000) {
            sentenceDuration = 1000;
        }

        progressBar.setVisibility(View.INVISIBLE);

        // Part number 0 marks a sentence that is not scored.
        if (sin.partNumber == 0) {
            resetShields();
            scoreText.setText("本句不打分。");
        } else {
            // videoId is used as the number of filled shields. For example, 3 fills the first
            // three and leaves the last two unfilled; a negative value shows none and an empty
            // score line.
            if (sin.videoId >= 0) {
                String str;
                Locale locale = Locale.CHINESE;
                str = MiscHelper.concatPair("得分：", sin.title);
                str = MiscHelper.concatToBuilder(str, " ").append(sin.videoName).toString();
                scoreText.setText(str);
                shieldLayout.setVisibility(View.VISIBLE);
                if (sin.videoId >= 1) {
                    shieldView1.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldView1.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (sin.videoId >= 2) {
                    shieldView2.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldView2.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (sin.videoId >= 3) {
                    shieldView3.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldView3.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (sin.videoId >= 4) {
                    shieldView4.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldView4.setImageResource(R.drawable.ic_shield_full_u);
                }
                if (sin.videoId >= 5) {
                    shieldView5.setImageResource(R.drawable.ic_shield_full_d);
                } else {
                    shieldView5.setImageResource(R.drawable.ic_shield_full_u);
                }
            } else {
                resetShields();
                scoreText.setText("");
            }
        }

        File f = new File(sin.subName);

        // The play-recording control is enabled only for an existing non-empty recording file, the
        // same test playSentence uses.
        if (f.exists() && f.isFile() && f.length() > 0) {
            playRecordText.setText("播放录音");
            playRecordImage.setImageLevel(1);
        } else {
            playRecordText.setText("无录音");
            playRecordImage.setImageLevel(0);
        }
    }

    /**
     * mediaType 1 shows the random picture slideshow over a video view scaled to 1x1; any other
     * type shows the video itself and stops the slideshow.
     */
    public final void playVideo(String stringPlayUrl) {
        // 加载视频
        if (mediaType == 1) {
            imageSwitcher.setVisibility(View.VISIBLE);
            videoView.scaleWidth = 1;
            videoView.scaleHeight = 1;
            imageSwitcher.setImageIds(singingPictures);
            imageSwitcher.running = true;
            imageSwitcher.randomOrder = true;
            imageSwitcher.startAutoSwitch();
        } else {
            imageSwitcher.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            imageSwitcher.stopAutoSwitch();
        }

        videoView.setMyPreparedListener(new SwitchPreparedListener(8, this));
        videoView.setVideoPath(stringPlayUrl);
        videoView.requestFocus();
        videoView.start();

        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);

        // The seek bar range comes from the video view's duration as it stands right after start,
        // with the position reset to 0.
        setTimeRange(videoView.duration, 0);

        // The progress updater is created and posted only once, so later calls do not schedule a
        // second copy; onDestroyView removes it.
        if (progressUpdater == null) {
            progressUpdater = new DeferredAction(24, this);
            handler.postDelayed(progressUpdater, 0);
        }
    }

}
