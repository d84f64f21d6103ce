/*
 * Handles every playback-screen button with one click listener whose type, fixed at construction,
 * picks the behaviour. Types 0 and 3 switch tabs, 1 and 2 step back and forward, 4 plays a line's
 * recording, 5 toggles follow-reading, 6 stops or starts recording, and any other type is the
 * play/pause button. All state is shared on videoMain: playState, currentLine, lineCount,
 * scoreMode and the play button's integer tag. Several cases write that tag (0 playing, 1 paused),
 * so the next play/pause press takes the matching branch. playState 3 marks a recording being
 * played back, and 1 marks a recording in progress.
 */
package com.cysaren.xxword.columns.video;

import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.File;
import java.io.IOException;

public final class VideoControlClickListener implements View.OnClickListener {
    /**
     * Values 0 to 6 have their own case in onClick; any other value behaves as the play/pause
     * button.
     */
    public final int type;
    public final videoMain main;

    public VideoControlClickListener(videoMain videoMain, int type) {
        this.type = type;
        this.main = videoMain;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                {
                    // Show the line list tab
                    videoMain main = this.main;
                    main.lyricTab.setTextColor(main.getResources().getColor(R.color.colorWhite));
                    main.lyricTab.setBackgroundColor(main.getResources().getColor(R.color.colorPrimaryDark));
                    // Only one of the line list and the introduction is shown.
                    main.trackList.setVisibility(View.VISIBLE);
                    main.introTab.setTextColor(main.getResources().getColor(R.color.colorLightBlack));
                    main.introTab.setBackgroundColor(main.getResources().getColor(R.color.colorWhite));
                    main.introText.setVisibility(View.GONE);
                    return;
                }
            case 1:
                {
                    // Step back: seek by a twentieth of the video, or go to the previous line
                    videoMain main = this.main;
                    // With no lines, the steps are time based: for a duration of 60000, each press
                    // moves 3000 back from the current position. The play button gets the pause
                    // icon and tag 0, so its next press pauses.
                    if (main.lineCount <= 0) {
                        int curPosi = main.videoView.getCurrentPosition();
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(0);
                        CustomVideoView videoView = main.videoView;
                        videoView.seekTo(curPosi - videoView.duration / 20);
                    } else {
                        int currentLine = main.currentLine;
                        // At the first line (index 0) the check fails and the press does nothing;
                        // otherwise playLine is handed the index one below currentLine.
                        if (currentLine - 1 >= 0) {
                            currentLine--;
                            videoMain.playLine(main, currentLine);
                        }
                    }
                    return;
                }
            case 2:
                {
                    // Step forward: seek by a twentieth of the video, or go to the next line
                    videoMain main = this.main;
                    if (main.lineCount <= 0) {
                        int curPosi = main.videoView.getCurrentPosition();
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(0);
                        CustomVideoView videoView = main.videoView;
                        videoView.seekTo(videoView.duration / 20 + curPosi);
                    } else if (main.currentLine + 1 < main.trackList.getCount()) {
                        videoMain.playLine(main, main.currentLine + 1);
                    }
                    return;
                }
            case 3:
                {
                    // Show the introduction tab
                    videoMain main = this.main;
                    main.introTab.setTextColor(main.getResources().getColor(R.color.colorWhite));
                    main.introTab.setBackgroundColor(main.getResources().getColor(R.color.colorPrimaryDark));
                    main.introText.setVisibility(View.VISIBLE);
                    main.lyricTab.setTextColor(main.getResources().getColor(R.color.colorLightBlack));
                    main.lyricTab.setBackgroundColor(main.getResources().getColor(R.color.colorWhite));
                    main.trackList.setVisibility(View.GONE);
                    return;
                }
            case 4:
                {
                    // Play or stop the recording of the current line
                    videoMain main = this.main;
                    int playState = main.playState;
                    // The button does nothing in states 1 and 2 or before mediaPlayer exists;
                    // state 1 is the one case 6 treats as a running recording.
                    if (playState != 1 && playState != 2 && main.mediaPlayer != null) {
                        int lineCount = main.lineCount;
                        if (lineCount > 0) {
                            if (playState == 0) {
                                int currentLine = main.currentLine;
                                // The index check keeps lineList.get in range, and a line whose
                                // recording file does not exist leaves everything unchanged.
                                if (currentLine >= 0 && currentLine < lineCount) {
                                    LocationItem locationItem = (LocationItem) main.lineList.get(currentLine);
                                    if (new File(locationItem.description).exists()) {
                                        // Before the recording plays, the video is paused and the
                                        // play button is given tag 1, the paused state that
                                        // play/pause resumes from; stopPlayback runs before
                                        // mediaPlayer.reset.
                                        main.playButton.setImageResource(R.drawable.ic_bottom_play);
                                        main.playButton.setTag(1);
                                        main.videoView.pause();
                                        main.stopPlayback();
                                        // playState becomes 3 before prepare, so a second press
                                        // reaches the stop branch; if setDataSource or prepare
                                        // throws IOException, the player is reset and the state
                                        // falls back to 0.
                                        main.playState = 3;
                                        main.mediaPlayer.reset();
                                        try {
                                            main.mediaPlayer.setDataSource(locationItem.description);
                                            main.mediaPlayer.prepare();
                                            main.mediaPlayer.start();
                                            main.playRecordText.setText("点击停止");
                                            main.playRecordIcon.setImageLevel(0);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            main.mediaPlayer.reset();
                                            main.playState = 0;
                                        }
                                    }
                                }
                            } else if (playState == 3) {
                                // This branch only stops playback and restores the label and icon;
                                // it does not write playState itself.
                                main.stopPlayback();
                                main.playRecordText.setText("播放录音");
                                main.playRecordIcon.setImageLevel(1);
                            }
                        }
                    }
                    return;
                }
            case 5:
                {
                    // Toggle follow-reading mode
                    videoMain main = this.main;
                    if (main.lineCount > 0) {
                        // The pressed view's Boolean tag, kept in step by the setTag at the end of
                        // this case, is read back as the current mode before it is flipped.
                        main.scoreMode = (Boolean) v.getTag();
                        boolean wasFollowing = main.scoreMode;
                        main.scoreMode = !wasFollowing;
                        if (!wasFollowing) {
                            // Turning the mode on clears the earlier recording path and turns
                            // continuous reading off, so playback stops after each line.
                            main.pendingPath = "";
                            main.stopPlayback();
                            main.pronunLayout.setVisibility(View.VISIBLE);
                            main.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                    main.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null,
                                    null);
                            main.pronunButton.setText("关闭");
                            main.readTextContinue = false;
                            int currentLine = main.currentLine;
                            if (currentLine >= 0 && currentLine < main.lineCount) {
                                // When the mode is turned on, the current line's details are shown
                                // at once, but only if currentLine is a valid index.
                                main.showItemInfo((LocationItem) main.lineList.get(currentLine));
                            }
                        } else {
                            // Both branches clear pendingPath and stop playback first; only the
                            // off branch also calls resetShields.
                            main.pendingPath = "";
                            main.stopPlayback();
                            main.resetShields();
                            main.pronunLayout.setVisibility(View.GONE);
                            main.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                    main.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
                            main.pronunButton.setText("跟读");
                        }
                        // Writing the new mode back into the tag keeps the next press's read at
                        // the top of this case consistent.
                        main.pronunButton.setTag(Boolean.valueOf(main.scoreMode));
                    }
                    return;
                }
            case 6:
                {
                    // Stop a running recording, or request the microphone to start one
                    videoMain main = this.main;
                    int playState = main.playState;
                    // The countdown timer is cancelled before the recorder is stopped, and both
                    // fields are nulled so a later press finds nothing to stop. An
                    // IllegalStateException from stop is printed and the recorder is still
                    // dropped; playState is not changed here.
                    if (playState == 1) {
                        CountDownTimer timer = main.recordTimer;
                        if (timer != null) {
                            timer.cancel();
                            main.recordTimer = null;
                        }
                        AudioRecorder recorder = main.recorder;
                        if (recorder != null) {
                            try {
                                recorder.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            main.recorder = null;
                        }
                    } else if (playState == 0 && main.scoreDelayMs >= 100) {
                        main.activity.requestPermissions(9, new MultiCallback(15, this),
                                "android.permission.RECORD_AUDIO");
                    }
                    return;
                }
            default:
                {
                    // Play / pause button; the tag holds -1 (finished), 0 (playing) or 1 (paused)
                    int tag = (Integer) v.getTag();
                    // The same boxed 0 is the tag written for both transitions into the playing
                    // state.
                    Integer playingTag = 0;
                    videoMain main = this.main;
                    if (tag == -1) {
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(playingTag);
                        if (main.lineCount <= 0) {
                            main.videoView.seekTo(0);
                        } else {
                            videoMain.playLine(main, 0);
                        }
                    } else if (tag == 0) {
                        main.playButton.setImageResource(R.drawable.ic_bottom_play);
                        main.playButton.setTag(1);
                        main.videoView.pause();
                    } else if (tag == 1) {
                        // Resuming clears autoAdvance; the pause branch above does not set it.
                        main.autoAdvance = false;
                        main.playButton.setImageResource(R.drawable.ic_pause);
                        main.playButton.setTag(playingTag);
                        main.videoView.start();
                    }
                    return;
                }
        }
    }
}
