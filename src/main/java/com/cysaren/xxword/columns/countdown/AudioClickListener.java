/*
 * Handles taps on the reading dialog's audio controls: mode 0 plays the file named by the tapped
 * view's tag through the dialog's shared MediaPlayer, and any other mode starts recording by
 * asking for the microphone permission. Both modes act only while the dialog's recordState is 0.
 * Mode 0 sets it to 3 for playback, and the dialog's completion listener later returns it to 0 and
 * restores the icons.
 */
package com.cysaren.xxword.columns.countdown;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import app.dispatch.SwitchDelegate;
import app.util.MiscHelper;

import java.io.IOException;
import java.util.Locale;

/**
 * 播放音频或开始录音的点击监听
 */
public final class AudioClickListener implements View.OnClickListener {
    public final WordReadDialog owner;
    public final int mode;

    public AudioClickListener(WordReadDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                WordReadDialog readDialog = owner;
                int recordState = readDialog.recordState;
                ImageView playRecordButton = readDialog.playRecordButton,
                        sentenceAudioButton = readDialog.sentenceAudioButton,
                        wordAudioButton = readDialog.wordAudioButton;
                // Any nonzero state makes the tap a no-op, including 3 while a tap-started
                // playback runs and 1 during recording setup.
                if (recordState != 0) return;
                String filename = (String) v.getTag();

                // 播放音频
                if (filename == null || !MiscHelper.fileExists(filename))
                    return;

                // Nothing happens when the dialog has no player. The state is set to 3 before
                // preparing so that the completion listener treats this playback as tap-started.
                if (readDialog.player != null) {
                    readDialog.recordState = 3;
                    if (readDialog.player.isPlaying())
                        readDialog.player.stop();
                    try {
                        readDialog.player.reset();
                        readDialog.player.setDataSource(filename);
                        readDialog.player.prepare();
                    } catch (IOException e2) {
                        // On a failed prepare, the icon restored is the one from the previous tap,
                        // because lastClickedId is updated only after a successful prepare. The
                        // state then goes back to idle and the record hint is shown again.
                        readDialog.recordButton.setImageResource(R.drawable.ic_record);
                        int lastClickId = readDialog.lastClickedId;
                        if (lastClickId == R.id.ivAudio0) {
                            WordReadDialog.updateAudioIcon(wordAudioButton);
                        } else if (lastClickId == R.id.ivAudio1) {
                            WordReadDialog.updateAudioIcon(sentenceAudioButton);
                        } else if (lastClickId == R.id.ivPlayrecord ||
                                lastClickId == R.id.rlPlayRecord ||
                                lastClickId == R.id.tvPlayrecordText) {
                            WordReadDialog.updateAudioIcon(playRecordButton);
                        }
                        readDialog.recordState = 0;
                        readDialog.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", readDialog.maxSeconds));
                        return;
                    } // 其它异常可以不抓取，运行时抛出

                    if (readDialog.player.isPlaying()) return;
                    int id = v.getId();
                    // The tapped button drops to level 0 to mark it as playing. The other two go
                    // back to level 1 where their file still exists, and lastClickedId lets the
                    // completion listener restore the right one.
                    readDialog.lastClickedId = id;
                    if (id == R.id.ivAudio0) {
                        wordAudioButton.setImageLevel(0);
                        WordReadDialog.updateAudioIcon(sentenceAudioButton);
                        WordReadDialog.updateAudioIcon(playRecordButton);
                    } else if (id == R.id.ivAudio1) {
                        sentenceAudioButton.setImageLevel(0);
                        WordReadDialog.updateAudioIcon(wordAudioButton);
                        WordReadDialog.updateAudioIcon(playRecordButton);
                    } else if (id == R.id.ivPlayrecord ||
                            id == R.id.rlPlayRecord ||
                            id == R.id.tvPlayrecordText) {
                        playRecordButton.setImageLevel(0);
                        WordReadDialog.updateAudioIcon(sentenceAudioButton);
                        WordReadDialog.updateAudioIcon(wordAudioButton);
                    }

                    readDialog.player.start();
                }
                break;
            }
            default: {
                WordReadDialog readDialog = owner;
                if (readDialog.recordState != 0) return;
                // State 1 is set before the permission request, so further taps in either mode are
                // ignored while it is pending. The request uses code 9 and passes this listener
                // wrapped in a SwitchDelegate with code 13.
                readDialog.recordState = 1; // 进入录音设置阶段
                // 首先要检查权限问题，然后才进入录音设置
                readDialog.activity.requestPermissions(9,
                        new SwitchDelegate(13, this),
                        Manifest.permission.RECORD_AUDIO);
                break;
            }
        }
    }
}
