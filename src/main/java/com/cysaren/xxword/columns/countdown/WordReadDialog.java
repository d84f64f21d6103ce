/*
 * Builds a dialog for reading one lesson word aloud, showing the word, its translation and its
 * phonetic. It wires play buttons for the word audio, the sentence audio and the user's own
 * recording, plus a record button. Together with AudioClickListener it shares one MediaPlayer,
 * coordinated through recordState (0 idle, 1 recording setup, 3 playing) and lastClickedId. A tap
 * starts playback, and the completion listener here returns the icons and the state to idle. Icon
 * level 1 marks an audio file as present; level 0 marks both a missing file and the button now
 * playing.
 */
package com.cysaren.xxword.columns.countdown;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.AudioRecorder;
import app.model.LessonRecord;
import app.util.MiscHelper;

import java.io.File;
import java.util.Locale;

public final class WordReadDialog implements View.OnClickListener {
    public final View contentView;
    public final Dialog dialog;

    public final MainActivity activity;
    public final LessonRecord item;
    public final TextView wordText;
    public final ImageView wordAudioButton;
    public final ImageView sentenceAudioButton;
    public final TextView recordText;
    public final ImageView recordButton;
    public final ImageView playRecordButton;
    public final TextView scoreText;
    public final TextView commentText;

    public final int maxSeconds;
    public MediaPlayer player;

    public int recordState;
    public int lastClickedId; // 最后点击的音频图标id
    /**
     * Makes the completion listener swallow one completion and then clear itself.
     */
    public boolean playFailed;
    public MultiModeCountDownTimer wrapper;
    public AudioRecorder task;

    /**
     * While true, completions are ignored entirely.
     */
    public boolean paused;
    /** Set once the reading has been scored; a finished playback then restores the record hint. */
    public boolean recorded;

    public WordReadDialog(Context context, LessonRecord item) {
        activity = (MainActivity) context;
        this.item = item;
        
        contentView = View.inflate(context, R.layout.dialog_abdcread, null);
        dialog = new Dialog(context, R.style.DialogTools);
        paused = false;
        dialog.setOnDismissListener(new ReleaseOnDismissListener(0, this));

        Button closeButton = contentView.findViewById(R.id.btBack);
        ScrollView svContent = contentView.findViewById(R.id.svContent);

        // 监听关闭按钮
        closeButton.setOnClickListener(this);

        // 根据 ScrollView 内容子视图高度，设置其回弹模式。
        {
            ScrollView finalSvContent = svContent;
            // Overscroll is switched on once the content child is taller than the ScrollView's
            // layout-param height. The listener stays registered and never switches it back off.
            svContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                View child = finalSvContent.getChildAt(0);
                ViewGroup.LayoutParams lp = finalSvContent.getLayoutParams();
                if (child.getHeight() > lp.height)
                    finalSvContent.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            });
        }

        // 读音类控件设置
        player = new MediaPlayer();

        wordText = contentView.findViewById(R.id.tvWorden);
        TextView wordCnText = contentView.findViewById(R.id.tvWordcn);
        TextView phoText = contentView.findViewById(R.id.tvPhonetic);
        wordAudioButton = contentView.findViewById(R.id.ivAudio0);
        sentenceAudioButton = contentView.findViewById(R.id.ivAudio1);
        RelativeLayout rlPlayRecord = contentView.findViewById(R.id.rlPlayRecord);
        RelativeLayout rlRecord = contentView.findViewById(R.id.rlRecord);
        TextView playRecordText = contentView.findViewById(R.id.tvPlayrecordText);
        recordText = contentView.findViewById(R.id.tvRecordText);
        playRecordButton = contentView.findViewById(R.id.ivPlayrecord);
        recordButton = contentView.findViewById(R.id.ivRecord);
        scoreText = contentView.findViewById(R.id.tvScore);
        commentText = contentView.findViewById(R.id.tvComment);

        AudioClickListener au1 = new AudioClickListener(this, 0);
        // 单词显示
        wordText.setText(item.author);
        // Lines in bookName are separated by '|', which become HTML line breaks.
        wordCnText.setText(Html.fromHtml(item.bookName.replace("|", "<br>")));
        phoText.setText(item.title);

        // The recording limit is 2 seconds plus one second per 12 characters of the word: a
        // 5-letter word gets 2 seconds and a 24-character phrase gets 4.
        maxSeconds = item.author.length() / 12 + 2;
        String hint = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", maxSeconds);
        recordText.setText(hint);

        // 准备音频播放图标
        recordState = 0;
        {
            String wordPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId +
                    "/audio/" + item.label;
            File wordFile = new File(wordPath);
            // The word and sentence buttons are enabled and clickable only when their file exists
            // and is non-empty. Otherwise they stay disabled at level 0, which also keeps
            // updateAudioIcon from ever raising them.
            if (wordFile.exists() && wordFile.isFile() && wordFile.length() > 0) {
                wordAudioButton.setTag(wordPath);
                wordAudioButton.setImageLevel(1);
                wordAudioButton.setOnClickListener(au1);
                wordAudioButton.setEnabled(true);
            } else {
                wordAudioButton.setImageLevel(0);
                wordAudioButton.setEnabled(false);
            }

            String sentPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId +
                    "/audio/" + item.path;
            File sentFile = new File(sentPath);
            if (sentFile.exists() && sentFile.isFile() && sentFile.length() > 0) {
                sentenceAudioButton.setTag(sentPath);
                sentenceAudioButton.setImageLevel(1);
                sentenceAudioButton.setOnClickListener(au1);
                sentenceAudioButton.setEnabled(true);
            } else {
                sentenceAudioButton.setImageLevel(0);
                sentenceAudioButton.setEnabled(false);
            }

            // The recording file is kept per user and per item.version in the same book audio
            // folder.
            StringBuilder recrdPrefix = new StringBuilder().append(MainApp.filesPath).append("/book")
                    .append(MainApp.cachedSettings.bookId).append("/audio/")
                    .append(MainApp.settings.userId).append("_");

            String recrdPath = MiscHelper.appendIntAndString(recrdPrefix, item.version, ".wav");
            File recrdFile = new File(recrdPath);
            if (recrdFile.exists() && recrdFile.isFile() && recrdFile.length() > 0) {
                playRecordButton.setImageLevel(1);
            } else {
                playRecordButton.setImageLevel(0);
            }
            // All three play-record views get the same path and listener even when no recording
            // exists yet. The click handler checks the file at tap time, so a recording made later
            // becomes playable.
            rlPlayRecord.setTag(recrdPath);
            rlPlayRecord.setOnClickListener(au1);
            playRecordText.setTag(recrdPath);
            playRecordText.setOnClickListener(au1);
            playRecordButton.setOnClickListener(au1);
            playRecordButton.setTag(recrdPath);
            rlRecord.setOnClickListener(new AudioClickListener(this, 1)); // 用户录音按钮
        }

        // 音频播放完成监听器，主要用来处理播放的结束
        player.setOnCompletionListener(mediaPlayer -> {
            if (paused)
                return;

            if (playFailed) {
                playFailed = false;
                return;
            }

            // Only playback started from a tap (state 3) is cleaned up: the last tapped button
            // goes back to level 1 if its file exists, and the record hint returns.
            if (recordState == 3) {
                if (lastClickedId == R.id.ivAudio0) {
                    updateAudioIcon(wordAudioButton);
                } else if (lastClickedId == R.id.ivAudio1) {
                    updateAudioIcon(sentenceAudioButton);
                } else if (lastClickedId == R.id.ivPlayrecord ||
                        lastClickedId == R.id.rlPlayRecord ||
                        lastClickedId == R.id.tvPlayrecordText) {
                    updateAudioIcon(playRecordButton);
                }
                recordState = 0;
                recordText.setText(hint);
            }
        });
    }
    
    public boolean busy;

    /**
     * Raises a button back to level 1 only when it is enabled and its tag names a non-empty file.
     * It never lowers the level, so a caller's level 0 stays when the file is gone.
     */
    public static void updateAudioIcon(ImageView button) {
        if (button != null && button.isEnabled()) {
            String path = (String) button.getTag();
            if (path != null && path.length() >= 3) {
                File audioFile = new File(path);
                if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0)
                    button.setImageLevel(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btBack)
            dialog.dismiss();
    }
}
