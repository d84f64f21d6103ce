/*
 * Resets a screen's playback controls when a MediaPlayer finishes. One listener class serves many
 * screens: the integer kind picks a branch and the target object is cast to that screen's type.
 * Each branch restores the idle state. It may bring back play or record icons, swap a finished
 * video for its still image, clear a playing flag on a list item and refresh the adapter, or close
 * a player activity. Most branches first check the screen's destroyed or finishing flag, so a
 * completion that arrives after teardown leaves views alone. Callers must pair each kind with a
 * target of the matching type.
 */
package com.cysaren.xxword.columns;

import android.app.Dialog;
import android.graphics.drawable.DrawableContainer;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaren.xxword.R;
import app.callback.CallbackHolder;
import com.cysaren.xxword.columns.countdown.AbdcMain;
import com.cysaren.xxword.columns.countdown.SpellDialog;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.diandu2.Diandu2Main;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType2;
import com.cysaren.xxword.columns.exercise.exerType7;
import com.cysaren.xxword.columns.exercise.exerType8;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.textbook.WordDialog;
import com.cysaren.xxword.columns.textbook.LoginDialogView;
import com.cysaren.xxword.columns.tingxie.DtTextOnline;
import com.cysaren.xxword.columns.tingxie.DtTextPaper;
import com.cysaren.xxword.columns.tingxie.DtWordOnline;
import com.cysaren.xxword.columns.tingxie.DtWordPaper;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.word.WordExercise2;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.word.WordWrite;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.columns.countdown.WordReadDialog;

import java.io.File;
import java.util.Locale;

/**
 * Holds only the two final fields set by the constructor, so each player can get its own instance
 * and no state is shared between completions.
 */
public final class CompletionHandler implements MediaPlayer.OnCompletionListener {

    // Selects which screen's completion handling runs; target is that screen.
    public final int kind;
    public final Object target;

    /**
     * Nothing here checks that target fits kind; a mismatch shows up only as a ClassCastException
     * inside onCompletion, when the player finishes.
     */
    public CompletionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Copied into a local once, so every branch casts the same reference.
        Object target = this.target;
        switch (this.kind) {
            // Swaps the finished video back to the word's still image and its play prompt, but
            // only while the Dictionary screen is alive.
            case 0: {
                Dictionary dictionary = (Dictionary) target;
                if (!dictionary.destroyed) {
                    dictionary.wordImage.setVisibility(View.VISIBLE);
                    dictionary.videoView.setVisibility(View.GONE);
                    dictionary.playVideoText.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 1: {
                // For kind 1 the target is the listener, and the Dictionary is reached through its
                // field, so the destroyed check is the Dictionary's own flag.
                Dictionary dictionaryHost = ((BookActionListener) target).dictionary;
                if (!dictionaryHost.destroyed) {
                    DrawableContainer speakingAnimation = dictionaryHost.loadingAnimation;
                    if (speakingAnimation != null) {
                        // Selecting frame 0 before stopping leaves the icon on its first frame
                        // instead of frozen on the frame it had reached.
                        speakingAnimation.selectDrawable(0);
                        dictionaryHost.loadingAnimation.stop();
                    }
                }
                return;
            }
            case 2: {
                AbdcMain main = (AbdcMain) target;
                if (!main.destroyed) {
                    // The image level changes only when a real player reported completion and the
                    // root view exists. The recordWord callback below runs whenever the screen is
                    // alive, even if mp is null.
                    if (mp != null) {
                        View rootView = main.rootView;
                        if (rootView != null) {
                            // sessionCount is passed to findViewById, so it must hold a view id;
                            // anything that is not an ImageView is ignored.
                            View view = rootView.findViewById(main.sessionCount);
                            if (view instanceof ImageView) {
                                ((ImageView) view).setImageLevel(1);
                            }
                        }
                    }
                    CallbackHolder callback = main.recordWord;
                    if (callback != null) {
                        callback.playAudio();
                    }
                }
                return;
            }
            case 3: {
                SpellDialog playback = (SpellDialog) target;
                // index is used as a view id inside dialogView, and the result is cast before the
                // null check, so that id must never name a view of another class.
                ImageView view = (ImageView) playback.dialogView.findViewById(playback.index);
                if (view != null) {
                    if (view.isEnabled()) {
                        // The tag holds the path of the recorded audio file
                        String audioPath = (String) view.getTag();
                        // A tag shorter than three characters counts as no recording. Level 1 is
                        // set only for an existing regular file of at least one byte, so a
                        // zero-length file from an aborted recording leaves the icon as it was.
                        if (audioPath != null && audioPath.length() >= 3) {
                            File audioFile = new File(audioPath);
                            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                                view.setImageLevel(1);
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                com.cysaren.xxword.columns.diandu.ReadingDialog recordDialog = (com.cysaren.xxword.columns.diandu.ReadingDialog) target;
                Dialog dialog = recordDialog.dialog;
                // The reset runs only when the dialog still has a window and wordIndex is 3. Any
                // other value means this completion is not the one that ends that state, and it is
                // ignored.
                if (dialog != null && dialog.getWindow() != null && recordDialog.wordIndex == 3) {
                    // Resetting tipPlayer returns it to the idle state; it must be prepared again
                    // before the next playback.
                    recordDialog.tipPlayer.reset();
                    recordDialog.wordIndex = 0;
                    recordDialog.recordButton.setImageResource(R.drawable.ic_record);
                    recordDialog.playButton.setImageResource(R.drawable.ic_icon_audio1);
                    recordDialog.playRecordButton.setImageResource(R.drawable.ic_playrecord);
                    recordDialog.stopButton.setImageResource(R.drawable.ic_stop_u);
                    // Locale.CHINESE fixes the digit formatting; with countdownSeconds 15 the
                    // single %d becomes "15" in the countdown hint.
                    String hint = String.format(Locale.CHINESE,
                            "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f",
                            Integer.valueOf(recordDialog.countdownSeconds));
                    recordDialog.recordText.setText(hint);
                }
                return;
            }
            case 5: {
                Diandu2Main main = (Diandu2Main) target;
                if (!main.destroyed && main.mediaPlayer != null) {
                    main.setSpeakingAnimation(false);
                }
                return;
            }
            case 6: {
                // This is the same reset as kind 4, for the diandu2 PointReadDialog.
                com.cysaren.xxword.columns.diandu2.PointReadDialog recordDialog = (com.cysaren.xxword.columns.diandu2.PointReadDialog) target;
                Dialog dialog = recordDialog.dialog;
                // state here plays the role of wordIndex in kind 4; the value 3 gates the reset
                // the same way.
                if (dialog != null && dialog.getWindow() != null
                        && recordDialog.state == 3) {
                    recordDialog.recordPlayer.reset();
                    recordDialog.state = 0;
                    recordDialog.recordButton.setImageResource(R.drawable.ic_record);
                    recordDialog.playButton.setImageResource(R.drawable.ic_icon_audio1);
                    recordDialog.playRecordButton.setImageResource(R.drawable.ic_playrecord);
                    recordDialog.stopButton.setImageResource(R.drawable.ic_stop_u);
                    String hint = String.format(Locale.CHINESE,
                            "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f",
                            Integer.valueOf(recordDialog.countdownSeconds));
                    recordDialog.recordText.setText(hint);
                }
                return;
            }
            case 7: {
                // Restores the static play icon on the exercise's audio button once its audio
                // ends.
                exerType11 type = (exerType11) target;
                if (!type.destroyed) {
                    ImageView view = type.audioButton;
                    if (view != null) {
                        view.setImageResource(R.drawable.ic_playdd);
                    }
                }
                return;
            }
            case 8: {
                exerType2 type = (exerType2) target;
                if (!type.destroyed) {
                    ImageView view = type.audioIcon;
                    if (view != null) {
                        // The icon update is delegated to WordReadDialog.updateAudioIcon, the same
                        // helper used by kinds 9, 10 and 20 to 22 and the default branch.
                        WordReadDialog.updateAudioIcon(view);
                    }
                }
                return;
            }
            case 9: {
                exerType7 type = (exerType7) target;
                if (!type.destroyed) {
                    ImageView view = type.audioIcon;
                    if (view != null) {
                        WordReadDialog.updateAudioIcon(view);
                    }
                }
                return;
            }
            case 10: {
                exerType8 type = (exerType8) target;
                // Both the host activity's finishing state and the exercise's own destroyed flag
                // are checked, because either can outlive the player's callback.
                if (!type.activity.isFinishing() && !type.destroyed) {
                    MediaPlayer recordPlayer = type.mediaPlayer;
                    if (recordPlayer != null) {
                        // Resetting before updating state lets the same player be prepared again
                        // for the next recording or playback.
                        recordPlayer.reset();
                        type.playState = 0;
                        type.recordIcon.setImageResource(R.drawable.ic_record);
                        // currentIndex holds the id of the view that started playback. ivAudio0
                        // restores the prompt audio icon; any of the three play-record views
                        // restores the playback icon. Any other id updates neither.
                        int viewId = type.currentIndex;
                        if (viewId == R.id.ivAudio0) {
                            WordReadDialog.updateAudioIcon(type.audioIcon);
                        } else if (viewId == R.id.ivPlayrecord || viewId == R.id.rlPlayRecord || viewId == R.id.tvPlayrecordText) {
                            WordReadDialog.updateAudioIcon(type.playRecordIcon);
                        }
                        // recordEnabled is set on every completion that reaches here; the hint
                        // and icons come back only once the score has arrived too (isAnswered).
                        type.recordEnabled = true;
                        if (type.isAnswered) {
                            // Once scored, three or more recordings switch the hint
                            // to the used-up message. Fewer show the countdown hint with
                            // maxRecordSeconds.
                            if (type.recordUsedCount >= 3) {
                                type.recordText.setText("\u60a8\u7684\u5f55\u97f3\u673a\u4f1a\u5df2\u7528\u5b8c\u3002");
                            } else {
                                String hint = String.format(Locale.CHINESE,
                                        "\u70b9\u51fb\u5f55\u97f3\uff0c%d\u79d2\u540e\u81ea\u52a8\u7ed3\u675f",
                                        Integer.valueOf(type.countdownSeconds));
                                type.recordText.setText(hint);
                            }
                            // The record and playback icons are restored here again, after the
                            // hint, because this path also ends the answered state.
                            type.recordIcon.setImageResource(R.drawable.ic_record);
                            WordReadDialog.updateAudioIcon(type.playRecordIcon);
                        }
                    }
                }
                return;
            }
            case 11: {
                // Same file-check logic as kind 3, but the button is a field of the fragment
                // instead of a lookup by id.
                com.cysaren.xxword.columns.ganhuo.AudioFragment recordDialog = (com.cysaren.xxword.columns.ganhuo.AudioFragment) target;
                ImageView view = recordDialog.audioButton;
                if (view != null) {
                    if (view != null && view.isEnabled()) {
                        // The tag holds the path of the recorded audio file
                        String audioPath = (String) view.getTag();
                        if (audioPath != null && audioPath.length() >= 3) {
                            File audioFile = new File(audioPath);
                            if (audioFile.exists() && audioFile.isFile() && audioFile.length() > 0L) {
                                view.setImageLevel(1);
                            }
                        }
                    }
                }
                return;
            }
            case 12: {
                // The target is the button itself. Its tag is reset to Integer 0 together with the
                // idle icon, so code reading the tag sees the stopped state.
                ImageView view = (ImageView) target;
                view.setTag(Integer.valueOf(0));
                view.setImageResource(R.drawable.ic_playdd);
                return;
            }
            // Without a player the branch does nothing; videoHeight is then used as a view id
            // inside layoutView.
            case 13:
                if (mp != null) {
                    WordDialog textbookPlayer = (WordDialog) target;
                    View view = textbookPlayer.layoutView.findViewById(textbookPlayer.videoHeight);
                    if (view instanceof ImageView) {
                        WordDialog.updateAudioState((ImageView) view);
                    }
                }
                return;
            case 14: {
                // Same swap as kind 0, done through the holder's fields, which are cast to their
                // view types here. No destroyed flag is checked.
                LoginDialogView holder = (LoginDialogView) target;
                ((ImageView) holder.overlay).setVisibility(View.VISIBLE);
                ((CustomVideoView) holder.state).setVisibility(View.GONE);
                ((TextView) holder.host).setVisibility(View.VISIBLE);
                return;
            }
            case 15: {
                DtTextOnline online = (DtTextOnline) target;
                if (!online.destroyed) {
                    // Clearing passed on the current item and refreshing the whole adapter redraws
                    // that row as not playing; with no current item nothing is redrawn.
                    app.model.ScoreRecord playingText = online.currentItem;
                    if (playingText != null) {
                        playingText.passed = false;
                        online.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 16: {
                DtTextPaper paper = (DtTextPaper) target;
                if (!paper.destroyed) {
                    app.model.ScoreRecord playingText = paper.currentItem;
                    if (playingText != null) {
                        playingText.passed = false;
                        paper.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 17: {
                DtWordOnline online = (DtWordOnline) target;
                if (!online.destroyed) {
                    // The word lists use locked where the text lists use passed; clearing it and
                    // notifying the adapter ends the playing look of the row.
                    app.model.LessonRecord playingWord = online.currentWord;
                    if (playingWord != null) {
                        playingWord.locked = false;
                        online.wordAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 18: {
                DtWordPaper paper = (DtWordPaper) target;
                if (!paper.destroyed) {
                    app.model.LessonRecord playingWord = paper.currentWord;
                    if (playingWord != null) {
                        playingWord.locked = false;
                        paper.wordAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 19: {
                // Unlike kind 23, this branch does not check isFinishing before resetting the
                // controls and closing the activity.
                FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
                activity.mPlayBtn.setImageResource(R.drawable.video_btn_down);
                // The time label and seek bar go back to zero before finish, so the controls show
                // the start state while the activity closes.
                activity.mPlayTimeTxt.setText("00:00");
                activity.mSeekBar.setProgress(0);
                activity.finish();
                return;
            }
            case 20: {
                WordExercise2 exercise = (WordExercise2) target;
                if (!exercise.destroyed) {
                    ImageView view = exercise.audioButton;
                    if (view != null) {
                        WordReadDialog.updateAudioIcon(view);
                    }
                }
                return;
            }
            case 21: {
                WordList list = (WordList) target;
                if (!list.destroyed) {
                    ImageView view = list.imageView;
                    if (view != null) {
                        WordReadDialog.updateAudioIcon(view);
                    }
                }
                return;
            }
            case 22: {
                WordWrite write = (WordWrite) target;
                if (!write.destroyed) {
                    View rootView = write.rootView;
                    if (rootView != null) {
                        // pageIndex is used as a view id inside the root view, and the view found
                        // there is cast to ImageView.
                        ImageView view = (ImageView) rootView.findViewById(write.pageIndex);
                        if (view != null) {
                            WordReadDialog.updateAudioIcon(view);
                        }
                    }
                }
                return;
            }
            case 23: {
                FilmPlayPortrait portrait = (FilmPlayPortrait) target;
                // The controls are reset and the activity finished only once; a completion during
                // finishing is ignored.
                if (!portrait.isFinishing()) {
                    portrait.playButton.setImageResource(R.drawable.video_btn_down);
                    portrait.playTimeView.setText("00:00");
                    portrait.seekBar.setProgress(0);
                    portrait.finish();
                }
                return;
            }
            case 24: {
                LetterInduction induction = (LetterInduction) target;
                // mediaController.show() makes the playback controls visible again after the video
                // ends.
                if (!induction.destroyed) {
                    // The media controls appear again only after the video finishes, and only while
                    // the screen is alive.
                    induction.mediaController.show();
                }
                return;
            }
            // Every kind not listed above, negatives included, lands here and treats the target as
            // a WordBook, with no destroyed check before the icon update.
            default: {
                ImageView view = ((WordBook) target).imageView;
                if (view != null) {
                    WordReadDialog.updateAudioIcon(view);
                }
                return;
            }
        }
    }
}
