/*
 * Handles every click on the pattern follow-along screen through one listener class, picking the
 * behaviour by the action code fixed at construction. Codes 0 and 1 step backward or forward, 2
 * navigates, 3 plays or stops the user's recording, 4 toggles record mode, 5 cancels or starts
 * recording, and any other code drives video play and pause. All state read and changed lives on
 * the shared patternFollow instance, so each branch depends on its fields, such as itemCount,
 * currentIndex and recordingState, being kept up to date. The play button's tag holds the playback
 * state that the default branch reads back.
 */
package com.cysaren.xxword.columns.pattern;

import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import java.io.File;
import java.io.IOException;

public final class PatternFollowClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; codes 0 to 5 have their own behaviour and any other value
     * falls to the tag-driven play and pause branch.
     */
    public final int action;
    public final patternFollow follow;

    public PatternFollowClickListener(patternFollow follow, int action) {
        this.action = action;
        this.follow = follow;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                patternFollow pf = this.follow;
                // With no items there is nothing to step between, so the button rewinds the video
                // itself by a twentieth of its length instead; a 60000 ms video jumps back 3000
                // ms.
                if (pf.itemCount <= 0) {
                    int currentPosition = this.follow.videoView.getCurrentPosition();
                    this.follow.playButton.setImageResource(R.drawable.ic_pause);
                    // Tag 0 marks the video as playing, which is the state the default branch
                    // checks to decide that the next tap pauses.
                    this.follow.playButton.setTag(0);
                    this.follow.videoView.seekTo(currentPosition - this.follow.videoView.duration / 20);
                } else if ((this.follow.currentIndex - 1) >= 0) {
                    patternFollow.playItem(this.follow, this.follow.currentIndex - 1);
                }
                break;
            case 1:
                patternFollow pf2 = this.follow;
                if (pf2.itemCount <= 0) {
                    int currentPosition2 = this.follow.videoView.getCurrentPosition();
                    this.follow.playButton.setImageResource(R.drawable.ic_pause);
                    this.follow.playButton.setTag(0);
                    this.follow.videoView.seekTo(currentPosition2 + this.follow.videoView.duration / 20);
                } else if ((this.follow.currentIndex + 1) < this.follow.listView.getCount()) {
                    patternFollow.playItem(this.follow, this.follow.currentIndex + 1);
                }
                break;
            case 2:
                if (view.getId() == R.id.btPre) {
                    this.follow.activity.playClickSound();
                    this.follow.activity.navController.navigate(R.id.id_patternmain);
                }
                if (view.getId() == R.id.btNxt) {
                    this.follow.activity.playClickSound();
                    // On the last pattern, where size 5 gives index 4, the user goes back to the
                    // pattern list; otherwise the study index moves on and the main pattern page
                    // opens for the next one.
                    if (this.follow.unitInfo.StudyingIndex == (this.follow.unitInfo.m_patternlist.size() - 1))
                        this.follow.activity.navController.navigate(R.id.id_patternlist);
                    else {
                        patternFollow pf3 = this.follow;
                        pf3.unitInfo.StudyingIndex++;
                        this.follow.activity.navController.navigate(R.id.id_patternmain);
                    }
                }
                break;
            case 3:
                // States 1 and 2 are skipped, so this only acts when the state is 0, which starts
                // playback, or 3, which stops it, and only once a player and items exist.
                if (this.follow.recordingState != 1 &&
                        this.follow.recordingState != 2 &&
                        this.follow.mediaPlayer != null &&
                        this.follow.itemCount > 0) {
                    int y = this.follow.recordingState;
                    if (y != 0) {
                        if (y == 3) {
                            this.follow.stopRecording();
                            this.follow.playRecordText.setText("播放录音");
                            this.follow.playRecordIcon.setImageLevel(1);
                        }
                    } else if (this.follow.currentIndex >= 0 && this.follow.currentIndex < this.follow.itemCount) {
                        PatternItemInfo item = this.follow.items.get(this.follow.currentIndex);
                        // The item's translation field is used as the path of the recording file,
                        // so nothing plays until that file has been written.
                        if (new File(item.translation).exists()) {
                            this.follow.playButton.setImageResource(R.drawable.ic_bottom_play);
                            this.follow.playButton.setTag(1);
                            this.follow.videoView.pause();
                            // The video is paused and any recording is stopped before the state
                            // becomes 3, so only the recording is heard.
                            this.follow.stopRecording();
                            this.follow.recordingState = 3;
                            // reset returns the player to its idle state, which MediaPlayer
                            // requires before setDataSource can accept a new file.
                            this.follow.mediaPlayer.reset();
                            try {
                                this.follow.mediaPlayer.setDataSource(item.translation);
                                this.follow.mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                                this.follow.recordingState = 0;
                                // On a failed load the state goes back to 0 and this break leaves
                                // the whole switch, so the player is never started.
                                break;
                            }
                            this.follow.mediaPlayer.start();
                            this.follow.playRecordText.setText("点击停止");
                            this.follow.playRecordIcon.setImageLevel(0);
                        }
                    }
                }
                break;
            case 4:
                if (this.follow.itemCount > 0) {
                    // The tag holds the current mode as a Boolean, so a view whose tag is not a
                    // Boolean would throw here; the mode is inverted on the next line and stored
                    // back into the tag at the end.
                    this.follow.recordMode = (Boolean) view.getTag();
                    this.follow.recordMode = this.follow.recordMode == false;

                    // Entering record mode scrolls the list to the top, clears the current audio
                    // path, stops continuous reading and shows the result of the current item if
                    // the index is valid.
                    if (this.follow.recordMode) {
                        this.follow.listView.setSelection(0);
                        this.follow.currentAudioPath = "";
                        this.follow.stopRecording();
                        this.follow.pronunLayout.setVisibility(View.VISIBLE);
                        this.follow.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                this.follow.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null, null);
                        this.follow.pronunButton.setText("关闭");
                        this.follow.readTextContinue = false;
                        if (this.follow.currentIndex >= 0 && this.follow.currentIndex < this.follow.itemCount)
                            this.follow.showItemResult(this.follow.items.get(this.follow.currentIndex));
                    } else {
                        this.follow.currentAudioPath = "";
                        this.follow.stopRecording();
                        // Leaving record mode reloads the stored preferences before the recording
                        // panel is hidden.
                        this.follow.loadPreferences();
                        this.follow.pronunLayout.setVisibility(View.GONE);
                        this.follow.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                this.follow.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
                        this.follow.pronunButton.setText("跟读");
                    }
                    this.follow.pronunButton.setTag(this.follow.recordMode);
                }
                break;
            case 5:
                // State 1 means a recording countdown is running; a tap cancels the timer and
                // stops the audio player, and IllegalStateException is caught because stop can
                // fail if the player is in the wrong state.
                if (this.follow.recordingState == 1) {
                    if (this.follow.countDownTimer != null) {
                        this.follow.countDownTimer.cancel();
                        this.follow.countDownTimer = null;
                    }
                    if (this.follow.audioPlayer != null) {
                        try {
                            this.follow.audioPlayer.stop();
                        } catch (IllegalStateException e2) {
                            e2.printStackTrace();
                        }
                        this.follow.audioPlayer = null;
                    }
                } else if (this.follow.recordingState == 0 && this.follow.showDelay >= 100)
                    this.follow.activity.requestPermissions(9, new MultiCallback(3, this), "android.permission.RECORD_AUDIO");
                break;
            default:
                // Tag -1 restarts playback from the beginning, 0 pauses and 1 resumes; the tag
                // must be an Integer or the cast throws.
                int k = (Integer) view.getTag();
                if (k == -1) {
                    this.follow.playButton.setImageResource(R.drawable.ic_pause);
                    this.follow.playButton.setTag(0);
                    if (this.follow.itemCount <= 0) {
                        this.follow.videoView.seekTo(0);
                        break;
                    } else {
                        patternFollow.playItem(this.follow, 0);
                        break;
                    }
                } else if (k == 0) {
                    this.follow.playButton.setImageResource(R.drawable.ic_bottom_play);
                    this.follow.playButton.setTag(1);
                    this.follow.videoView.pause();
                } else if (k == 1) {
                    this.follow.isAudioPaused = false;
                    this.follow.playButton.setImageResource(R.drawable.ic_pause);
                    this.follow.playButton.setTag(0);
                    this.follow.videoView.start();
                }
                break;
        }
    }
}
