/*
 * Handles every click in the dictionary screen, choosing its branch from the fixed action code
 * given at construction. The branches are: look up the typed word, clear the input, start the
 * video, add a word to a book, or play an audio clip whose URL is the clicked view's tag. All
 * state lives on the shared Dictionary: its views, media player, animation and pending lookup tag.
 * Listeners built over the same Dictionary therefore share one media player and overwrite each
 * other's lookupTag.
 */
package com.cysaren.xxword.columns;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cysaren.xxword.MainActivity;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.IOException;
import java.util.regex.Pattern;

public final class BookActionListener implements View.OnClickListener {

    /**
     * Action codes: 0 lookup, 1 clear, 2 video, 3 add word; any other value plays audio from the
     * clicked view.
     */
    public final int action;
    public final Dictionary dictionary;

    public BookActionListener(Dictionary dictionary, int action) {
        this.action = action;
        this.dictionary = dictionary;
    }

    @Override
    public final void onClick(View view) {

        Dictionary tmpDictionary;
        MainActivity tmpMainActivity;
        switch (this.action) {
            case 0:
                // 查询关键字
                tmpDictionary = this.dictionary;
                // Trimming first means whitespace-only input counts as empty, and the click then
                // does nothing.
                tmpDictionary.currentWord = tmpDictionary.inputEdit.getText().toString().trim();
                if (tmpDictionary.currentWord.length() > 0) {
                    // Any audio still playing is paused so it does not overlap the new lookup's
                    // result.
                    if (null != tmpDictionary.mediaPlayer) {
                        tmpDictionary.mediaPlayer.pause();
                    }
                    tmpDictionary.videoView.setVisibility(View.GONE);
                    tmpDictionary.wordImage.setVisibility(View.GONE);

                    tmpDictionary.videoView.pause();
                    tmpDictionary.playAfterLoad = true;
                    String word = tmpDictionary.currentWord;
                    // The assignment inside the condition also stores the direction on the
                    // Dictionary. For example, "苹果" finds an ideograph and sends "1", while
                    // "apple" sends "0". Mixed input such as "apple果" also sends "1", because one
                    // match is enough.
                    if (tmpDictionary.chineseToEnglish = Pattern.compile("[\u4e00-\u9fa5]").matcher(word).find()) {
                        // The tag returned by queryNewDict replaces any earlier lookupTag, so only
                        // the newest request is remembered.
                        tmpDictionary.lookupTag = new NetworkTask(tmpDictionary.activity).queryNewDict(String.valueOf(78), tmpDictionary.currentWord, "1"); //查询单词解释
                    } else {
                        tmpDictionary.lookupTag = new NetworkTask(tmpDictionary.activity).queryNewDict(String.valueOf(78), tmpDictionary.currentWord, "0"); //查询单词解释
                    }

                    // 隐藏输入法键盘
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Below API 23 the keyboard is left as is. If no view has focus there is
                        // no window token, so nothing is hidden.
                        InputMethodManager imm = (InputMethodManager) tmpDictionary.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            if (tmpDictionary.activity.getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(tmpDictionary.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                    // These are shown only when a lookup was sent; action 1 hides them again.
                    tmpDictionary.clearButton.setVisibility(View.VISIBLE);
                    tmpDictionary.splitView.setVisibility(View.VISIBLE);
                    MainApp.instance.maybeShowAd(tmpDictionary.activity, 5);
                }

                return;

            case 1:
                // 清空 TextView
                tmpDictionary = this.dictionary;
                // Only the input text is cleared; currentWord and any shown results stay as they
                // were.
                tmpDictionary.inputEdit.setText("");
                tmpDictionary.clearButton.setVisibility(View.GONE);
                tmpDictionary.splitView.setVisibility(View.GONE);
                return;

            case 2:
                // 播放视频
                tmpDictionary = this.dictionary;
                tmpDictionary.videoView.setProgressBar(tmpDictionary.loadingBar, 0);
                tmpDictionary.playVideoText.setVisibility(View.GONE);
                tmpDictionary.wordImage.setVisibility(View.GONE);
                tmpDictionary.videoView.setVisibility(View.VISIBLE);
                tmpDictionary.videoView.start();
                return;

            case 3:
                tmpMainActivity = this.dictionary.activity;
                // No session, or a resultCount of zero, sends nothing. A count of 12 is sent as
                // the string "12".
                if (MainApp.cachedSettings.session != null) {
                    if (MainApp.cachedSettings.session.resultCount > 0) {
                        this.dictionary.lookupTag = new NetworkTask(tmpMainActivity).addWord(String.valueOf(72), "1", "" + MainApp.cachedSettings.session.resultCount, "0", "" + MainApp.cachedSettings.bookId);
                    }
                }
                return;

            default:
                // 播放音频
                tmpDictionary = this.dictionary;
                // The clicked view must be a TextView whose tag is the clip's URL string.
                String videoUrl = (String) view.getTag();
                TextView textView = (TextView) view;
                if (null != tmpDictionary.mediaPlayer) {

                    // A clip that is still playing is stopped, and its button's animation goes
                    // back to frame 0, so the previous button stops animating.
                    if (tmpDictionary.mediaPlayer.isPlaying()) {
                        tmpDictionary.mediaPlayer.stop();
                        if (tmpDictionary.loadingAnimation != null) {
                            tmpDictionary.loadingAnimation.selectDrawable(0);
                            tmpDictionary.loadingAnimation.stop();
                        }
                    }
                    // The left (start) compound drawable of the clicked text is used as its
                    // playing indicator; the null checks cover a view without one.
                    tmpDictionary.loadingAnimation = (AnimationDrawable) textView.getCompoundDrawables()[0];
                    if (tmpDictionary.loadingAnimation != null) {
                        tmpDictionary.loadingAnimation.start();
                    }
                    // reset returns the player to its idle state, which setDataSource requires
                    // after an earlier stop or finished clip.
                    tmpDictionary.mediaPlayer.reset();
                    try {
                        tmpDictionary.mediaPlayer.setOnCompletionListener(new CompletionHandler(1, this));
                        tmpDictionary.mediaPlayer.setOnErrorListener(new SwitchErrorListener(1, this));
                        tmpDictionary.mediaPlayer.setDataSource(videoUrl);
                        // prepareAsync loads the URL in the background and playback starts once
                        // the player reports it is prepared.
                        tmpDictionary.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        tmpDictionary.mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        // If the URL cannot be set, the animation is stopped and the player reset
                        // so the next click starts from a clean state.
                        if (tmpDictionary.loadingAnimation != null) {
                            tmpDictionary.loadingAnimation.selectDrawable(0);
                            tmpDictionary.loadingAnimation.stop();
                        }
                        tmpDictionary.mediaPlayer.reset();
                    }
                }

        }
    }

}
