/*
 * Builds a popup for one row, or a range of rows, of a book page. It shows the row's text and
 * pinyin and plays that row's slice of the book audio, or the user's own recording of the row,
 * with an optional recording card and countdown. The constructor orders the range, calls
 * prepareAudio for the first row, and then either shows the recording card (forceStream) or starts
 * playback with a PlaybackTimer. Button clicks go to PlaybackClickListener instances keyed by
 * action code. prepareAudio and getAudioPath both read the shared pageIndex. showDialog must be
 * called after construction to display the popup, and dismissing it hands cleanup to
 * ReleaseOnDismissListener.
 */
package com.cysaren.xxword.columns.diandu;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;
import com.cysaren.xxword.columns.exercise.ExpandTextLayoutListener;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.utilitis.ResourceTables;

import app.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public final class ReadingDialog {
    public final MainActivity activity;
    /**
     * minIndex and maxIndex bound the rows covered, with minIndex never above maxIndex.
     */
    public final int minIndex;
    public final int maxIndex;
    /**
     * Rows of the page: [0] start seconds, [1] end seconds, [2] text, [7] pinyin, [8] audio file
     * name, [13] seen flag, [15] optional title.
     */
    public final Object[] pages;
    /**
     * 1 shows pinyin only, 2 text only, anything else pinyin above text.
     */
    public final int mode;
    /**
     * Playback rate in tenths: 10 is normal speed, 8 is 0.8x.
     */
    public final int speed;
    public final TaskCallback listener;
    /**
     * The row currently handled; it starts at minIndex.
     */
    public int pageIndex;
    public int wordIndex;
    public final boolean recordMode;
    /**
     * When true (as with streamOnly), prepareAudio always uses the book audio, and the constructor
     * shows the recording card instead of playing.
     */
    public final boolean forceReplay;
    public final boolean showScore;
    public final boolean streamOnly;
    public final String audioDir;
    public MediaPlayer player;
    public final trackFragment fragment;
    public final View dialogView;
    public Dialog dialog;
    public final TextView textView;
    public final ImageView playButton;
    public final ImageView playRecordButton;
    public final TextView scoreText;
    public final TextView recordText;
    public final ImageView recordButton;
    public final ProgressBar scoreProgress;
    public final ImageView stopButton;
    public final LinearLayout animateLayout;
    public final GifView animateView;
    public MultiModeCountDownTimer pageRecord;
    public AudioRecorder pageTrack;
    public int countdownSeconds;
    /**
     * Path currently prepared in player; it starts empty, so the first prepareAudio always loads a
     * file.
     */
    public String loadedPath;
    public MediaPlayer tipPlayer = new MediaPlayer();
    public double startSeconds;
    /**
     * End time of the slice in seconds; it is 0 for an own recording until replaced by the file
     * duration.
     */
    public double totalSeconds;
    public String displayTitle;
    public PlaybackTimer countdownTimer;

    public ReadingDialog(Context context, Object[] data, int startPage, int endPage, boolean forceClean,
                         boolean forceStream, boolean showRecordScore, boolean streamOnly,
                         int trackMode, int playSpeed, TaskCallback callback) {
        player = new MediaPlayer();
        activity = (MainActivity) context;
        fragment = (trackFragment) activity.viewState;
        pages = data;
        // Accepts the bounds in either order, e.g. start 5 and end 2 give minIndex 2 and maxIndex
        // 5.
        if (endPage >= startPage) {
            this.minIndex = startPage;
            this.maxIndex = endPage;
        } else {
            this.minIndex = endPage;
            this.maxIndex = startPage;
        }
        this.recordMode = forceClean;
        this.forceReplay = forceStream;
        this.showScore = showRecordScore;
        this.streamOnly = streamOnly;
        mode = trackMode;
        speed = playSpeed;
        listener = callback;
        audioDir = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/mp3/";
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clicktext,null);
        dialog = new Dialog(context, R.style.DialogTools);
        textView = dialogView.findViewById(R.id.tvText);
        playButton = dialogView.findViewById(R.id.ivPlay);
        playRecordButton = dialogView.findViewById(R.id.ivPlayrecord);
        scoreText = dialogView.findViewById(R.id.tvScore);
        recordText = dialogView.findViewById(R.id.tvRecordText);
        recordButton = dialogView.findViewById(R.id.ivRecord);
        scoreProgress = dialogView.findViewById(R.id.pbGetscore);
        stopButton = dialogView.findViewById(R.id.ivStop);
        animateLayout = dialogView.findViewById(R.id.llAnimate);
        animateView = dialogView.findViewById(R.id.ivAnimate);
        animateLayout.setVisibility(View.INVISIBLE);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Random random = new Random();
        // Picks one of the positive animations at random for this dialog.
        int index = random.nextInt(ResourceTables.POSITIVE_ANIMATIONS.length);
        animateView.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[index]);
        RelativeLayout main = dialogView.findViewById(R.id.rlMain);
        LinearLayout card = dialogView.findViewById(R.id.llRecord);
        LinearLayout base = dialogView.findViewById(R.id.llBase);
        base.setOnTouchListener(new PopupOutsideTouchListener(this, main, card));
        loadedPath = "";
        pageIndex = minIndex;
        wordIndex = 0;
        scoreProgress.setVisibility(View.GONE);
        stopButton.setImageResource(R.drawable.ic_stop_u);
        stopButton.setOnClickListener(new PlaybackClickListener(this,3));
        if (forceStream) {
            prepareAudio();
            card.setVisibility(View.VISIBLE);
            // The recording window is the slice length plus one second, rounded and capped at 59;
            // a slice from 3.2 to 7.9 s gives round(5.7) = 6 seconds.
            countdownSeconds = (int)Math.round(totalSeconds - startSeconds + 1);
            if (countdownSeconds > 59) {
                countdownSeconds = 59;
            }
            recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束",countdownSeconds));
            if (!showScore)
                scoreText.setText("本句不打分。");
        } else {
            card.setVisibility(View.GONE);
            if (prepareAudio()) {
                if (player != null && !player.isPlaying()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Needs API 23 or later; the rate is only set when it differs from the
                        // wanted one by more than 0.01.
                        if (Math.abs(player.getPlaybackParams().getSpeed() - speed / 10.0f) > 0.01) {
                            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed / 10.0f));
                        }
                    }
                    // Starts at the row's slice, converted to milliseconds.
                    player.seekTo((int) (startSeconds * 1000));
                    player.start();
                    // The timer's length in ms shrinks with speed: a 4-second slice gives 4000 ms
                    // at speed 10 and 2000 ms at speed 20.
                    countdownTimer = new PlaybackTimer(this, (int) (10000.0 * (totalSeconds - startSeconds) / speed));
                    countdownTimer.start();
                    scoreText.setBackgroundResource(R.drawable.shape_oval_gray);
                    // Shows the slice length in whole seconds, truncated.
                    scoreText.setText(String.valueOf((int)(totalSeconds - startSeconds)));
                }
            }
        }
        // Action codes: 2 for the record text and button, 0 for the text and play button, 1 for
        // the play-recording button, and 3 for the stop button.
        PlaybackClickListener recordActionListener = new PlaybackClickListener(this,2);
        recordText.setOnClickListener(recordActionListener);
        recordButton.setOnClickListener(recordActionListener);
        PlaybackClickListener playActionListener = new PlaybackClickListener(this,0);
        textView.setOnClickListener(playActionListener);
        playButton.setOnClickListener(playActionListener);
        // The play-recording icon is active only when a recording file exists for the current row.
        if (MiscHelper.fileExists(getAudioPath(3))) {
            playRecordButton.setImageResource(R.drawable.ic_playrecord);
        } else {
            playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
        }
        playRecordButton.setOnClickListener(new PlaybackClickListener(this,1));
        tipPlayer.setOnCompletionListener(new CompletionHandler(4, this));
        // Registers an ExpandTextLayoutListener on every layout pass of the text view.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandTextLayoutListener(textView, 1));
    }

    /**
     * Returns the text before the last dot, so "a.b.mp3" gives "a.b". A null or empty string, or
     * one with no dot, gives "".
     */
    public static String stripExtension (String str) {
        if (str != null && str.length() > 0) {
            int index = str.lastIndexOf('.');
            if (index > -1 && index < str.length()) {
                return str.substring(0, index);
            }
        }
        return "";
    }

    public final void showDialog() {
        // Without a window the dialog cannot be shown, so nothing happens.
        if (dialog == null || dialog.getWindow() == null) return;
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        // The width is 90% of MainApp.counter, and the height follows the content.
        window.setLayout((int) (MainApp.counter * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0.6f);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnDismissListener(new ReleaseOnDismissListener(2, this));
    }

    /**
     * Loads the row at pageIndex. It sets the slice times and the displayed text, marks the row as
     * seen and prepares player. It returns false when no usable audio file exists or preparing
     * fails.
     */
    public final boolean prepareAudio() {
        String path;
        Object[] page = (Object[]) pages[pageIndex];
        String text = (String) page[2];
        if (text == null) text = "";
        String pinyin = (String) page[7];
        if (pinyin == null) pinyin = "";
        // The title uses [15] when present, otherwise the pinyin.
        String pinyinUnicode = (String) page[15];
        if (pinyinUnicode != null) {
            displayTitle = pinyinUnicode;
        } else displayTitle = pinyin;
        if (forceReplay || streamOnly) {
            startSeconds = (double) page[0];
            totalSeconds = (double) page[1];
            Object[] settings = (Object[]) pages[pageIndex];
            path = audioDir + settings[8];
        } else {
            // a non-empty own recording replaces the book audio
            path = getAudioPath(3);
            File file = new File(path);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                startSeconds = (double) page[0];
                totalSeconds = (double) page[1];
                Object[] settings = (Object[]) pages[pageIndex];
                path = audioDir + settings[8];
            } else {
                // A recording is played whole. Its totalSeconds of 0 is replaced by the loaded
                // file's duration below.
                startSeconds = 0.0;
                totalSeconds = 0.0;
            }
        }
        TextView tv = textView;
        if (mode == 1) {
            tv.setText(Html.fromHtml("<b>" + pinyin + "</b>"));
        } else if (mode == 2) {
            tv.setText(Html.fromHtml("<b>" + text + "</b>"));
        } else {
            tv.setText(Html.fromHtml("<b>" + pinyin + "</b>" + "<br>" + text));
        }
        // The row is marked before the check, so the last unseen row counts as seen.
        page[13] = 1;
        boolean allReviewed = true;
        Object[] pagesSnapshot = pages;
        for (Object obj : pagesSnapshot) {
            if ((Integer) ((Object[]) obj)[13] == 0) {
                allReviewed = false;
                break;
            }
        }
        // Once all rows are marked, onFailed (page done) fires on this call and on every later one.
        if (allReviewed) listener.onFailed();
        // Reloads only when the path changes, so replaying the same row keeps the prepared player.
        // On failure loadedPath keeps its old value.
        if (!path.equals(loadedPath)) {
            File file = new File(path);
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                return false;
            }
            loadedPath = path;
            try {
                // Resetting first is needed because setDataSource requires an idle player, and
                // this one may already hold a source.
                player.reset();
                player.setDataSource(path);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        // A zero end time (own recording) becomes the whole file duration, so it plays from 0 to
        // its end.
        if (totalSeconds < 0.001) {
            totalSeconds = player.getDuration() / 1000.0;
        }
        // Switches the stop button to its active icon.
        stopButton.setImageResource(R.drawable.ic_stop);
        return true;
    }

    /**
     * Builds file names for the current row. With page[8] "u1.mp3" and pageIndex 4, code 0 gives
     * "u14" and code 1 gives "u14.wav". Codes 2 and 3 add audioDir in front of these, and any
     * other code gives "". Code 3 is where the row's own recording is looked for.
     */
    public final String getAudioPath(int i) {
        Object[] page = (Object[]) pages[pageIndex];
        if (i == 0) {
            return (stripExtension((String) page[8]) + pageIndex);
        } else if (i == 1) {
            return stripExtension((String) page[8]) + pageIndex + ".wav";
        } else if (i == 2) {
            return audioDir + stripExtension((String) page[8]) + pageIndex;
        } else if (i == 3) {
            return audioDir + stripExtension((String) page[8]) + pageIndex + ".wav";
        } else {
            return "";
        }
    }

}
