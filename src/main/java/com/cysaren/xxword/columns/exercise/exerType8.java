/*
 * A fragment that shows one voice-assessment exercise: the entry at the unit's StudyingIndex in
 * unitInfo.m_exerlist. onViewCreated checks that index, fills the word, meaning, navigation
 * buttons and error-book button, and enables the reference-audio icon only if its file exists on
 * disk. It also tags the recording views with a per-user WAV path and either shows the saved score
 * and shields or, for an unanswered item, starts the audio handler at once. Clicks go to
 * ConfirmDialog instances that share this fragment's public fields and are told apart by an int
 * code. onDestroyView releases the player, recorder and timer that those handlers use, and
 * onServerResponse reports the result of the error-book request.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.CompletionHandler;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;

import app.focus.AppHelper;
import app.model.ReadProgress;
import app.util.MiscHelper;

public class exerType8 extends BaseFragment {
    /**
     * Upper bound for recordUsedCount; once the count reaches it, the record prompt shows the
     * "chances used up" text instead of the countdown hint.
     */
    private static final int MAX_RECORD_COUNT = 3;
    /**
     * Base number of seconds in the recording countdown; the word length adds one extra second per
     * 12 characters.
     */
    private static final int DEFAULT_COUNTDOWN = 2;

    /**
     * Bound once, when the fragment is constructed, to the last unit in the cached settings. Its
     * _id of -400 switches every mode-dependent branch below to error-book behaviour.
     */
    public final BookInfo.UnitInfo unitInfo = MainApp.cachedSettings.lastUnit;
    /**
     * The entry of unitInfo.m_exerlist at StudyingIndex, set in onViewCreated. Its unitName,
     * meaning, phonetic, pageIndex, lastIndex and position drive the whole screen.
     */
    public ReadProgress currentExercise;
    public int currentIndex;
    public MediaPlayer mediaPlayer;
    public AudioRecorder recorder;

    public ProgressBar scoreProgress;

    // Views
    public TextView wordText, recordText, scoreText, commentText;
    public ImageView audioIcon, playRecordIcon, recordIcon;
    public Button prevButton, nextButton;
    public LinearLayout shieldLayout, scoreLayout;
    public ImageView shieldView1, shieldView2, shieldView3, shieldView4, shieldView5;
    public ImageView doneIcon;

    /**
     * Reset to 0 on every onViewCreated, so no play state carries over from an earlier item.
     */
    public int playState;
    public boolean isAnswered;
    public boolean recordEnabled;
    public int countdownSeconds;
    public int recordUsedCount;
    public MultiModeCountDownTimer countDownTimer;
    /**
     * Compared in onServerResponse with the key each response carries; replies with any other key
     * are ignored.
     */
    public String requestKey;



    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageName = "ExerType8";
        return inflater.inflate(R.layout.fragment_exertype8, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Each resource is released only if it was created and then nulled, so views that left
        // onViewCreated early, before the player existed, pass through untouched.
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // -400 marks the error book. It picks the title, the screen to fall back to, the add or
        // remove label and icon, and the toast wording.
        final int bookId = unitInfo._id;
        if (bookId == -400) {
            activity.setTitleTexts("错题本","语音测评题");
        }else {
            activity.setTitleTexts("同步练习","语音测评题");
        }
        // An index past the list end or a null entry sends the user back to the list screen before
        // any player or listener is created.
        int currentIdx = unitInfo.StudyingIndex;
        if (currentIdx >= unitInfo.m_exerlist.size()
                || (currentExercise = unitInfo.m_exerlist.get(currentIdx)) == null) {
            if (bookId == -400) {
                activity.navController.navigate(R.id.id_exerbook);
            } else {
                activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }
        // The player is created only after the index check passes, so the early return above
        // leaves mediaPlayer null for onDestroyView.
        mediaPlayer = new MediaPlayer();

        TextView totalWordCountText = rootView.findViewById(R.id.tvTitle);
        wordText = rootView.findViewById(R.id.tvWorden);
        TextView chineseText = rootView.findViewById(R.id.tvWordcn);
        audioIcon = rootView.findViewById(R.id.ivAudio0);
        prevButton = rootView.findViewById(R.id.btPre);
        nextButton = rootView.findViewById(R.id.btNxt);
        Button returnButton = rootView.findViewById(R.id.btGoback);
        shieldLayout = rootView.findViewById(R.id.llShield);
        scoreLayout = rootView.findViewById(R.id.llScore);
        RelativeLayout playRecordLayout = rootView.findViewById(R.id.rlPlayRecord);
        RelativeLayout recordLayout = rootView.findViewById(R.id.rlRecord);
        TextView playRecordText = rootView.findViewById(R.id.tvPlayrecordText);
        recordText = rootView.findViewById(R.id.tvRecordText);
        playRecordIcon = rootView.findViewById(R.id.ivPlayrecord);
        recordIcon = rootView.findViewById(R.id.ivRecord);
        scoreText = rootView.findViewById(R.id.tvScore);
        commentText = rootView.findViewById(R.id.tvComment);
        shieldView1 = rootView.findViewById(R.id.ivShield1);
        shieldView2 = rootView.findViewById(R.id.ivShield2);
        shieldView3 = rootView.findViewById(R.id.ivShield3);
        shieldView4 = rootView.findViewById(R.id.ivShield4);
        shieldView5 = rootView.findViewById(R.id.ivShield5);
        doneIcon = rootView.findViewById(R.id.ivIfdo);
        scoreProgress = rootView.findViewById(R.id.pbGetscore);

        // One listener per mode is shared by several views: code 3 by the audio and playback
        // views, code 2 by both navigation buttons.
        final ConfirmDialog audioClickListener = new ConfirmDialog(this, 3);
        final ConfirmDialog navListener = new ConfirmDialog(this, 2);

        rootView.findViewById(R.id.ivBack).setOnClickListener(new ConfirmDialog(this, 0));
        rootView.findViewById(R.id.ivMenu).setOnClickListener(new ConfirmDialog(this, 5));


        int totalCount = unitInfo.m_exerlist.size();
        // The counter is 1-based: StudyingIndex 2 in a 10-item list shows "3/10".
        totalWordCountText.setText(String.format(Locale.CHINESE,"同步测验（语音测评） %d/%d", currentIdx + 1, totalCount));

        prevButton.setText("上一题");
        // The previous button is hidden on the first item, and the next button reads "end" instead
        // of "continue" on the last one.
        if (currentIdx == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (currentIdx == (totalCount -1)) {
            nextButton.setText("结束");
        } else {
            nextButton.setText("继续");
        }

        Space gobackSpace = rootView.findViewById(R.id.spGoback);
        // With m_Exerstate 0, both the return button and its spacer are removed from the layout;
        // any other value shows them and wires a code-1 listener.
        int status = unitInfo.m_Exerstate;
        if (status == 0) {
            returnButton.setVisibility(View.GONE);
            gobackSpace.setVisibility(View.GONE);
        } else {
            returnButton.setVisibility(View.VISIBLE);
            gobackSpace.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new ConfirmDialog(this, 1));
        }
        final int itemId = currentExercise.pageIndex;

        Button addExercise = rootView.findViewById(R.id.btAddexercise);
        Drawable bookIcon;
        if (bookId == -400) {
            addExercise.setText("移出错题本");
            // The error-book button has two modes. In the error book it removes the item;
            // otherwise it adds it.
            bookIcon = getResources().getDrawable(R.drawable.ic_remove_word);;
        } else {
            addExercise.setText("加入错题本");
            bookIcon = getResources().getDrawable(R.drawable.ic_add_word);
        }
        // setCompoundDrawables uses the drawable's own bounds, so a 24dp square is set first. The
        // icon then sits above the button text.
        bookIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24), getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        addExercise.setCompoundDrawables(null, bookIcon, null, null);
        // The listener gets this exercise's pageIndex and the code 12.
        addExercise.setOnClickListener(new ClickListener(this, itemId, 12));

        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);

        final String word = currentExercise.unitName;
        // A null word ends setup here. The player already exists, but the audio, recording, score
        // and completion listeners are never attached.
        if (word == null) return;
        wordText.setText(word);
        chineseText.setText(currentExercise.meaning);
        
        playState = 0;
        // Check audio file
        final String audioFileName = currentExercise.phonetic;
        // Reference audio lives at filesPath/book<bookId>/audio/<phonetic>. The path is stored as
        // the icon's tag so the shared listener can read it from the clicked view.
        final String audioFilePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio" + "/" + audioFileName;
        File fuls = new File(audioFilePath);
        // Only an existing, non-empty regular file turns the icon on (level 1). Otherwise it shows
        // level 0 and is disabled.
        if (fuls.exists() && fuls.isFile() && (fuls.length() > 0)) {
            audioIcon.setTag(audioFilePath);
            audioIcon.setImageLevel(1);
            audioIcon.setOnClickListener(audioClickListener);
            audioIcon.setEnabled(true);
        } else {
            audioIcon.setImageLevel(0); // audio file missing
            audioIcon.setEnabled(false);
        }
        // The user's recording goes in the same folder as <userId>_<pageIndex>.wav. The same path
        // is tagged on the layout, text and icon, so a tap on any of them carries it.
        final String recordFilePath = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio" + "/" +
                MainApp.settings.userId + "_" + currentExercise.pageIndex + ".wav";
        playRecordLayout.setTag(recordFilePath);
        playRecordLayout.setOnClickListener(audioClickListener);
        playRecordText.setTag(recordFilePath);
        playRecordText.setOnClickListener(audioClickListener);
        playRecordIcon.setOnClickListener(audioClickListener);
        playRecordIcon.setTag(recordFilePath);
        LightImageView(playRecordIcon);
        recordUsedCount = 0;
        // lastIndex holds the saved shield count; a negative value means the item has no saved
        // result yet. Three or more shields set the done icon to level 1.
        int shiledNumber = currentExercise.lastIndex;
        if (shiledNumber >= 0) {
            if (shiledNumber >= 3){
                doneIcon.setImageLevel(1);
            } else doneIcon.setImageLevel(0);
            // position holds the score in tenths, so 853 is shown as 85.3. The US symbols force a
            // dot separator, which Double.parseDouble needs on the next line.
            DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String nowscore = format.format(currentExercise.position / 10f);
            String comment = AppHelper.getPraiseText(Double.parseDouble(nowscore));
            commentText.setVisibility(View.VISIBLE);
            scoreProgress.setVisibility(View.INVISIBLE);
            nowscore = "得分：" + nowscore;
            scoreText.setText(nowscore);
            commentText.setText(comment);
            // Shield n is filled when lastIndex is at least n. For lastIndex 3, shields 1 to 3 are
            // filled and shields 4 and 5 stay empty.
            if (currentExercise.lastIndex >= 1) {
                shieldView1.setImageResource(R.drawable.ic_shield_full_d);
            } else shieldView1.setImageResource(R.drawable.ic_shield_full_u);
            if (currentExercise.lastIndex >= 2) {
                shieldView2.setImageResource(R.drawable.ic_shield_full_d);
            } else shieldView2.setImageResource(R.drawable.ic_shield_full_u);
            if (currentExercise.lastIndex >= 3) {
                shieldView3.setImageResource(R.drawable.ic_shield_full_d);
            } else shieldView3.setImageResource(R.drawable.ic_shield_full_u);
            if (currentExercise.lastIndex >= 4) {
                shieldView4.setImageResource(R.drawable.ic_shield_full_d);
            } else shieldView4.setImageResource(R.drawable.ic_shield_full_u);
            if (currentExercise.lastIndex >= 5) {
                shieldView5.setImageResource(R.drawable.ic_shield_full_d);
            } else shieldView5.setImageResource(R.drawable.ic_shield_full_u);
            shieldLayout.setVisibility(View.VISIBLE);
        } else{
            doneIcon.setImageLevel(2);
            shieldLayout.setVisibility(View.INVISIBLE);
            scoreLayout.setVisibility(View.INVISIBLE);
            audioClickListener.onClick(audioIcon);
        }
        final ConfirmDialog recordListener = new ConfirmDialog(this, 4);
        recordLayout.setOnClickListener(recordListener);
        recordText.setOnClickListener(recordListener);
        // For example, a 30-character word gives 30/12 + 2 = 4 seconds.
        countdownSeconds = word.length()/12 + DEFAULT_COUNTDOWN;
        if (recordUsedCount >= MAX_RECORD_COUNT) {
            recordText.setText("您的录音机会已用完。");
        } else {
            recordText.setText(String.format(Locale.CHINESE,"点击录音，%d秒后自动结束", countdownSeconds));
        }
        // Code 10 picks the completion behaviour that CompletionHandler applies when playback
        // ends.
        mediaPlayer.setOnCompletionListener(new CompletionHandler(10, this));
    }

    /**
     * Maps the type code stored in the bookId of the entry at index to its destination; codes 11
     * and 13 share one screen. Any code not listed, such as 10 or 12, navigates nowhere, and an
     * index outside the list makes get throw.
     */
    public static void navigateToExercise(@NonNull exerType8 fragment, int index) {
        final int code = fragment.unitInfo.m_exerlist.get(index).bookId;
        switch (code) {
            case 1: fragment.activity.navController.navigate(R.id.id_exertype1); break;
            case 2: fragment.activity.navController.navigate(R.id.id_exertype2); break;
            case 3: fragment.activity.navController.navigate(R.id.id_exertype3); break;
            case 4: fragment.activity.navController.navigate(R.id.id_exertype4); break;
            case 5: fragment.activity.navController.navigate(R.id.id_exertype5); break;
            case 6: fragment.activity.navController.navigate(R.id.id_exertype6); break;
            case 7: fragment.activity.navController.navigate(R.id.id_exertype7); break;
            case 8: fragment.activity.navController.navigate(R.id.id_exertype8); break;
            case 9: fragment.activity.navController.navigate(R.id.id_exertype9); break;
            case 11:
            case 13: fragment.activity.navController.navigate(R.id.id_exertype11); break;
            case 14: fragment.activity.navController.navigate(R.id.id_exertype14); break;
            case 15: fragment.activity.navController.navigate(R.id.id_exertype15); break;
            case 16: fragment.activity.navController.navigate(R.id.id_exertype16); break;
        }
    }
    @Override
    public final void onServerResponse(int method, String requestKey, JSONArray msg, String message) {
        // Only responses for method 132 with this fragment's requestKey get a toast. A message of
        // exactly "OK" counts as success; any other text gives the retry message.
        if (method != 132) return;
        if (!requestKey.equals(this.requestKey)) return;
        final int mode = unitInfo._id;
        final  String mymode;
        if (mode == -400) {
            mymode = "移出";
        } else {
            mymode =  "添加";
        }
        final String content;
        if (message.equals("OK")){
            content = mymode + "错题本成功。";
        } else content = MiscHelper.concatThree("未能正确", mymode, "错题本，请稍后再试。");
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }
}
