/*
 * Fragment that studies one sentence pattern: the entry at unitInfo.StudyingIndex in the unit's
 * cached list. onViewCreated builds a per-book pattern directory and fills in the text, notes and
 * image, downloading the image if it is missing. It triggers the audio handler at once when the
 * audio file is present, otherwise downloads it first, and prefetches the pattern's video into the
 * video cache. PatternClickHandler instances (mode 0 for navigation, 1 for audio and playback, 2
 * for recording) work through this fragment's public fields. onDestroyView releases the player,
 * the recorder and the countdown timer.
 */
package com.cysaren.xxword.columns.pattern;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.abdc.ReadItem;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AsyncWorker;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.FileDownloadTask;
import com.cysaren.xxword.utilitis.NetworkTask;

import app.click.TypeDispatcher;
import download.AudioDownloadCallback;
import app.model.BookRecord;
import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class patternMain extends BaseFragment {

    public ImageView audioIcon;
    public ImageView playRecordIcon;
    public ImageView recordIcon;
    public ImageView wordImage;
    public String patternDir;
    public MediaPlayer player;
    public TextView scoreTextView;
    public TextView commentTextView;
    public TextView recordTextView;
    public int playCount;
    public int playState;
    public com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer countDownTimer;
    public boolean isPlaying;
    public int recordSeconds;
    public AudioRecorder audioHelper;
    public boolean recordingFinished;
    /**
     * onViewCreated assumes this is non-null and that m_patternlist holds an entry at
     * StudyingIndex; otherwise it throws.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public BookRecord currentPattern;

    /**
     * Tests whether path, after canonicalizing away ".." and symlinks, lies strictly inside
     * baseDir. A separator is appended to the base so that a sibling such as /f/book31 does not
     * match /f/book3. For example, base /f/book3/pattern/ with path /f/book3/pattern/../x.mp3
     * gives /f/book3/x.mp3, which fails. A path equal to the base also fails, and any IOException
     * counts as outside.
     */
    private static boolean isUnderDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        pageName = "PatternMain";
        return inflater.inflate(R.layout.fragment_patternmain,
                container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The player is stopped only while it is playing, then released and nulled, so the field
        // never refers to a released player.
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        if (audioHelper != null) {
            audioHelper.release();
            audioHelper = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        currentPattern = unitInfo.m_patternlist.get(unitInfo.StudyingIndex);
        String sTitle = currentPattern.author;
        activity.setTitleTexts(unitInfo.unitname, sTitle);
        SharedPreferences.Editor prefsEditor = MiscHelper.
                getPrefsEditor(activity, "SZWSFiles", Activity.MODE_PRIVATE);
        // A summary of the studied item goes into the SZWSFiles preferences; apply writes it in
        // the background.
        prefsEditor.putString("ItemStudied0", "您学习了句型 " + currentPattern.author);
        prefsEditor.apply();
        // The directory is built from filesPath, the book id and "/pattern/", and it holds the
        // audio, image and recording files alike.
        String sFilePath = MiscHelper.appendIntAndString(
                new StringBuilder().append(MainApp.filesPath).append("/book"),
                MainApp.cachedSettings.bookId, "/pattern/");
        patternDir = sFilePath;
        File pFile = new File(sFilePath);
        // If the directory neither exists nor can be created, nothing below runs: the views keep
        // their layout defaults and get no listeners.
        if (pFile.exists() || pFile.mkdirs()) {
            TextView wordEnText = rootView.findViewById(R.id.tvWorden);
            TextView wordCnText = rootView.findViewById(R.id.tvWordcn);
            audioIcon = rootView.findViewById(R.id.ivAudio0);
            wordImage = rootView.findViewById(R.id.ivWord);
            TextView infoText = rootView.findViewById(R.id.tvnotes);
            scoreTextView = rootView.findViewById(R.id.tvScore);
            commentTextView = rootView.findViewById(R.id.tvComment);
            RelativeLayout recordRelativeLayout = rootView.findViewById(R.id.rlRecord);
            recordIcon = rootView.findViewById(R.id.ivRecord);
            recordTextView = rootView.findViewById(R.id.tvRecordText);
            RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
            playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
            Button preButton = rootView.findViewById(R.id.btPre);
            Button nextButton = rootView.findViewById(R.id.btNxt);
            // Recording time is one second per 12 characters of the sentence, plus two. A
            // 30-character sentence gives 30/12+2 = 4 seconds.
            recordSeconds = currentPattern.author.length() / 12 + 2;
            String sRecordText = String.format(Locale.CHINESE,
                    "点击录音，%d秒后自动结束", recordSeconds);
            recordTextView.setText(sRecordText);
            playCount = 0;
            player = new MediaPlayer();
            player.setOnCompletionListener(new ReadItem(this, sRecordText, 2));
            wordEnText.setText(currentPattern.author);
            wordCnText.setText(currentPattern.isbn);
            PatternClickHandler clickHandler = new PatternClickHandler(this, 1);
            // Audio is enabled only for a non-empty file name that resolves inside the pattern
            // directory; otherwise the disabled drawable is shown and the icon ignores taps.
            if (!TextUtils.isEmpty(currentPattern.localPath)
                    && isUnderDir(sFilePath, sFilePath + currentPattern.localPath)) {
                audioIcon.setImageResource(R.drawable.ic_playdd);
                audioIcon.setOnClickListener(clickHandler);
                audioIcon.setEnabled(true);
                String sDstPath = sFilePath + currentPattern.localPath;
                File testFile = new File(sDstPath);
                // When a non-empty local file exists, the handler is invoked at once as if the
                // icon had been tapped, with the local path as the icon's tag.
                if (testFile.exists() && testFile.length() > 0L) {
                    audioIcon.setTag(sDstPath);
                    clickHandler.onClick(audioIcon);
                } else {
                    // Otherwise the tag holds the download source and the file is fetched in the
                    // background to sDstPath. TypeDispatcher type 15 receives the result together
                    // with that path and the same handler.
                    audioIcon.setTag(currentPattern.bookName);
                    AsyncWorker asyncAudioDownloader =
                            new AsyncWorker(0, new TypeDispatcher(this, sDstPath, clickHandler, 15));
                    asyncAudioDownloader.executeOnExecutor(NetworkTask.cachedExecutor,
                            currentPattern.bookName, sDstPath);
                }
            } else {
                audioIcon.setImageResource(R.drawable.ic_playdd_u);
                audioIcon.setEnabled(false);
            }
            // An empty image name makes photoUri equal to the directory itself, which isUnderDir
            // rejects, so no image is loaded or fetched.
            String photoUri = sFilePath + currentPattern.version;
            File wFile = new File(photoUri);
            if (isUnderDir(sFilePath, photoUri)) {
                // A missing or zero-length image is downloaded from the description field to
                // photoUri, and PatternMainCallback receives the result.
                if (!wFile.exists() || wFile.length() <= 0) {
                    FileDownloadTask urlDownloader = new FileDownloadTask(new PatternMainCallback(this));
                    urlDownloader.executeOnExecutor(NetworkTask.cachedExecutor, currentPattern.description, photoUri);
                } else
                    wordImage.setImageBitmap(BitmapFactory.decodeFile(photoUri));
            }
            //后台预下载
            if (!TextUtils.isEmpty(currentPattern.coverUrl)) {
                // The cache path is videoCacheDir followed by the book id, '_' and coverUrl. The
                // prefetch runs only when that file is missing or empty and the path stays inside
                // the cache directory.
                String vpath = MainApp.videoCacheDir + MainApp.cachedSettings.bookId +
                        '_' + currentPattern.coverUrl;
                File videoFile = new File(vpath);
                if (!(videoFile.exists() && videoFile.length() > 0)
                        && isUnderDir(String.valueOf(MainApp.videoCacheDir), vpath)) {
                    AsyncWorker asyncVideoDownloader = new AsyncWorker(0, new AudioDownloadCallback(8));
                    asyncVideoDownloader.executeOnExecutor(NetworkTask.cachedExecutor,
                            currentPattern.publisher, vpath);
                }
            }
            if (TextUtils.isEmpty(currentPattern.language)) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(Html.fromHtml(currentPattern.language));
            }
            // The recording file sits in the pattern directory and is named from the user id and
            // the pattern's unitCount, with a .wav extension.
            String sRecordPath = MiscHelper.appendIntAndString(
                    new StringBuilder().append(sFilePath).append(MainApp.settings.userId).append('_'),
                    currentPattern.unitCount, ".wav");
            File recordFile = new File(sRecordPath);
            // Image level 1 marks an existing recording and level 0 none, the same level
            // RecordErrorListener sets back to 0 alongside its "no recording" label.
            if (recordFile.exists() && recordFile.isFile() && recordFile.length() > 0)
                playRecordIcon.setImageLevel(1);
            else
                playRecordIcon.setImageLevel(0);
            // The path is tagged on both the layout, which receives the click listener, and the
            // icon inside it.
            playRecordLayout.setTag(sRecordPath);
            playRecordIcon.setTag(sRecordPath);
            playRecordLayout.setOnClickListener(clickHandler);
            recordRelativeLayout.setOnClickListener(new PatternClickHandler(this, 2));
            wordImage.setOnClickListener(new com.cysaren.xxword.columns.ClickDispatcher(this, clickHandler, 6));
            // INVISIBLE hides the previous button on the first pattern but keeps its space in the
            // layout.
            if (unitInfo.StudyingIndex == 0)
                preButton.setVisibility(View.INVISIBLE);
            else
                preButton.setVisibility(View.VISIBLE);
            // A pattern with both a video name and a source gets "继续" ("continue"). Otherwise the
            // last pattern gets "返回列表" ("back to list") and every other one gets "下一个" ("next").
            // Both buttons share one mode-0 handler.
            if (!TextUtils.isEmpty(currentPattern.coverUrl) &&
                    !TextUtils.isEmpty(currentPattern.publisher))
                nextButton.setText("继续");
            else if (unitInfo.StudyingIndex == unitInfo.m_patternlist.size() - 1)
                nextButton.setText("返回列表");
            else
                nextButton.setText("下一个");
            PatternClickHandler navHandler = new PatternClickHandler(this, 0);
            preButton.setOnClickListener(navHandler);
            nextButton.setOnClickListener(navHandler);
        }
    }
}
