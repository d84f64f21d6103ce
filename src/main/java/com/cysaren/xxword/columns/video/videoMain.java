/*
 * Plays one video or audio item of the current unit, lists its timed text lines, and lets the user
 * jump between lines, record their own voice and see a score for each line. onViewCreated binds
 * the views, listeners and a MediaPlayer for recordings. It then either asks the server for the
 * unit's video list (type 80) or calls loadCurrentItem directly. loadCurrentItem starts playback
 * and requests the line list (type 81), and onServerResponse fills lineList, which playLine,
 * onActivityResult and showItemInfo then read. State such as currentLine, lineCount, playState and
 * scoreMode is shared with the listener objects built with a reference to this fragment, and
 * onDestroyView releases the player, recorder, timer and progress callback.
 */
package com.cysaren.xxword.columns.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ClickDispatcher;
import com.cysaren.xxword.columns.SwitchPreparedListener;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.countdown.UnitItemClickListener;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.columns.ganhuo.SeekBarDispatcher;
import com.cysaren.xxword.columns.pattern.ShieldListAdapter;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.AutoSwitchImageView;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.NetworkTask;
import app.focus.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The playButton tag tracks its icon: -1 before any playback, 0 while the pause icon shows, and 1
 * while the play icon shows.
 */
public class videoMain extends BaseFragment {
    public LayoutInflater inflater;
    public ProgressBar scoreProgress;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView progressView;
    public SeekBar videoSeekBar;
    public ImageButton playButton;

    public ListView trackList;
    public LinearLayout shieldLayout;
    public LinearLayout pronunLayout;
    public Button pronunButton;
    public TextView pronunText;
    public ImageView recordIcon;
    public TextView recordText;
    public ImageView playRecordIcon;
    public TextView playRecordText;
    public TextView scoreText;
    public ImageView shield1;
    public ImageView shield2;
    public ImageView shield3;
    public ImageView shield4;
    public ImageView shield5;
    public Handler handler;
    public TaskRunnable progressRunnable;
    /**
     * Starts at -1 and is overwritten by onPause and onActivityResult; onResume restarts playback
     * only when it holds a value above zero.
     */
    public int resumePosition;
    /**
     * Set to true by playLine; the code here resets it to false only in onViewCreated.
     */
    public boolean busy;
    public CustomVideoView videoView;
    public AutoSwitchImageView autoImage;
    public boolean isReady;
    public boolean playing;
    public ShieldListAdapter lineAdapter;
    public SeekBarDispatcher seekListener;
    /**
     * stopPlayback resets this to 0, and playLine refuses to jump to a line while it holds any
     * other value.
     */
    public int playState;
    /**
     * Parsed from the item's MediaType entry, falling back to 0; playVideo treats 1 as audio only
     * and shows the rotating pictures instead of the video.
     */
    public int mediaType;
    public boolean scoreMode;
    public boolean autoAdvance;
    public String audioTempDir;
    public TextView lyricTab;
    public TextView introTab;
    public TextView introText;
    public Button addButton;
    public Button fullScreenButton;
    /**
     * Read once when the fragment is constructed, so every method works on the unit that was
     * current at that moment, even if lastUnit changes later.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public boolean isScored;
    /**
     * Copied into each line's level when the line list arrives, so a later change only affects
     * lines parsed after it.
     */
    public int textMode;
    public int completeMode;
    /**
     * When true, playLine keeps the video's own sound instead of substituting the user's
     * recording.
     */
    public boolean originalSound;
    public boolean readTextContinue;
    /**
     * Index into lineList of the highlighted line, or -1 when none is highlighted; only one item
     * at a time has enabled set to true.
     */
    public int currentLine;
    /**
     * Each LocationItem is reused as a line record: latitude and longitude hold the start and end
     * in seconds (an end below 0.001 means "to the end of the video"), label holds the text,
     * description holds the path of the user's recording, sortOrder holds the number of filled
     * shields (-1 when there is no score yet), name and title hold score texts, and position 0
     * marks a line that is not scored.
     */
    public ArrayList<LocationItem> lineList;
    /**
     * Kept equal to lineList.size() after each type 81 response; the guards in playLine and
     * onActivityResult use this count rather than the list.
     */
    public int lineCount;
    public String pendingPath;
    /**
     * Recomputed by showItemInfo from the line's length plus 100 ms, and never below 1000 ms.
     */
    public int scoreDelayMs;
    /**
     * Separate from the video's own player; it plays back the user's recordings, so the two can be
     * muted and unmuted independently.
     */
    public MediaPlayer mediaPlayer;
    public MultiModeCountDownTimer recordTimer;
    public AudioRecorder recorder;

    /**
     * Eight pictures that playVideo cycles in random order while an audio-only item plays.
     */
    public static final int[] singingPics = new int[]{
            R.drawable.pic_singing_1, R.drawable.pic_singing_2,
            R.drawable.pic_singing_3, R.drawable.pic_singing_4,
            R.drawable.pic_singing_5, R.drawable.pic_singing_6,
            R.drawable.pic_singing_7, R.drawable.pic_singing_8};

    /**
     * Reads the four playback options from the private "SZWSFiles" preferences, with defaults of
     * 0, 0, false and true. It runs once in onViewCreated, so a change made later takes effect
     * only when the view is created again.
     */
    public final void loadSettings() {
        Context context = activity.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
        textMode = prefs.getInt("VideoShowTextMode", 0);
        completeMode = prefs.getInt("OnCompleteMode", 0);
        originalSound = prefs.getBoolean("VideoOriginalSound", false);
        readTextContinue = prefs.getBoolean("VideoReadTextContinue", true);
    }

    /**
     * Puts all five shields back to the _u picture and makes the row visible; used when a line has
     * no score to show.
     */
    public final void resetShields() {
        shield1.setImageResource(R.drawable.ic_shield_full_u);
        shield2.setImageResource(R.drawable.ic_shield_full_u);
        shield3.setImageResource(R.drawable.ic_shield_full_u);
        shield4.setImageResource(R.drawable.ic_shield_full_u);
        shield5.setImageResource(R.drawable.ic_shield_full_u);
        shieldLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends any recording session: the timer is cancelled before the recorder is stopped, and an
     * IllegalStateException from stop is only logged, so the recorder reference is dropped either
     * way. It also stops any recording playback and resets the record button text and icon level.
     */
    public final void stopPlayback() {
        playState = 0;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        recordText.setText("\u70b9\u51fb\u5f55\u97f3");
        recordIcon.setImageLevel(1);
    }

    /**
     * Kept in a field, unlike the other control listeners, so the same instance stays reachable
     * after it is attached to playButton.
     */
    public VideoControlClickListener playClickListener;

    /**
     * Jumps the video to line number and highlights it. It does nothing unless the video player
     * exists, playState is 0, the video has not finished and lines are loaded. A negative number
     * is ignored, and a number past the last line only refreshes the list. For a line whose
     * latitude is 12.5, the video seeks to 12500 ms.
     */
    public static void playLine(videoMain main, int number) {
        if (main.videoView.mediaPlayer == null || main.playState != 0 || main.videoView.finished
                || main.lineCount <= 0) return;
        if (number < 0) return;
        if (number >= main.lineCount) {
            main.lineAdapter.notifyDataSetInvalidated();
            return;
        }
        LocationItem item = main.lineList.get(number);
        if (item == null) return;
        // Clears autoAdvance so a manual jump is not treated as automatic progression to the next
        // line.
        main.busy = true;
        main.autoAdvance = false;
        // In score mode any recording in progress is stopped first, so a new take cannot run
        // across the line change; the panel is then filled for the new line.
        if (main.scoreMode) {
            main.pendingPath = "";
            main.stopPlayback();
            main.showItemInfo(item);
        }
        main.playButton.setImageResource(R.drawable.ic_pause);
        main.playButton.setTag(0);// pause
        main.playing = true;
        main.videoView.seekTo((int) (item.latitude * 1000));
        // The old line is unhighlighted before currentLine moves, which keeps at most one item
        // enabled.
        if (main.currentLine >= 0 && main.currentLine < main.lineCount) {
            item = main.lineList.get(main.currentLine);
            if (item != null && item.enabled) item.enabled = false;
        }
        main.currentLine = number;
        // The new item is fetched again because the variable was reused for the old line just
        // above.
        item = main.lineList.get(number);
        item.enabled = true;
        main.trackList.setSelectionFromTop(number, 0);
        main.lineAdapter.selectedPosition = main.currentLine;
        main.lineAdapter.notifyDataSetInvalidated();
        boolean hasPronunVoice = false;
        File file;
        // The user's recording replaces the line's audio only outside score mode and when original
        // sound is off, and only if the file exists as a non-empty regular file.
        if (main.scoreMode || main.originalSound) {
            file = null;
        } else {
            file = new File(item.description);
            hasPronunVoice = (file.exists() && file.isFile() && file.length() > 0);
        }
        // Without a recording, any recording still playing from the previous line is stopped and
        // the video is unmuted, since an earlier jump may have muted it.
        if (!hasPronunVoice) {
            if (main.mediaPlayer != null && main.mediaPlayer.isPlaying()) {
                main.mediaPlayer.stop();
            }
            main.videoView.mediaPlayer.setVolume(1F, 1F);
            return;
        }
        // mute the video and play the own recording instead
        main.videoView.mediaPlayer.setVolume(0F, 0F);
        String pathName = file.getAbsolutePath();
        // reset is needed before setDataSource because the player may still hold the previous
        // line's file; prepare is synchronous, so start follows at once.
        main.mediaPlayer.reset();
        try {
            main.mediaPlayer.setDataSource(pathName);
            main.mediaPlayer.prepare();
            main.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            main.videoView.mediaPlayer.setVolume(1F, 1F);
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Sets the page name for the base fragment and keeps the inflater before the layout is
        // inflated.
        pageName = "VideoMain";
        this.inflater = inflater;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_videomain, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The progress callback is removed first so the runnable cannot touch views after they are
        // destroyed.
        super.onDestroyView();
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
        // The recording player is released here and the field set to null, so it cannot be used
        // again until onViewCreated builds a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // All recordings made in this view are deleted with the temporary directory.
        AppHelper.clearDirectory(audioTempDir);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves the position so onResume can seek back to it. The button is switched to its play
        // state with tag 1.
        resumePosition = videoView.getCurrentPosition();
        playButton.setImageResource(R.drawable.ic_bottom_play);
        playButton.setTag(1);// play
        videoView.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A position of 0 or -1 means there is nothing to restore, so nothing restarts in that
        // case.
        if (resumePosition > 0) {
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);// pause
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

        shield1 = rootView.findViewById(R.id.ivShield1);
        shield2 = rootView.findViewById(R.id.ivShield2);
        shield3 = rootView.findViewById(R.id.ivShield3);
        shield4 = rootView.findViewById(R.id.ivShield4);
        shield5 = rootView.findViewById(R.id.ivShield5);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);
        playButton = rootView.findViewById(R.id.ibtPalyAudio);
        progressView = rootView.findViewById(R.id.tvProgress);
        endTimeView = rootView.findViewById(R.id.tvEnd);
        videoSeekBar = rootView.findViewById(R.id.sbVideo);
        startTimeView = rootView.findViewById(R.id.tvStart);

        ImageButton previousButton = rootView.findViewById(R.id.ibtPrevious);
        ImageButton nextButton = rootView.findViewById(R.id.ibtNext);
        LinearLayout recordLayout = rootView.findViewById(R.id.llRecord);
        LinearLayout playRecordLayout = rootView.findViewById(R.id.llPlayrecord);
        videoView = (CustomVideoView) rootView.findViewById(R.id.vvVideo);
        autoImage = rootView.findViewById(R.id.aiImage);

        lyricTab = rootView.findViewById(R.id.tab_tvlyric);
        introTab = rootView.findViewById(R.id.tab_tvintro);
        introText = rootView.findViewById(R.id.tv_introduce);
        addButton = rootView.findViewById(R.id.btAddsong);
        fullScreenButton = rootView.findViewById(R.id.btFullScreen);


        // The picture area's height is 0.45 of MainApp.counter; for example, 2000 gives 900
        // pixels. The same params object is later given to videoView, so both views share these
        // dimensions.
        FrameLayout.LayoutParams frl = (FrameLayout.LayoutParams) autoImage.getLayoutParams();
        int videoHeight = (int) (MainApp.counter * 0.45);
        frl.height = videoHeight;
        autoImage.setLayoutParams(frl);
        autoImage.setMaxWidth(frl.width);
        autoImage.setMaxHeight(frl.height);

        // Recordings are kept per user, in a directory named after the user id, under audiotemp.
        audioTempDir = MainApp.filesPath + "/book" + MainApp.settings.userId
                + "/audiotemp/";
        File dirFile = new File(audioTempDir);
        if (!dirFile.exists()) {    //如果文件夹不存在
            // If the directory cannot be created, the rest of the setup below is skipped.
            if (!dirFile.mkdirs()) return;
        }

        // Resets per-view state, because the fragment object can outlive its view and be shown
        // again.
        currentLine = -1;
        resumePosition = -1;
        playing = false;
        isReady = false;
        busy = false;
        autoAdvance = false;
        // One player is created for recordings and reused for every line through reset in
        // playLine.
        mediaPlayer = new MediaPlayer();
        pronunButton.setTag(false);
        lineList = new ArrayList<>();
        lineCount = 0;
        playButton.setTag(-1);

        // The same listener classes serve both players; the second argument is 0 for the recording
        // player and 1 for the video view.
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this, 0));
        mediaPlayer.setOnErrorListener(new RecordErrorListener(this, 0));

        pronunLayout.setVisibility(View.GONE);
        scoreProgress.setVisibility(View.INVISIBLE);

        Button actionButton = rootView.findViewById(R.id.btSettings);
        actionButton.setOnClickListener(new ClickDispatcher(this, actionButton, 13));
        loadSettings();

        // Each control gets its own listener instance with a distinct code, and every instance
        // holds this fragment.
        pronunButton.setOnClickListener(new VideoControlClickListener(this, 5));
        recordLayout.setOnClickListener(new VideoControlClickListener(this, 6));
        playRecordLayout.setOnClickListener(new VideoControlClickListener(this, 4));
        trackList.setOnItemClickListener(new UnitItemClickListener(this, 29));
        playClickListener = new VideoControlClickListener(this, 7);
        playButton.setOnClickListener(playClickListener);
        seekListener = new SeekBarDispatcher(6, this);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        videoSeekBar.setOnTouchListener(new GameTouchListener(8, this));
        previousButton.setOnClickListener(new VideoControlClickListener(this, 1));
        nextButton.setOnClickListener(new VideoControlClickListener(this, 2));

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        videoView.setProgressBar(progressBar, 0);
        videoView.setLayoutParams(frl);
        videoView.videoWidth = frl.width;
        videoView.videoHeight = frl.height;
        videoView.setOnCompletionListener(new VideoCompletionListener(this, 1));
        videoView.setOnErrorListener(new RecordErrorListener(this, 1));
        // Bound to the main looper, so the progress runnable posted in playVideo runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        // The adapter wraps the same list object, so rows added in onServerResponse appear after
        // notifyDataSetChanged.
        lineAdapter = new ShieldListAdapter(this, lineList, 2);
        trackList.setAdapter(lineAdapter);

        // A negative StudyingIndex means no item has been chosen yet. The unit's list is requested
        // as type 80, and its response sets the index to 0 and calls loadCurrentItem.
        if (unitInfo.StudyingIndex < 0) {
            new NetworkTask(activity).queryVideoList(String.valueOf(80),
                    String.valueOf(MainApp.settings.userId),
                    String.valueOf(unitInfo._id));
        } else {
            loadCurrentItem();
        }
    }

    /**
     * Starts the item at StudyingIndex, fills the title, intro and favourite button, and requests
     * its line list. A missing list or an index out of range sends the user back to the unit page
     * instead.
     */
    public final void loadCurrentItem() {
        if (unitInfo.m_videolist == null) {
            activity.navController.navigate(R.id.id_videounit);
            return;
        }
        int current = unitInfo.StudyingIndex;
        if (current < 0 || current >= unitInfo.m_videolist.size()) {
            activity.navController.navigate(R.id.id_videounit);
            return;
        }
        // load the current video
        HashMap<String, Object> item = unitInfo.m_videolist.get(unitInfo.StudyingIndex);
        // String.valueOf accepts both the Integer stored by a type 80 response and a string. A
        // missing key gives "null", which fails to parse and falls back to 0.
        String videoIDString = String.valueOf(item.get("VideoID"));
        int videoID;
        try {
            videoID = Integer.parseInt(videoIDString);
        } catch (NumberFormatException e) {
            videoID = 0;
        }
        String mediaTypeString = String.valueOf(item.get("MediaType"));
        try {
            mediaType = Integer.parseInt(mediaTypeString);
        } catch (NumberFormatException e) {
            mediaType = 0;
        }

        String songName = (String) item.get("VideoName");
        activity.setTitleTexts(unitInfo.unitname, songName);
        // The line list for this video comes back as type 81 in onServerResponse.
        new NetworkTask(activity).submitVideoTrack(String.valueOf(81),
                String.valueOf(videoID));
        // Saves a text made of a fixed prefix and the song name under ItemStudied0 in the same
        // preferences file.
        SharedPreferences.Editor prefsEdit = activity.getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE).edit();
        prefsEdit.putString("ItemStudied0", "\u60a8\u5b66\u4e60\u4e86\u6b4c\u66f2 " + songName);
        prefsEdit.apply();

        //add prefix and extension name
        String fileName = (String) item.get("FileName");
        // A cached copy is preferred: for userId 7 and fileName "a.mp4" the path is videoCacheDir
        // + "7_a.mp4". Otherwise the FileURL, with "&filename=" and the name appended, is streamed
        // through the app's proxy server. Names of two characters or fewer play nothing.
        if (fileName != null && fileName.length() > 2) {
            String filePath = MainApp.videoCacheDir + MainApp.settings.userId + "_" + fileName;
            File file = new File(filePath);
            if (file.exists() && file.isFile() && file.length() > 0) {
                playVideo(filePath);
            } else {
                filePath = (String) item.get("FileURL");
                fileName = (String) item.get("FileName");
                if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                    String proxyUrl = MainApp.getProxyServer().getProxyUrl(filePath + "&filename=" + fileName);
                    playVideo(proxyUrl);
                }
            }
        }
        // The intro tab is hidden when ads are disabled for a non-VIP user; otherwise the Script
        // entry, if present, is shown as HTML with clickable links.
        if (MainApp.adDisabled && !MainApp.settings.vip) {
            introText.setVisibility(View.GONE);
            introTab.setVisibility(View.GONE);
        } else {
            introText.setMovementMethod(LinkMovementMethod.getInstance());
            fileName = (String) item.get("Script");
            if (TextUtils.isEmpty(fileName)) {
                introTab.setVisibility(View.GONE);
            } else {
                introText.setText(Html.fromHtml(fileName));
                introTab.setVisibility(View.VISIBLE);
                introTab.setOnClickListener(new VideoControlClickListener(this, 3));
                lyricTab.setOnClickListener(new VideoControlClickListener(this, 0));
            }
        }

        Drawable drawable;
        int iconWidth = getResources().getDimensionPixelSize(R.dimen.App_size_dp24);
        // The same -200 check decides the operation name in the type 106 response, so the button
        // label and the toast match.
        if (unitInfo._id == -200) {
            addButton.setText("\u53d6\u6d88");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        } else {
            addButton.setText("\u6536\u85cf");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set to the 24dp
        // size first or the icon would not appear at that size.
        drawable.setBounds(0, 0, iconWidth, iconWidth);
        addButton.setCompoundDrawables(null, drawable, null, null);
        addButton.setOnClickListener(new ClickListener(this, videoID, 14));
        isScored = false;
        fullScreenButton.setOnClickListener(new ClickDispatcher(this, songName, 12));
    }

    /**
     * Handles three request types: 81 for the current video's line list, 80 for the unit's video
     * list, and 106 for the result of the favourite action.
     */
    @Override
    public final void onServerResponse(int type, String key,
                                     JSONArray json, String remark) {
        if (type == 81) {
            //Retrieved tracks list
            int count, index;
            // A null array counts as zero rows, which takes the branch that enlarges the player.
            count = (json != null) ? json.length() : 0;
            JSONArray array;
            LocationItem item;
            for (index = 0; index < count; index++) {
                // each item corresponds to a video segment
                array = json.optJSONArray(index);
                int videoID = array.optInt(0, 0);
                double startTime = array.optDouble(1, 0);
                double endTime = array.optDouble(2, 0);
                String textString = array.optString(3, "");
                String wordList = array.optString(4, "");
                String filePath = array.optString(5, "");
                int position = array.optInt(6, 0);
                item = new LocationItem();
                item.enabled = false;
                item.sortOrder = -1;
                item.name = "";
                item.title = "";
                item.description = "";
                item.duration = videoID;
                item.label = textString;
                item.url = wordList;
                item.author = filePath;
                item.latitude = startTime;
                item.longitude = endTime;
                item.position = position;
                item.level = textMode;
                //path of the recording for this line
                item.description = audioTempDir +
                        MainApp.cachedSettings.bookId + '_' +
                        item.duration + ".wav";
                lineList.add(item);
            }
            // Rows are appended without clearing the list first, so lineCount reflects everything
            // added since onViewCreated.
            lineCount = lineList.size();
            if (lineCount > 0) {
                lineAdapter.notifyDataSetChanged();
                pronunButton.setVisibility(View.VISIBLE);
            } else {
                //no tracks: enlarge the player
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                // Without lines, the player grows to 0.67 of MainApp.counter; for example, 2000
                // gives 1340 pixels, and the line controls are hidden.
                params.height = (int) (MainApp.counter * 0.67);
                videoView.setLayoutParams(params);
                videoView.videoWidth = params.width;
                videoView.videoHeight = params.height;

                pronunButton.setVisibility(View.GONE);
            }
            return;
        }

        BookInfo.UnitInfo theUnitInfo = unitInfo;
        // Only the first row of the list is used. It is added to the unit as a map with the same
        // keys that loadCurrentItem reads, and then becomes the current item.
        if (type == 80) {
            JSONArray array;
            if (json == null) return;
            int count = json.length();
            if (count > 0) {
                array = json.optJSONArray(0);
                int videoID = array.optInt(0, 0);
                String nameString = array.optString(1, "");
                String fileString = array.optString(2, "");
                String videoURL = array.optString(3, "");
                int mediaType = array.optInt(4, 0);
                String scriptString = array.optString(5, "");
                int partNumber = array.optInt(6, 0);
                String subnameString = array.optString(7, "");
                // The ninth field is read but its value is not kept.
                array.optInt(8, 0);
                int userType;
                // The access level is chosen in order: 102 when ads are disabled, 101 for VIP,
                // then 1 if the unit still has free items and 0 otherwise. For example, a non-VIP
                // user with ads enabled and freecount 3 gets 1.
                if (MainApp.adDisabled) {
                    userType = 102;
                } else if (MainApp.settings.vip) {
                    userType = 101;
                } else {
                    if (theUnitInfo.freecount > 0) {
                        userType = 1;
                    } else {
                        userType = 0;
                    }
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("VideoID", videoID);
                hashMap.put("VideoName", nameString);
                hashMap.put("SubName", subnameString);
                hashMap.put("FileName", fileString);
                hashMap.put("FileURL", videoURL);
                hashMap.put("MediaType", mediaType);
                hashMap.put("UserType", userType);
                hashMap.put("Script", scriptString);
                hashMap.put("Part", partNumber);
                theUnitInfo.m_videolist.add(hashMap);

                theUnitInfo.StudyingIndex = 0;
                loadCurrentItem();
            } else {
                activity.navController.navigate(R.id.id_videounit);
            }

        } else if (type == 106) {
            String operationName = (theUnitInfo._id == -200) ?
                    "\u53d6\u6d88\u6536\u85cf" : "\u6536\u85cf";
            String toastContent;
            // Only the remark "OK" counts as success, and it also flags the favourites list for reloading.
            if (remark.equals("OK")) {
                MainApp.cachedSettings.needRefresh = true;
                toastContent = operationName + "\u6210\u529f\u3002";
            } else {
                toastContent = "\u672a\u80fd\u6b63\u786e" + operationName
                        + "\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002";
            }
            Toast.makeText(activity, toastContent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the seek bar range to duration and shows both times as m:ss.mmm; 83456 ms gives 83
     * seconds, 1 minute and 456 ms, so 23 seconds remain and the text is "1:23.456".
     */
    public final void updateTimeDisplay(int duration, int currentPosition) {
        startTimeView.setText("0:00.000");
        videoSeekBar.setMax(duration);
        int minutes, seconds, milli;
        seconds = duration / 1000;
        minutes = seconds / 60;
        milli = duration % 1000;
        seconds -= (minutes * 60);
        String durationString = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milli);
        endTimeView.setText(durationString);

        // The listener is detached while progress is set by code, so seekListener is not called
        // for this change.
        videoSeekBar.setOnSeekBarChangeListener(null);
        videoSeekBar.setProgress(currentPosition);
        videoSeekBar.setOnSeekBarChangeListener(seekListener);
        seconds = currentPosition / 1000;
        minutes = seconds / 60;
        milli = currentPosition % 1000;
        seconds -= (minutes * 60);
        String positionString = String.format(Locale.CHINESE, "%d:%02d.%03d", minutes, seconds, milli);
        progressView.setText(positionString);
    }

    /**
     * Starts playback of a local path or proxy URL. For media type 1 the rotating pictures are
     * shown and the video size fields are set to 1. Only one progress runnable is ever posted,
     * because the field is checked before creating it.
     */
    public final void playVideo(String videoURL) {
        if (mediaType == 1) {   // audio only
            autoImage.setVisibility(View.VISIBLE);
            videoView.videoWidth = 1;
            videoView.videoHeight = 1;
            autoImage.setImageIds(singingPics);
            autoImage.running = true;
            autoImage.randomOrder = true;
            autoImage.startAutoSwitch();
        } else {
            autoImage.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            // stop switching the images
            autoImage.stopAutoSwitch();
        }
        // The prepared listener is set before setVideoPath so it is in place when preparation
        // completes.
        videoView.setMyPreparedListener(new SwitchPreparedListener(13, this));
        videoView.setVideoPath(videoURL);
        videoView.requestFocus();
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        playButton.setTag(0);// pause
        updateTimeDisplay(videoView.duration, 0);
        if (progressRunnable == null) {
            progressRunnable = new TaskRunnable(0, this);
            handler.postDelayed(progressRunnable, 0);
        }
    }

    @Override
    public final void onActivityResult(int requestCode,
                                       int resultCode, Intent data) {
        // The returned position in ms comes from the "result" extra and defaults to 0. isScored is
        // reset whatever the result.
        int result = 0;
        isScored = false;
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null)
                result = bundle.getInt("result", 0);
        }
        // Only positions more than 100 ms from both ends are used; with a duration of 60000, 30000
        // is applied while 50 or 59950 is ignored.
        if (result > 100 && result < videoView.duration - 100) {
            resumePosition = result;
            if (lineCount <= 0) {
                playButton.setImageResource(R.drawable.ic_pause);
                playButton.setTag(0);// pause
                videoView.seekTo(result);
                return;
            }
            int current = -1;
            LocationItem item = null;
            //find out the location index of this change
            for (int i = 0; i < lineCount; i++) {
                item = lineList.get(i);
                int endPos;
                if (item.longitude < 0.001) {
                    endPos = videoView.duration;
                } else {
                    endPos = (int) (item.longitude * 1000);
                }
                if (result < endPos) {
                    current = i;
                    break;
                }
            }
            playButton.setImageResource(R.drawable.ic_pause);
            playButton.setTag(0);// pause
            videoView.seekTo(result);
            //refresh UI
            if (current < 0 || current == currentLine) return;
            playing = true;

            if (currentLine >= 0 && currentLine < lineCount) {
                item = lineList.get(currentLine);
                if (item != null && item.enabled) item.enabled = false;
            }
            currentLine = current;
            item = lineList.get(current);
            item.enabled = true;
            trackList.setSelectionFromTop(current, 0);
            lineAdapter.selectedPosition = currentLine;
            lineAdapter.notifyDataSetInvalidated();
            if (scoreMode) showItemInfo(item);
        }
    }

    /**
     * Fills the score panel for one line: its text, the record button reset, the expected record
     * length, the shields and score text, and whether a recording exists to play back.
     */
    public final void showItemInfo(LocationItem recordItem) {
        //item to display score info and recorder

        pronunText.setText(recordItem.label);
        recordText.setText("\u70b9\u51fb\u5f55\u97f3");
        recordIcon.setImageLevel(1);

        //display the score and record button image
        if (recordItem.longitude < 0.001) {
            scoreDelayMs = (int) (videoView.duration - recordItem.latitude * 1000 + 100);
        } else {
            scoreDelayMs = (int) ((recordItem.longitude - recordItem.latitude) * 1000 + 100);
        }
        if (scoreDelayMs < 1000) scoreDelayMs = 1000;
        scoreProgress.setVisibility(View.INVISIBLE);

        // position 0 marks a line that is never scored. Otherwise a sortOrder of n fills the first
        // n shields, and the -1 set when a line is parsed means no score yet.
        if (recordItem.position == 0) {
            resetShields();
            scoreText.setText("\u672c\u53e5\u4e0d\u6253\u5206\u3002");
        } else if (recordItem.sortOrder >= 0) {
            String scoreString = "\u5f97\u5206\uff1a" + recordItem.name + " " + recordItem.title;
            scoreText.setText(scoreString);
            shieldLayout.setVisibility(View.VISIBLE);
            if (recordItem.sortOrder >= 1)
                shield1.setImageResource(R.drawable.ic_shield_full_d);
            else
                shield1.setImageResource(R.drawable.ic_shield_full_u);
            if (recordItem.sortOrder >= 2)
                shield2.setImageResource(R.drawable.ic_shield_full_d);
            else
                shield2.setImageResource(R.drawable.ic_shield_full_u);
            if (recordItem.sortOrder >= 3)
                shield3.setImageResource(R.drawable.ic_shield_full_d);
            else
                shield3.setImageResource(R.drawable.ic_shield_full_u);
            if (recordItem.sortOrder >= 4)
                shield4.setImageResource(R.drawable.ic_shield_full_d);
            else
                shield4.setImageResource(R.drawable.ic_shield_full_u);
            if (recordItem.sortOrder >= 5)
                shield5.setImageResource(R.drawable.ic_shield_full_d);
            else
                shield5.setImageResource(R.drawable.ic_shield_full_u);
        } else {
            resetShields();
            scoreText.setText("");  //no score
        }

        // The playback label and icon level depend only on whether a non-empty recording file
        // exists at the line's path.
        File recordFile = new File(recordItem.description);
        if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0) {
            playRecordText.setText("\u64ad\u653e\u5f55\u97f3");
            playRecordIcon.setImageLevel(1);
        } else {
            playRecordText.setText("\u65e0\u5f55\u97f3");
            playRecordIcon.setImageLevel(0);
        }
    }

}
