/*
 * Shows one listening multiple-choice exercise, picked from the current unit's exercise list by
 * unitInfo.StudyingIndex, and restores any answer saved earlier for it. onViewCreated checks the
 * index first and leaves for the wrong-answer book or the exercise start screen when no exercise
 * is there. Otherwise it sets the header and navigation buttons, plays the exercise's audio file
 * if one exists, shows the HTML question, builds one tappable row per option and marks a stored
 * answer. User actions go to listener objects that receive this fragment, so state such as
 * itemsLayout, answerIndex and mediaPlayer is kept in public fields. onDestroyView cancels the
 * hint timer and releases the player, and onServerResponse reports the result of adding or
 * removing the wrong-answer-book entry.
 */
package com.cysaren.xxword.columns.exercise;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.abdc.ReadItem;
import com.cysaren.xxword.columns.diandu.GameTouchListener;
import com.cysaren.xxword.columns.diandu2.ClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;

import com.cysaren.xxword.utilitis.DrawableHelper.DrawableLoader;
import app.model.ReadProgress;
import app.util.MiscHelper;

public class exerType4 extends BaseFragment {
    /**
     * Captured once in the constructor from MainApp.cachedSettings.lastUnit, so the fragment keeps
     * working on the unit that was current when it was created.
     */
    public final BookInfo.UnitInfo unitInfo;
    public TextView tipsView;
    public LinearLayout itemsLayout;
    public Button btPrevious, btNext;
    public ReadProgress currentExercise;
    public int clickCount;
    /**
     * Index of the option recorded as chosen; -1 until a saved answer is restored from the
     * exercise's timestamp field.
     */
    public int answerIndex;
    public int hintState;
    public ImageView statusImage;
    public MediaPlayer mediaPlayer;
    /**
     * Compared with the tag in onServerResponse so that only the response to this fragment's own
     * request raises a toast.
     */
    public String requestTag;
    /**
     * Created only when the exercise has a hint text.
     */
    public DispatchTimer countTimer;
    /**
     * Opens the screen for the exercise at index, using its bookId field as the exercise type. For
     * example, bookId 5 goes to id_exertype5, and 11 and 13 share id_exertype11; 10, 12 and any
     * value not listed leave navigation unchanged.
     */
    public static void navigateByType(exerType4 targetFragment, int index){
        switch (targetFragment.unitInfo.m_exerlist.get(index).bookId){
            case 1:
                targetFragment.activity.navController.navigate(R.id.id_exertype1);
                break;
            case 2:
                targetFragment.activity.navController.navigate(R.id.id_exertype2);
                break;
            case 3:
                targetFragment.activity.navController.navigate(R.id.id_exertype3);
                break;
            case 4:
                targetFragment.activity.navController.navigate(R.id.id_exertype4);
                break;
            case 5:
                targetFragment.activity.navController.navigate(R.id.id_exertype5);
                break;
            case 6:
                targetFragment.activity.navController.navigate(R.id.id_exertype6);
                break;
            case 7:
                targetFragment.activity.navController.navigate(R.id.id_exertype7);
                break;
            case 8:
                targetFragment.activity.navController.navigate(R.id.id_exertype8);
                break;
            case 9:
                targetFragment.activity.navController.navigate(R.id.id_exertype9);
                break;
            case 11:
            case 13:
                targetFragment.activity.navController.navigate(R.id.id_exertype11);
                break;
            case 14:
                targetFragment.activity.navController.navigate(R.id.id_exertype14);
                break;
            case 15:
                targetFragment.activity.navController.navigate(R.id.id_exertype15);
                break;
            case 16:
                targetFragment.activity.navController.navigate(R.id.id_exertype16);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageName is set here, before the layout is inflated.
        pageName = "ExerType4";
        return inflater.inflate(R.layout.fragment_exertype4, container, false);
    }

    public exerType4() {
        super();
        this.unitInfo = MainApp.cachedSettings.lastUnit;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer was built with this fragment, so it is cancelled when the view goes away.
        if(null != countTimer)
            countTimer.cancel();
        if(null != mediaPlayer){
            // stop is called only while playing, because MediaPlayer rejects stop in some states;
            // release then frees the player, and the field is cleared so it is not reused.
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // unit id -400 is the wrong-answer book
        if(unitInfo._id == -400){
            // The header reads "wrong-answer book" or "synchronised practice", each with the
            // subtitle "listening choice question".
            this.activity.setTitleTexts("错题本", "听力选择题");
        }else{
            this.activity.setTitleTexts("同步练习", "听力选择题");
        }
        // currentExercise is only read when the index is in range; the check below also covers a
        // list entry that is null.
        if(unitInfo.StudyingIndex < unitInfo.m_exerlist.size()){
            currentExercise = unitInfo.m_exerlist.get(unitInfo.StudyingIndex);
        }
        if(unitInfo.StudyingIndex >= unitInfo.m_exerlist.size() || null == currentExercise){
            if(unitInfo._id == -400) {
                this.activity.navController.navigate(R.id.id_exerbook);
            }else{
                this.activity.navController.navigate(R.id.id_exerstart);
            }
            return;
        }
        TextView tvTitle = this.rootView.findViewById(R.id.tvTitle);
        btPrevious = this.rootView.findViewById(R.id.btPre);
        btNext = this.rootView.findViewById(R.id.btNxt);
        Button btGoback = this.rootView.findViewById(R.id.btGoback);
        statusImage = this.rootView.findViewById(R.id.ivIfdo);
        // Per-question state starts fresh each time the view is built.
        clickCount = 0;
        hintState = 0;
        answerIndex = -1;

        this.rootView.findViewById(R.id.ivBack).setOnClickListener(new ExerType4ClickListener(this, 0));
        this.rootView.findViewById(R.id.ivMenu).setOnClickListener(new ExerType4ClickListener(this, 4));

        int count = unitInfo.m_exerlist.size();
        // The counter is 1-based: StudyingIndex 2 in a list of 5 shows "3/5".
        tvTitle.setText(String.format(Locale.CHINESE, "同步测验（听力选择题） %d/%d", unitInfo.StudyingIndex + 1, count));
        btPrevious.setText("上一题");
        if(unitInfo.StudyingIndex == 0){
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on
            // the first question.
            btPrevious.setVisibility(View.INVISIBLE);
        }else{
            btPrevious.setVisibility(View.VISIBLE);
        }
        if(unitInfo.StudyingIndex == count - 1){
            // On the last question the next button reads "finish" instead of "continue".
            btNext.setText("结束");
        }else{
            btNext.setText("继续");
        }
        Space spGoback = this.rootView.findViewById(R.id.spGoback);
        // When m_Exerstate is 0, the go-back button and the spacer next to it are both removed
        // from the layout.
        if(unitInfo.m_Exerstate == 0){
            btGoback.setVisibility(View.GONE);
            spGoback.setVisibility(View.GONE);
        }else{
            btGoback.setVisibility(View.VISIBLE);
            spGoback.setVisibility(View.VISIBLE);
            btGoback.setOnClickListener(new ExerType4ClickListener(this, 1));
        }

        ImageView ivPlay = this.rootView.findViewById(R.id.ivExercise);
        // The tag tracks playback: 0 means idle, 1 means playing, and null means no audio file was
        // found.
        ivPlay.setTag(0);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new ReadItem(this, ivPlay, 1));
        mediaPlayer.setOnErrorListener(new PlayErrorListener(ivPlay, 0));

        String audioName = currentExercise.phonetic;
        TextView tvExerInfo = this.rootView.findViewById(R.id.tvExerciseInfo);

        // The phonetic field holds the audio file name. A null name or one of up to 2 characters
        // counts as no audio: the prompt asks the user to answer from the question text, and the
        // play button is hidden.
        if(null == audioName || audioName.length() <= 2){
            tvExerInfo.setText("请根据题干，选出正确的选项。");
            ivPlay.setVisibility(View.GONE);
        }else{
            tvExerInfo.setText("听语音，选答案。");
            // Example path: filesPath + "/book3/audio/" + name when the cached bookId is 3.
            String audioFile = MainApp.filesPath + "/book" + MainApp.cachedSettings.bookId + "/audio/" + audioName;

            File _audioFile = new File(audioFile);
            // A missing or zero-length file is treated like no audio, except that the play icon
            // stays visible with no click listener.
            if(_audioFile.exists() && _audioFile.isFile() && _audioFile.length() > 0){

                boolean started = false;
                if(null != mediaPlayer){
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                    // reset returns the player to its idle state, which setDataSource requires.
                    mediaPlayer.reset();

                    try {
                        mediaPlayer.setDataSource(audioFile);
                        // prepare runs synchronously on the calling thread before start.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        started = true;
                    } catch (IOException e) {
                        // On an IOException, started stays false and the icon below shows play
                        // instead of pause.
                        e.printStackTrace();
                    }
                }

                if(started){
                    ivPlay.setTag(1);
                    ivPlay.setImageResource(R.drawable.ic_pausedd);
                }else{
                    ivPlay.setTag(0);
                    ivPlay.setImageResource(R.drawable.ic_playdd);
                }
                ivPlay.setOnClickListener(new DialogClickListener(this, audioFile, ivPlay, 0));
            }else{
                ivPlay.setTag(null);
                ivPlay.setImageResource(R.drawable.ic_playdd);
            }
        }

        TextView tvQuestion = this.rootView.findViewById(R.id.tvQuestion);
        // The unitName field carries the question text as HTML; an empty value clears the view.
        String question = currentExercise.unitName;
        if(!TextUtils.isEmpty(question)){
            tvQuestion.setText(Html.fromHtml(question));
        }else{
            tvQuestion.setText("");
        }

        tipsView = this.rootView.findViewById(R.id.tvTips);
        // The pronunciation field holds the hint. Only when it is present does the tips view
        // become clickable and the DispatchTimer get created.
        if(!TextUtils.isEmpty(currentExercise.pronunciation)){
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setOnClickListener(new ExerType4ClickListener(this, 3));
            countTimer = new DispatchTimer(8, this);
        }else{
            tipsView.setVisibility(View.GONE);
        }

        // A single touch listener is shared by every option row; each row's tag holds its 0-based
        // index, which tells the rows apart.
        GameTouchListener gameTouchListener = new GameTouchListener(3, this);
        itemsLayout = this.rootView.findViewById(R.id.llItems);
        String items = currentExercise.title;
        if(null != items && items.trim().length() > 0){
            // The title field holds the options separated by CRLF. For example, "cat\r\ndog"
            // becomes the rows "A. cat" and "B. dog", since 65 + i gives the letters from 'A'.
            String[] itemsArr = items.split("\r\n");

            TextView secView;
            LinearLayout.LayoutParams layoutParams;
            Drawable drawable;
            for (int i = 0; i < itemsArr.length; i++){
                String text = (char)(65 + i) + ". " + itemsArr[i];

                secView = new TextView(activity);
                secView.setGravity(Gravity.START);
                secView.setPadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0);
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.START;
                layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp1),
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                secView.setLayoutParams(layoutParams);
                secView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
                secView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.App_size_dp4), 0,
                        getResources().getDimensionPixelSize(R.dimen.App_size_dp4));
                secView.setText(text);
                secView.setTextColor(getResources().getColor(R.color.colorWhite));
                secView.setBackgroundResource(R.drawable.gradual_blue);

                // A 24dp placeholder fills the left drawable slot, with the same bounds the
                // key-answer icon gets further down.
                drawable = DrawableLoader.load(activity, R.drawable.shape_none);
                if (drawable != null)
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                            getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                secView.setCompoundDrawablePadding(0);
                secView.setCompoundDrawables(drawable, null, null, null);
                secView.setOnTouchListener(gameTouchListener);
                secView.setTag(i);
                itemsLayout.addView(secView);
            }
        }

        // A non-negative lastIndex means an earlier attempt was stored. Values of 3 and up select
        // image level 1 and values 0 to 2 select level 0; a negative value selects level 2 and
        // skips the restore.
        int lastIndex = currentExercise.lastIndex;
        if(lastIndex >= 0){
            if(lastIndex >= 3){
                statusImage.setImageLevel(1);
            }else{
                statusImage.setImageLevel(0);
            }
            answerIndex = Integer.parseInt(currentExercise.timestamp);
            TextView itemView;
            for(int i = 0; i < itemsLayout.getChildCount(); i++){
                // The meaning field holds the correct option index as text. A null value becomes
                // "-1", which matches no row.
                final String restoredAnswer = null != currentExercise.meaning ? currentExercise.meaning.trim() : "-1";
                // Example: meaning "2" with timestamp "1" gives row 1 the wrong icon on a
                // light-blue background, and row 2 the key-answer icon through the else-if. With
                // timestamp "2", row 2 gets the right icon instead.
                if(i == answerIndex){
                    itemView = (TextView)itemsLayout.getChildAt(i);
                    Drawable lastDrawable = null;
                    if(restoredAnswer.equals(String.valueOf(answerIndex))){
                        lastDrawable = DrawableLoader.load(activity, R.drawable.ic_right);
                    }else{
                        lastDrawable = DrawableLoader.load(activity, R.drawable.ic_wrong);
                    }
                    if(null != lastDrawable){
                        int HPad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        int VPad = getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                        // The bounds run from 4dp to 16dp + 4dp, so the icon is 16dp square and
                        // shifted 4dp to the right.
                        lastDrawable.setBounds(HPad, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp16) + VPad, getResources().getDimensionPixelSize(R.dimen.App_size_dp16));
                    }
                    itemView.setCompoundDrawables(lastDrawable, null, null, null);
                    itemView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                    itemView.setTextColor(getResources().getColor(R.color.colorBlack));
                    itemView.setBackgroundResource(R.drawable.gradual_lblue);
                }else if(restoredAnswer.equals(String.valueOf(i))){
                    itemView = (TextView)itemsLayout.getChildAt(i);

                    Drawable drawable = DrawableLoader.load(activity, R.drawable.ic_key_answer);
                    if (drawable != null)
                        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                    itemView.setCompoundDrawablePadding(0);
                    itemView.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }else{
            statusImage.setImageLevel(2);
        }

        int curPage = currentExercise.pageIndex;
        Button btAdderr = this.rootView.findViewById(R.id.btAddexercise);
        Drawable drawable;
        // In the wrong-answer book this button removes the exercise; anywhere else it adds it. The
        // exercise's pageIndex goes to the listener with code 8.
        if(unitInfo._id == -400) {
            btAdderr.setText("移出错题本");
            drawable = getResources().getDrawable(R.drawable.ic_remove_word);
        }else {
            btAdderr.setText("加入错题本");
            drawable = getResources().getDrawable(R.drawable.ic_add_word);
        }
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.App_size_dp24),
                getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
        btAdderr.setCompoundDrawables(null, drawable, null, null);
        btAdderr.setOnClickListener(new ClickListener(this, curPage, 8));
        // One listener instance with code 2 handles both the previous and the next button.
        ExerType4ClickListener clickListener = new ExerType4ClickListener(this, 2);
        btPrevious.setOnClickListener(clickListener);
        btNext.setOnClickListener(clickListener);
    }

    @Override
    public void onServerResponse(int requestCode, String tag, JSONArray files, String s) {
        // Only request code 132 is handled here, and only when its tag matches this fragment's
        // requestTag.
        if(requestCode == 132){

            if(tag.equals(requestTag)){
                String fun = unitInfo._id == -400 ? "移出" : "添加";
                // Example: in the wrong-answer book, a reply of "OK" gives "removed from the
                // wrong-answer book successfully". Any other reply gives a failure message, joined
                // from three parts by MiscHelper.concatThree, asking the user to try again later.
                String result = s.equals("OK") ? fun + "错题本成功。" : MiscHelper.concatThree("未能正确",  fun, "错题本，请稍后再试。");
                Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
