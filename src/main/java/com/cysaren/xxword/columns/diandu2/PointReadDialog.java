/*
 * Builds and holds the view for reading one item aloud. It shows the item's code and subtitle,
 * finds the source audio in a per-book mp3 directory, and wires the play, record, record-playback
 * and stop controls to ClickHandler2 instances. Its public fields are the shared state those
 * handlers read and write, chiefly state, the two MediaPlayers, the recorder and the timers. The
 * constructor prepares playPlayer once to check the audio and fill in a missing end time, then
 * derives the recording countdown from the clip length. getAudioPath builds the per-user file
 * names used for recordings.
 */
package com.cysaren.xxword.columns.diandu2;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.CallbackHolder;
import app.util.MiscHelper;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.columns.exercise.ExpandTextLayoutListener;
import com.cysaren.xxword.utilitis.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class PointReadDialog {

    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    public final Activity activity;
    /**
     * Playback speed in tenths, passed in as playSpeed; ClickHandler2 divides it by 10.
     */
    public final int index;
    public final DialogItemData item;
    public final CallbackHolder listener;
    public final String audioDir;
    public Dialog dialog;
    public AudioRecorder recorder;
    public MultiModeCountDownTimer recordTimer;
    /**
     * Both players are created with the object, so the handlers call reset() on them without null
     * checks.
     */
    public MediaPlayer playPlayer = new MediaPlayer();
    public MediaPlayer recordPlayer = new MediaPlayer();
    // control types
    public final TextView textView, recordText;
    public final ImageView playButton, playRecordButton, recordButton, stopButton;
    public final ImageView star1, star2, star3;
    public final ProgressBar scoreProgress;
    public final TextView scoreText;
    public final View dialogView;

    public DispatchTimer progressTimer;
    // variables
    public final double startSec;
    /**
     * Set to -1.0 each time a recording starts.
     */
    public double lastScore;

    /**
     * Not final because the constructor replaces a value below 0.001 with the file's duration.
     */
    public double endSec;
    public final int countdownSeconds;
    /**
     * 0 is idle; ClickHandler2 sets 1 while recording, 3 while playing the recording and 4 while
     * playing the source.
     */
    public int state;

    public PointReadDialog(Activity activity, final DialogItemData readItem, int playSpeed
            , CallbackHolder callback) {
        this.activity = activity; item = readItem; index = playSpeed; listener = callback;
        // Audio directory
        audioDir = MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.filesPath).append("/book")
                , MainApp.cachedSettings.bookId, "/mp3/");
        // mkdirs also creates any missing parent directories, so the later path checks and
        // recordings refer to an existing folder.
        File f = new File(audioDir); if(!f.exists()) f.mkdirs();

        dialogView = View.inflate(activity, R.layout.dialog_recordtext, null);
        dialog = new Dialog(activity, R.style.DialogTools);
        textView = dialogView.findViewById(R.id.tvText);
        playButton = dialogView.findViewById(R.id.ivPlay);
        playRecordButton = dialogView.findViewById(R.id.ivPlayrecord);
        scoreText = dialogView.findViewById(R.id.tvScore);
        star1 = dialogView.findViewById(R.id.ivscorestar1);
        star2 = dialogView.findViewById(R.id.ivscorestar2);
        star3 = dialogView.findViewById(R.id.ivscorestar3);
        recordText = dialogView.findViewById(R.id.tvRecordText);
        recordButton = dialogView.findViewById(R.id.ivRecord);
        scoreProgress = dialogView.findViewById(R.id.pbGetscore);
        stopButton = dialogView.findViewById(R.id.ivStop);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        final LinearLayout recordLayout = dialogView.findViewById(R.id.llRecord);

        // The dialog starts idle, and the stop icon starts as the _u drawable until a playable
        // file is found.
        state = 0;
        scoreProgress.setVisibility(View.GONE);
        stopButton.setImageResource(R.drawable.ic_stop_u);
        // The stop button is wired even when no source audio exists.
        stopButton.setOnClickListener(new ClickHandler2(this, 3));

        // Both values are seconds, as ClickHandler2 multiplies startSec by 1000 for seekTo.
        startSec = readItem.weight; endSec = readItem.rating;
        final String fullText = "<b>" + readItem.code + "</b><br>" + readItem.subtitleText;
        textView.setText(Html.fromHtml(fullText));
        File file = new File(new StringBuilder(audioDir).append(readItem.description).toString());
        // The play listeners are attached only when the file exists, is a regular file, is
        // non-empty and prepares without an IOException; otherwise tapping the text or the play
        // button does nothing.
        if(file.exists() && file.isFile() && file.length() > 0) {
            try {
                playPlayer.reset();
                playPlayer.setDataSource(audioDir + readItem.description);
                playPlayer.prepare();
                // An end near zero means the clip runs to the end of the file, so a duration of
                // 12500 ms gives an endSec of 12.5.
                if(endSec < 0.001) {
                    endSec = 1.0 * playPlayer.getDuration() / 1000;
                }
                stopButton.setImageResource(R.drawable.ic_stop);
                ClickHandler2 playClick = new ClickHandler2(this, 0);
                textView.setOnClickListener(playClick);
                playButton.setOnClickListener(playClick);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } recordLayout.setVisibility(View.VISIBLE);
        // Determine recording time from playtime
        final double diff = endSec - startSec + 1.0;
        // The countdown is the clip length plus one second, rounded and capped at 59: start 2.0
        // and end 5.4 give 4, and a 70-second clip gives 59.
        countdownSeconds = Math.min(59, (int) Math.round(diff));
        recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", countdownSeconds));
        // Items whose isFree is false show the message that this sentence is not scored.
        if(!readItem.isFree) scoreText.setText("本句不打分。");
        ClickHandler2 recordClick = new ClickHandler2(this, 2);
        recordText.setOnClickListener(recordClick);
        recordButton.setOnClickListener(recordClick);
        // The icon shows whether this user's .wav for the item already exists, and the click
        // handler below is attached either way.
        if (MiscHelper.fileExists(getAudioPath(3))) {
            // Already exists
            playRecordButton.setImageResource(R.drawable.ic_playrecord); //enable
        } else {
            playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
        }
        playRecordButton.setOnClickListener(new ClickHandler2(this, 1));
        recordPlayer.setOnCompletionListener(new CompletionHandler(6, this));
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandTextLayoutListener(textView, 1));
    }

    /**
     * Names are built from the user id and item.level: 0 gives userId_level, 1 adds .wav, 2
     * prefixes audioDir and 3 does both. Any other id returns an empty string. With user 7 and
     * level 3, id 0 gives 7_3 and id 2 gives audioDir followed by 7_3.
     */
    public final String getAudioPath(int id) { DialogItemData item = this.item;
        if (id == 0) return MainApp.settings.userId + "_" + item.level;
        else if(id == 1) return MiscHelper.appendIntAndString(new StringBuilder().append(MainApp.settings.userId).append("_"), item.level, ".wav");
        else if(id == 2) return new StringBuilder(audioDir).append(MainApp.settings.userId ).append("_").append(item.level).toString();
        else if(id == 3) return MiscHelper.appendIntAndString(new StringBuilder(audioDir).append(MainApp.settings.userId ).append("_"), item.level, ".wav");
        else return "";
    }
}
