/*
 * Shows one text segment of a page in a dialog and either plays its audio clip from a start to an
 * end second, optionally cycling through a range of segments, or lets the learner record their own
 * reading, hear it back and receive a score. The constructor reads the first segment through
 * PreParePlay, wires the click listeners and must run before Show, which opens the window, starts
 * auto playback outside record mode and installs the dismiss handler. The click listeners, the two
 * CountDownTimer subclasses and the recorder callbacks all share m_recordState as a small state
 * machine, plus the two MediaPlayer instances. Dismissing the dialog releases players, recorders
 * and timers and then reports onFinished to the caller's TaskCallback.
 */
package com.cysaren.xxword.columns.diandu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.Mp3Recorder;
import com.czt.mp3recorder.Mp3RecorderUtil;
import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.GifView;
import com.cysaren.xxword.utilitis.RecordListener;
import com.cysaren.xxword.utilitis.ResourceTables;
import com.cysaren.xxword.utilitis.RevealInfo;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * One instance serves one dialog; after dismissal its players are released and set to null, so it
 * is not meant to be shown again.
 */
public class TextDialog {
    private MainActivity m_act;
    private trackFragment m_Parent;
    /**
     * Each entry is an Object[] row: index 0 and 1 hold start and end seconds as Double, 2 the
     * body text, 7 the bold heading text, 8 the mp3 file name, and 13 an Integer seen flag that
     * PreParePlay sets to 1.
     */
    private Object[] m_PageDetail;

    private MediaPlayer mediaPlayer = new MediaPlayer();  // 媒体播放器
    private MediaPlayer recordPlayer = new MediaPlayer();  // 播放录音
    /**
     * True only after the last prepare in PreParePlay succeeded; when the next segment uses the
     * same mp3 name it keeps its earlier value.
     */
    private boolean m_bPrepared;

    private View m_View;
    /**
     * Inclusive range of row indices; the constructor swaps the arguments if needed so start is
     * never above end.
     */
    private int m_Startindex;
    private int m_Endindex;
    /**
     * Chooses the Mp3Recorder path over the MediaRecorder AMR path; set true only in record mode
     * and otherwise left false.
     */
    private boolean m_isMP3;
    private boolean m_bRepeat;
    private boolean m_bRecord;
    private String m_CurEn;

    /**
     * Segment bounds in seconds; they are multiplied by 1000 for seekTo and for the timer lengths.
     */
    private double m_fstart;
    private double m_fend;
    /**
     * Name of the mp3 currently loaded into mediaPlayer; PreParePlay compares against it to avoid
     * reloading when segments share a file, and it is also the base of each recording's file name.
     */
    private String m_Curmp3;
    private int m_Curindex;

    private TextView tvText;
    private ImageView ivPlay;
    private ImageView ivPlayrecord;
    private TextView tvScore;
    /**
     * Recording limit in seconds, e.g. a segment from 3.2 to 7.9 gives round(4.7 + 1) = 6, and
     * anything above 59 is cut to 59.
     */
    private int m_recordtime;
    private TextView tvRecordText;
    private ImageView ivRecord;
    private ImageView ivStop;  //暂停播放或者录音。
    private ProgressBar pbGetScore;
    private LinearLayout llAnimate;
    private GifView ivAnimate;

    private Dialog m_Dialog;
    private TaskCallback m_dlgListen;
    private MediaRecorder m_mediaRecorder;
    private Mp3Recorder m_Recorder;


    TextDialog(Context context, Object[] PageDetail,
               int startindex, int endindex,
               boolean bRepeat, boolean bRecord,
               TaskCallback listener)
    {
        m_act = (MainActivity) context;
        m_Parent = (trackFragment)m_act.viewState;
        m_PageDetail = PageDetail;
        // Normalizes the range so that the repeat loop in TimeCount can always count upward from
        // m_Startindex.
        if (endindex >= startindex) {
            m_Startindex = startindex;
            m_Endindex = endindex;
        }
        else {
            m_Startindex = endindex;
            m_Endindex = startindex;
        }
        m_bRepeat = bRepeat;
        m_bRecord = bRecord;
        m_dlgListen = listener;
        m_View = LayoutInflater.from(context).inflate(R.layout.dialog_clicktext, null);
        m_Dialog = new Dialog(context, R.style.DialogTools);
        tvText = m_View.findViewById(R.id.tvText);
        ivPlay = m_View.findViewById(R.id.ivPlay);
        ivPlayrecord = m_View.findViewById(R.id.ivPlayrecord);
        tvScore = m_View.findViewById(R.id.tvScore);
        tvRecordText = m_View.findViewById(R.id.tvRecordText);
        ivRecord =  m_View.findViewById(R.id.ivRecord);
        pbGetScore = m_View.findViewById(R.id.pbGetscore);
        ivStop = m_View.findViewById(R.id.ivStop);
        llAnimate = m_View.findViewById(R.id.llAnimate);
        ivAnimate = m_View.findViewById(R.id.ivAnimate);
        llAnimate.setVisibility(View.INVISIBLE);
        // Picks one of the positive animations at random; AnimateTimecount picks a fresh one each
        // time the animation is hidden again.
        Random rand = new Random();
        int seed = rand.nextInt(ResourceTables.POSITIVE_ANIMATIONS.length);
        ivAnimate.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[seed]);
        final RelativeLayout rlMain = m_View.findViewById(R.id.rlMain);
        final LinearLayout llRecord = m_View.findViewById(R.id.llRecord);
        LinearLayout llBase = m_View.findViewById(R.id.llBase);
        // Dismisses on a finger release or cancel that lands in one of three outer regions: above
        // rlMain within its width, below llRecord's top and left of the record button, or below
        // llRecord's top and right of mainWidth minus ivStop's right edge. Returning false in
        // every case leaves the event to the child views.
        llBase.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction()==MotionEvent.ACTION_UP || motionEvent.getAction()==MotionEvent.ACTION_CANCEL){
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    // 点击对话框内容之外的区域时关闭
                    int mainTop = rlMain.getTop();
                    int mainWidth = rlMain.getWidth();
                    if (x < mainWidth && y < mainTop) {
                        m_Dialog.dismiss();
                        return false;
                    }

                    int recordTop = llRecord.getTop();
                    if (x < ivRecord.getLeft() && y > recordTop) {
                        m_Dialog.dismiss();
                        return false;
                    }

                    if (x > mainWidth - ivStop.getRight() && y > recordTop){
                        m_Dialog.dismiss();
                        return false;
                    }
                }
                return false;
            }
        });

        // Starting from an empty name makes PreParePlay's comparison fail, so the first non-empty
        // mp3 name is always loaded.
        m_Curmp3 = "";
        m_Curindex = m_Startindex;
        // Must run before the record-time calculation below, because it sets m_fstart and m_fend
        // from the first row.
        PreParePlay();

        // 0 means idle, the only state in which play, record and play-recording clicks start
        // anything.
        m_recordState = 0;
        pbGetScore.setVisibility(View.GONE);
        ivStop.setImageResource(R.drawable.ic_stop_u);
        ivStop.setOnClickListener(new StopAudioClick());

        if (m_bRecord) {
            llRecord.setVisibility(View.VISIBLE);
            // The extra second lets the learner finish speaking; rounding goes to the nearest
            // whole second before the 59 second cap.
            m_recordtime = (int)Math.round(m_fend - m_fstart + 1);
            if (m_recordtime > 59)
                m_recordtime = 59;

            String strText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", m_recordtime);
            tvRecordText.setText(strText);
            m_isMP3 = true;
        }
        else {
            llRecord.setVisibility(View.GONE);
        }

        OnRecordClick recordListen = new OnRecordClick();
        tvRecordText.setOnClickListener(recordListen);
        ivRecord.setOnClickListener(recordListen);

        OnPlayClick playListen = new OnPlayClick();
        tvText.setOnClickListener(playListen);
        ivPlay.setOnClickListener(playListen);

        // 看是否有录音，据此设置播放录音按钮的图标
        String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;

        File recordFile = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName);
        if (recordFile.exists())
            ivPlayrecord.setImageResource(R.drawable.ic_playrecord);
        else
            ivPlayrecord.setImageResource(R.drawable.ic_playrecord_u);

        ivPlayrecord.setOnClickListener(new OnPlayrecordClick());
        // Acts only in state 3, playback of the learner's recording, returning to idle and
        // restoring all button icons and the prompt text; reference clip playback uses mediaPlayer
        // and never reaches this listener.
        recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (m_recordState == 3) {
                    recordPlayer.reset();
                    m_recordState = 0;
                    ivRecord.setImageResource(R.drawable.ic_record);
                    ivPlay.setImageResource(R.drawable.ic_icon_audio1);
                    ivPlayrecord.setImageResource(R.drawable.ic_playrecord);
                    ivStop.setImageResource(R.drawable.ic_stop_u);

                    String strText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", m_recordtime);
                    tvRecordText.setText(strText);
                }
            }
        });
    }

    /**
     * Does nothing when the dialog has no window; the width is 88 percent of MainApp.counter,
     * truncated to int, and the height wraps the content.
     */
    public void Show()
    {
        if (m_Dialog != null && m_Dialog.getWindow() != null) {
            Window window = m_Dialog.getWindow();
            window.setContentView(m_View);
            window.setLayout(((int)(MainApp.counter * 0.88)), LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.color.transparent); // 无背景（内容透明）
            window.setBackgroundDrawableResource(android.R.color.transparent);

            window.setDimAmount(0.4f); // 背景透明度(0~1): 0-全透明, 1-全黑
            m_Dialog.setCancelable(true);  // 允许点击边缘取消
            m_Dialog.show();
            // Cleans up everything the dialog may have started; the players become null, which
            // TimeCount and AnimateTimecount check so a timer that fires after dismissal does not
            // touch a released player.
            m_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mediaPlayer!=null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if(recordPlayer!=null) {
                        if (recordPlayer.isPlaying())
                            recordPlayer.stop();
                        recordPlayer.reset();
                        recordPlayer.release();
                        recordPlayer = null;
                    }
                    if (m_Recorder != null){
                        // Passing 4 makes the Mp3Recorder onStop callback return early, so a
                        // recording cut off by dismissal is not scored or played back.
                        m_Recorder.stop(4);
                        m_Recorder = null;
                    }
                    if (m_mediaRecorder != null) {
                        m_mediaRecorder.release();
                        m_mediaRecorder = null;
                    }

                    // Called on every dismissal, including the one TimeCount triggers after a
                    // single non-repeating segment.
                    m_dlgListen.onFinished();
                    if (m_timeplayCount != null)
                        m_timeplayCount.cancel();
                    if (m_timerecordCount != null) {
                        m_timerecordCount.cancel();
                        m_timerecordCount = null;
                    }
                }
            });

            // The MP3 library is initialised here, before any record click can reach Mp3Recorder;
            // record mode never plays automatically.
            if (m_bRecord) {  // 录音模式下初始化MP3录音
                if(m_isMP3)
                    Mp3RecorderUtil.init(m_act, false);
            }
            else {  // 不录音，则自动播放。
                // Auto playback seeks to the start second and runs a TimeCount for the segment
                // length, e.g. 2.0 to 6.5 seconds gives a 4500 ms timer and an initial countdown
                // text of "4".
                if (mediaPlayer!= null && m_bPrepared && !mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo((int) (m_fstart * 1000));
                    mediaPlayer.start();
                    m_timeplayCount = new TimeCount((int) ((m_fend - m_fstart) * 1000), 1000);
                    m_timeplayCount.start();
                    tvScore.setBackgroundResource(R.drawable.shape_oval_gray);
                    tvScore.setText(String.valueOf((int) (m_fend - m_fstart)));
                }
                else if (!m_bPrepared)
                    tvScore.setText("音频文件无法打开");
            }
        }
    }

    /**
     * Loads row m_Curindex into the view and the player: texts and bounds are copied, the row is
     * marked seen, and the mp3 is loaded only when its name is non-empty and differs from the
     * current one.
     */
    private void PreParePlay() {
        Object[] detail = (Object[]) m_PageDetail[m_Curindex];
        String strText = "", strMp3 = "";
        if(detail[2]!=null)
            strText = (String) detail[2];
        if(detail[7]!=null)
            m_CurEn = (String)detail[7];
        else
            m_CurEn = "";

        if( detail[8]!=null)
            strMp3 = (String) detail[8];
        // These casts need Double objects in the row; any other type throws ClassCastException.
        m_fstart = (double)detail[0];
        m_fend = (double)detail[1];
        tvText.setText(Html.fromHtml("<strong>" + m_CurEn + "</strong><br>" + strText));

        // The loop below unboxes index 13 of every row, so each row must hold an Integer there; a
        // null throws NullPointerException.
        detail[13] = 1;
        boolean allOK = true;
        for (Object w : m_PageDetail) {
            Object[] data = (Object[]) w;
            if (0 == (int)data[13]) {
                allOK = false;
                break;
            }
        }
        // Once every row carries the flag, each later call, such as each step of the repeat loop,
        // calls onFailed again.
        if (allOK)
            m_dlgListen.onFailed();

        // With an empty or unchanged name the player keeps its earlier file and m_bPrepared keeps
        // its earlier value; a failed prepare sets it false, which Show and the repeat loop turn
        // into the "cannot open" message.
        if (!strMp3.equals(m_Curmp3) && strMp3.length() > 0) {
            m_Curmp3 = strMp3;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(MainApp.filesPath +
                        "/book" + MainApp.cachedSettings.bookId + "/mp3" + "/" + strMp3);
                mediaPlayer.prepare();  // prepare
                m_bPrepared = true;
            } catch (IOException e) {
                m_bPrepared = false;
                e.printStackTrace();
            }
        }
        ivStop.setImageResource(R.drawable.ic_stop);
    }

    /**
     * Score is parsed as a double, so a non-numeric score throws NumberFormatException. Above 95
     * raises the parent's streak counter, anything else resets it; the third success in a row
     * resets the counter, shows the animation and starts a two second AnimateTimecount that hides
     * it.
     */
    void setScoreInfo(String score, String strEN)
    {
        pbGetScore.setVisibility(View.GONE);
        tvScore.setText(Html.fromHtml("得分：<font color=\"blue\"><b>" + score + "</b></font>——" + strEN));
        ivRecord.setImageResource(R.drawable.ic_record);

        if (Double.parseDouble(score) > 95)
            m_Parent.currentIndex++;
        else
            m_Parent.currentIndex = 0;
        if (m_Parent.currentIndex >= 3)
        {
            m_Parent.currentIndex = 0;
            llAnimate.setVisibility(View.VISIBLE);
            AnimateTimecount countup = new AnimateTimecount(2 * 1000, 1000);
            countup.start();
        }
        else {
            llAnimate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cuts at the last dot, e.g. "a.b.mp3" gives "a.b"; a name without a dot, an empty string or
     * null comes back unchanged.
     */
    private static String getFileNameNoEx(String filename) {
        if (null != filename && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot >-1 && dot < filename.length()) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    // 0--checking, 1-recording, 2--recordFinished, 3--recordPlay, 4-recordClip
    private int m_recordState;

    /**
     * Acts only in record mode and stops whatever the current state has running; it ignores state
     * 0 and 2.
     */
    private class StopAudioClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (m_act.isFinishing()) return;
            if (m_bRecord) {
                if (m_recordState == 4 && mediaPlayer != null) { // 停止播放点读音频
                    // Cancelling matters because a timer left running would, after a new play
                    // click set state 4 again, pause that newer playback early.
                    m_timeplayCount.cancel();
                    mediaPlayer.stop();
                    m_recordState = 0;
                    ivStop.setImageResource(R.drawable.ic_stop_u);
                    ivPlay.setImageResource(R.drawable.ic_icon_audio1);
                } else if (m_recordState == 3 && recordPlayer != null) { // 停止录音播放
                    m_recordState = 0;
                    recordPlayer.stop();
                    recordPlayer.reset();
                    ivRecord.setImageResource(R.drawable.ic_record);
                    ivPlay.setImageResource(R.drawable.ic_icon_audio1);
                    ivPlayrecord.setImageResource(R.drawable.ic_playrecord);
                    ivStop.setImageResource(R.drawable.ic_stop_u);

                    String strText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", m_recordtime);
                    tvRecordText.setText(strText);
                } else if (m_recordState == 1) {  // 停止正在录音中..
                    if (m_isMP3) {
                        if(m_Recorder != null) {
                            // Type 3 is not 4, so the onStop callback still scores and plays back
                            // the shortened recording.
                            m_Recorder.stop(3);
                            ivStop.setImageResource(R.drawable.ic_stop_u);
                        }
                    } else {  // amr
                        // The AMR limit timer is cancelled first so its onFinish cannot call
                        // ArmStopRecord a second time.
                        m_timerecordCount.cancel();
                        ArmStopRecord();
                    }
                }
            }
        }
    }

    /**
     * Plays the saved recording for the current segment only when idle in record mode; if no file
     * exists the click does nothing, and a prepare failure leaves the state at 3.
     */
    private class OnPlayrecordClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (m_bRecord && m_recordState == 0){
                String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;
                // 录音是否保存在参考语音目录中？
                File recordFile = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName);
                if (recordFile.exists()){
                    ivPlayrecord.setImageResource(R.drawable.ic_playrecord_u);
                    ivStop.setImageResource(R.drawable.ic_stop);
                    try {
                        m_recordState = 3;
                        recordPlayer.reset();
                        recordPlayer.setDataSource(recordFile.getPath());
                        recordPlayer.prepare();
                        recordPlayer.start();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Two second timer whose only job is to hide the success animation and choose the next one;
     * ticks are ignored.
     */
    class AnimateTimecount extends CountDownTimer
    {
        /**
         * @param millisInFuture  总时长
         *
         * @param countDownInterval 时间间隔
         */
        private AnimateTimecount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {   //计时完毕时触发
            if (m_act.isFinishing()) return;
            if (mediaPlayer == null)
                return;

            if (m_bRecord) {
                llAnimate.setVisibility(View.INVISIBLE);
                Random rand = new Random();
                int seed = rand.nextInt(ResourceTables.POSITIVE_ANIMATIONS.length);
                ivAnimate.setMovieResource(ResourceTables.POSITIVE_ANIMATIONS[seed]);
            }
        }
    }

    /**
     * Serves both as the segment playback timer and as the AMR recording limit timer; onTick shows
     * whole remaining seconds, truncated by the integer division.
     */
    class TimeCount extends CountDownTimer
    {
        /**
         * @param millisInFuture  总时长
         *
         * @param countDownInterval 时间间隔
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            if (m_act.isFinishing()) return;

            if (m_bRecord) {
                if (m_recordState == 1) {
                    String strText = String.format(Locale.CHINESE, "正在录音，%d秒后自动结束", millisUntilFinished / 1000);
                    tvRecordText.setText(strText);
                    ivPlayrecord.setImageResource(R.drawable.ic_playrecord_u);
                }
            }
            else {
                tvScore.setText(String.valueOf((int) (millisUntilFinished / 1000)));//设置倒计时时间
            }
        }

        @Override
        public void onFinish() {   //计时完毕时触发
            if (m_act.isFinishing()) return;
            if (mediaPlayer == null)
                return;

            // In record mode, a finished timer ends reference playback in state 4 or the AMR
            // recording in state 1; the MP3 limit is handed to Mp3Recorder through setMaxDuration,
            // so nothing happens here for it.
            if (m_bRecord) {
                if (m_recordState == 4) {
                    mediaPlayer.pause();
                    m_recordState = 0;
                    ivStop.setImageResource(R.drawable.ic_stop_u);
                    ivPlay.setImageResource(R.drawable.ic_icon_audio1);
                }
                else if (m_recordState == 1) {
                    if (m_isMP3)
                        ;
                    else {
                        ArmStopRecord();
                    }
                }
            }
            else {
                // Without repeat, one segment plays and the dialog closes. With repeat, the index
                // walks upward and wraps, e.g. start 2 and end 4 give 2, 3, 4, 2 and so on.
                mediaPlayer.pause();
                if (m_bRepeat) {
                    if (m_Curindex >= m_Endindex)
                        m_Curindex = m_Startindex;
                    else
                        m_Curindex++;

                    double duration = m_fend - m_fstart;

                    // Short segments are padded to 1.5 seconds plus 100 ms before the next one
                    // starts, e.g. a 0.8 second segment waits 800 ms inside this callback.
                    if (duration > 0 && duration <= 1.5f) {
                        int sleepms = (int)((1.5f - duration) * 1000) + 100;
                        try {
                            synchronized (this) {
                                wait(sleepms);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    PreParePlay();
                    // A file that cannot be prepared ends the loop but leaves the dialog open with
                    // the message.
                    if (!m_bPrepared) {
                        tvScore.setText("音频文件无法打开");
                        return;
                    }
                    mediaPlayer.seekTo((int)(m_fstart * 1000));
                    mediaPlayer.start();
                    m_timeplayCount = new TimeCount((int)((m_fend - m_fstart)* 1000), 1000);
                    m_timeplayCount.start();
                    tvScore.setText(String.valueOf((int) (m_fend - m_fstart)));
                }
                else m_Dialog.dismiss();
            }
        }
    }
    /**
     * Plays the reference clip in record mode only; outside record mode the click is ignored
     * because Show already plays automatically.
     */
    private class OnPlayClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (m_recordState != 0) return;
            if (m_bRecord) {
                ivPlay.setImageResource(R.drawable.ic_icon_audio1_u);
                ivStop.setImageResource(R.drawable.ic_stop);
                m_recordState = 4;
                mediaPlayer.pause();
                try {
                    // The player is reset and prepared again on each click because a player
                    // stopped by StopAudioClick cannot start again without a new prepare.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(MainApp.filesPath +
                            "/book" + MainApp.cachedSettings.bookId + "/mp3" + "/" + m_Curmp3);
                    mediaPlayer.prepare();  // prepare
                    mediaPlayer.seekTo((int) (m_fstart * 1000));
                    mediaPlayer.start();
                    m_timeplayCount = new TimeCount((int) ((m_fend - m_fstart) * 1000), 1000);
                    m_timeplayCount.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a load failure the state returns to idle so the other buttons work again.
                    m_recordState = 0;
                    ivStop.setImageResource(R.drawable.ic_stop_u);
                    ivPlay.setImageResource(R.drawable.ic_icon_audio1);
                }
            }
        }
    }

    /**
     * Stops the AMR recording; state 2 blocks new clicks until playback of the recording moves to
     * 3. MediaRecorder.stop throws a RuntimeException when no valid audio was captured, so the
     * recorder is released and the partial file deleted, which leaves nothing to score.
     */
    private void ArmStopRecord()
    {
        if (m_mediaRecorder == null) return;

        m_recordState = 2;

        try {
            m_mediaRecorder.stop();
            m_mediaRecorder.reset();
        } catch(RuntimeException e) {  // 异常情况下，结束录音和删除文件
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
            m_mediaRecorder = null;

            String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;
            File recorFile = new File(MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName);
            if(recorFile.exists()) {
                // If the broken file cannot be deleted, the method returns so that file is never
                // sent for scoring.
                if (recorFile.delete() == false)
                    return;
            }
        }
        String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;
        String filepath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName;
        File recordFile = new File(filepath);
        if(recordFile.exists()) {
            String format;
            if (m_recordtime >= 30)
                format = "Lamr";
            else
                format = "Samr";

            // The recording name and path go to RevealInfo together with the current unit id; the
            // result comes back through ScoreListen.showScore.
            new RevealInfo(recordName, recordName, filepath, MainApp.cachedSettings.lastUnit._id, new ScoreListen());

            try {
                ivStop.setImageResource(R.drawable.ic_stop);
                pbGetScore.setVisibility(View.VISIBLE);
                tvScore.setText("正在评分，请稍候");
                tvRecordText.setText("正在播放您的录音。");
                // State 3 lets the completion listener return to idle when the playback ends.
                m_recordState = 3;
                recordPlayer.reset();
                recordPlayer.setDataSource(recordFile.getPath());
                recordPlayer.prepare();
                recordPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the score of an uploaded recording; a failure shows its message in place of the score.
     */
    private class ScoreListen implements RecordListener
    {
        @Override
        public void showScore(int status, String score, int level, String comment, String detail) {
            // Status 0 routes the score through setScoreInfo and its streak logic; any other
            // status shows the comment as a message and leaves the streak counter unchanged.
            if (status == 0) {
                setScoreInfo(score, comment);
            } else {
                pbGetScore.setVisibility(View.GONE);
                tvScore.setText(comment);
                ivRecord.setImageResource(R.drawable.ic_record);
            }
        }
    }

    /**
     * Kept as fields so StopAudioClick and the dismiss handler can cancel them.
     */
    private TimeCount m_timerecordCount;
    private TimeCount m_timeplayCount;

    /**
     * Starts recording only when idle, writing to the same file name that OnPlayrecordClick and
     * the scoring code look for.
     */
    private class OnRecordClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (m_recordState != 0) return;

            ivRecord.setImageResource(R.drawable.ic_record_u);
            ivStop.setImageResource(R.drawable.ic_stop);
            m_recordState = 1;

            if (!m_isMP3) {
                // The timer starts before the recorder is set up; it drives the countdown text and
                // calls ArmStopRecord when the limit is reached.
                m_timerecordCount = new TimeCount(m_recordtime * 1000, 1000);
                m_timerecordCount.start();
                if (m_mediaRecorder == null)
                    m_mediaRecorder = new MediaRecorder();
                try {
                    String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;
                    String localPath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName;

                    m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                    m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    m_mediaRecorder.setOutputFile(localPath);
                    m_mediaRecorder.setAudioSamplingRate(16000);
                    m_mediaRecorder.setAudioChannels(1);
                    m_mediaRecorder.setAudioEncodingBitRate(16);
                    m_mediaRecorder.prepare();
                    m_mediaRecorder.start();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {  // Mp3Recorder
                // Final copies are captured by the callback below, so the limit and file used are
                // those at the moment of the click.
                final String recordName = getFileNameNoEx(m_Curmp3) + m_Curindex;
                final String filepath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/" + recordName;
                final int recordtime = m_recordtime;

                // An existing recorder is reset and reused rather than replaced.
                if (m_Recorder == null)
                    m_Recorder = new Mp3Recorder();
                else
                    m_Recorder.reset();

                ivPlayrecord.setImageResource(R.drawable.ic_playrecord_u);
                m_Recorder.setOutputFile(filepath).setMaxDuration(recordtime).setCallback(new Mp3Recorder.Callback() {
                    @Override
                    public void onRecording(double duration, double volume) {
                        if (m_recordState == 1) {
                            // Duration is treated as milliseconds, e.g. a limit of 6 and a
                            // duration of 2500 give 2 elapsed seconds and "4" in the prompt.
                            int curSecond = (int)(duration / 1000);
                            int rt = recordtime - curSecond;
                            String strText = String.format(Locale.CHINESE, "正在录音，%d秒后自动结束", rt);
                            tvRecordText.setText(strText);
                        }
                    }
                    @Override
                    public void onMaxDurationReached() {
                    }
                    @Override
                    public void onStop(int mediaRecorderType) {
                        // 4: 对话框关闭时停止，不评分
                        if (4 == mediaRecorderType){
                            return;
                        }
                        // Any stop type other than 4, such as 3 from the stop button, leads to
                        // scoring and playback when the file exists.
                        m_recordState = 2;
                        File recordFile = new File(filepath);
                        if (recordFile.exists()) {
                            String format;
                            if (m_recordtime >= 30)
                                format = "Lmp3";
                            else
                                format = "Smp3";

                            // Unlike the AMR path, the segment's heading text m_CurEn is passed as
                            // the first argument instead of the recording name.
                            new RevealInfo(m_CurEn, recordName, filepath, MainApp.cachedSettings.lastUnit._id, new ScoreListen());

                            try {
                                ivStop.setImageResource(R.drawable.ic_stop);
                                pbGetScore.setVisibility(View.VISIBLE);
                                tvScore.setText("正在评分，请稍候");
                                tvRecordText.setText("正在播放您的录音。");
                                m_recordState = 3;
                                recordPlayer.reset();
                                recordPlayer.setDataSource(recordFile.getPath());
                                recordPlayer.prepare();
                                recordPlayer.start();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onPause() {
                    }
                    @Override
                    public void onResume() {
                    }
                    @Override
                    public void onReset() {
                    }
                });
                m_Recorder.start(16000, 16, 2);
            }
        }
    }
}
