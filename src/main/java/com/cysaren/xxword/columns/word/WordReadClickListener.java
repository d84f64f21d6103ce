/*
 * Click handler for the word reading screen, where caseIndex picks the role. 0 returns to the main
 * screen, 1 sends a word request, 2 handles the previous and next buttons, 3 plays an audio clip,
 * 4 asks for the microphone permission, and any other value opens the settings dialog. playStage
 * gates audio work: playback and recording start only when it is 0, playback sets it to 3 and
 * recording sets it to 1. counter remembers which view started the current playback, so its image
 * can be restored.
 */
package com.cysaren.xxword.columns.word;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.BaseFragment;
import com.cysaren.xxword.utilitis.NetworkTask;

import java.io.IOException;
import java.util.Locale;

public final class WordReadClickListener implements View.OnClickListener {

    private final int caseIndex;
    public final WordRead read;

    public WordReadClickListener(WordRead read, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.read = read;
    }

    @Override
    public final void onClick(final View view) {
        WordRead apply = read;
        switch (caseIndex) {
            case 0:
                apply.activity.playClickSound();
                apply.activity.navController.navigate(R.id.id_wordmain);
                break;
            case 1:
                // This is the same request as on the exercise screen, and nothing is sent when
                // pageIndex is zero or less.
                if (apply.currentWord.pageIndex > 0) {
                    apply.requestTag = new NetworkTask(apply.activity)
                            .addWord("72", "0",
                                    String.valueOf(apply.currentWord.pageIndex),
                                    String.valueOf(apply.unitInfo._id),
                                    String.valueOf(MainApp.cachedSettings.bookId));
                    return;
                } else return;
            case 2:
                if (view == apply.preButton) {
                    apply.activity.playClickSound();
                    BookInfo.UnitInfo unitInfo = apply.unitInfo;
                    if (unitInfo.StudyingIndex > 0) {
                        unitInfo.StudyingIndex -= 1;
                    }
                    // With studyMode 1 the previous word opens on the reading screen again; other
                    // modes go back to the main screen.
                    if (MainApp.settings.studyMode == 1) {
                        apply.activity.navController.navigate(R.id.id_wordread);
                    } else {
                        apply.activity.navController.navigate(R.id.id_wordmain);
                    }
                } else if (view == apply.nextButton) {
                    apply.activity.playClickSound();
                    String text = apply.nextButton.getText().toString();
                    BookInfo.UnitInfo unitInfo = apply.unitInfo;
                    // The label decides the step: "结束" finishes, "继续" opens the writing screen and
                    // "下一个" reads the next word. Any other label does nothing.
                    switch (text) {
                        case "结束":
                            // A unit whose _id is -100 goes to the word book screen instead of the
                            // finish screen.
                            if (unitInfo._id == -100) {
                                apply.activity.navController.navigate(R.id.id_wordbook);
                            } else {
                                apply.activity.navController.navigate(R.id.id_wordfinish);
                            }
                            break;
                        case "继续":
                            apply.activity.navController.navigate(R.id.id_wordwrite);
                            break;
                        case "下一个":
                            unitInfo.StudyingIndex++;
                            apply.activity.navController.navigate(R.id.id_wordread);
                            break;
                    }
                }
                break;
            case 3:
                if (apply.playStage != 0) {
                    break;
                }
                // The clip's path is the tapped view's tag; a null tag or a missing player leaves
                // playStage at 0.
                String url = (String) view.getTag();
                if (url != null && apply.mediaPlayer != null) {
                    // playStage is set to 3 before preparing, so further play or record taps are
                    // ignored while this clip is handled.
                    apply.playStage = 3;
                    if (apply.mediaPlayer.isPlaying()) {
                        apply.mediaPlayer.stop();
                    }
                    try {
                        apply.mediaPlayer.reset();
                        apply.mediaPlayer.setDataSource(url);
                        apply.mediaPlayer.prepare();
                    } catch (IOException e) {
                        apply.recordImage.setImageResource(R.drawable.ic_record);
                        // counter still holds the view of the earlier playback here, because it is
                        // updated only after a successful prepare, so that view's image is the one
                        // restored.
                        int viewId = apply.counter;
                        if (viewId == R.id.ivAudio0) {
                            apply.LightImageView(apply.audio0Image);
                        } else if (viewId == R.id.ivAudio1) {
                            apply.LightImageView(apply.audio1Image);
                        } else if (viewId == R.id.ivPlayrecord || viewId == R.id.rlPlayRecord || viewId == R.id.tvPlayrecordText) {
                            apply.LightImageView(apply.playRecordImage);
                        }
                        // On failure the state is reset so play and record can be tried again:
                        // pendingFlag is set, playStage goes back to 0, and the prompt shows
                        // textLength as the seconds before recording stops.
                        apply.pendingFlag = true;
                        apply.playStage = 0;
                        apply.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", apply.textLength));
                        break;
                    }
                    if (!apply.mediaPlayer.isPlaying()) {
                        // Remember which view started playback and stop the other animations
                        apply.counter = view.getId();
                        if (apply.counter == R.id.ivAudio0) {
                            apply.audio0Image.setImageLevel(0);
                            apply.LightImageView(apply.audio1Image);
                            apply.LightImageView(apply.playRecordImage);
                        } else if (apply.counter == R.id.ivAudio1) {
                            apply.audio1Image.setImageLevel(0);
                            apply.LightImageView(apply.audio0Image);
                            apply.LightImageView(apply.playRecordImage);
                        } else if (apply.counter == R.id.ivPlayrecord || apply.counter == R.id.rlPlayRecord
                                || apply.counter == R.id.tvPlayrecordText) {
                            apply.playRecordImage.setImageLevel(0);
                            apply.LightImageView(apply.audio1Image);
                            apply.LightImageView(apply.audio0Image);
                        }
                        apply.mediaPlayer.start();
                    }
                }
                break;
            case 4:
                if (apply.playStage != 0) {
                    break;
                }
                // playStage is set to 1 before the request, so play and record taps are ignored
                // until something sets it back to 0.
                apply.playStage = 1;
                // The permission result is delivered through a MultiCallback built with 19 and
                // this listener.
                apply.activity.requestPermissions(9, new MultiCallback(19, this), "android.permission.RECORD_AUDIO");
                break;
            default:
                // The settings dialog opens only once wordList has been set.
                if (apply.wordList == null) {
                    break;
                }
                apply.activity.playClickSound();
                new WordSettingsDialog(apply.activity).show();
        }
    }
}
