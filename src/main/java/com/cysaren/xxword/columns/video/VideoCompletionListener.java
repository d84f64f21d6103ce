/*
 * Reacts to the end of media playback in one of two roles chosen by type. Type 0 serves the player
 * of a line's recording and resets the record and playback labels and playState to 0. Any other
 * type serves the video: it puts the screen into the finished state, then applies completeMode.
 * The finished state shows the play icon with tag -1, which the play/pause click handler reads as
 * a restart from the beginning. completeMode 1 replays, and completeMode 2 moves on to the next
 * video in the unit's list.
 */
package com.cysaren.xxword.columns.video;

import android.media.MediaPlayer;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.userdata.BookInfo;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.util.HashMap;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int type;
    public final videoMain main;

    public VideoCompletionListener(videoMain videoMain, int type) {
        this.type = type;
        this.main = videoMain;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (type) {
            case 0:
                {
                    // Playback of the recording has finished
                    videoMain main = this.main;
                    // Returning playState to 0 lets the record and play-recording buttons act
                    // again, since they only start from state 0.
                    main.playState = 0;
                    main.playRecordText.setText("播放录音");
                    main.playRecordIcon.setImageLevel(1);
                    main.recordText.setText("点击录音");
                    main.recordIcon.setImageLevel(1);
                    return;
                }
            default:
                {
                    // Playback of the video has finished
                    videoMain main = this.main;
                    CustomVideoView videoView = main.videoView;
                    videoView.completed = true;
                    int duration = videoView.duration;
                    // Both arguments are the video's duration, so the display is given an end
                    // position equal to the total, e.g. 90000 of 90000.
                    main.updateTimeDisplay(duration, duration);
                    int lineCount = main.lineCount;
                    int userType = 0;
                    if (lineCount > 0) {
                        int currentLine = main.currentLine;
                        // Only indexes 0 to lineCount - 1 are handled here.
                        if (currentLine >= 0 && currentLine < lineCount) {
                            // The line that was playing at the end has its enabled flag cleared; a
                            // null entry or one already disabled is left as it is.
                            LocationItem locationItem = (LocationItem) main.lineList.get(currentLine);
                            if (locationItem != null && locationItem.enabled) {
                                locationItem.enabled = false;
                                // The adapter is notified of the change so the list redraws the
                                // entry with its new enabled flag.
                                main.lineAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    main.playButton.setImageResource(R.drawable.ic_bottom_play);
                    main.playButton.setTag(-1);
                    if (main.mediaType == 1) {
                        main.autoImage.stopAutoSwitch();
                    }
                    int completeMode = main.completeMode;
                    if (completeMode == 1) {
                        // Mode 1 replays by invoking the play button's click handler directly, and
                        // at this point the button carries tag -1.
                        main.playClickListener.onClick(main.playButton);
                    } else if (completeMode == 2) {
                        BookInfo.UnitInfo unitInfo = main.unitInfo;
                        int nextIndex;
                        // The next index wraps around: with five videos and StudyingIndex 4, 4 + 1
                        // is not below 5, so nextIndex is 0.
                        if (unitInfo.StudyingIndex + 1 < unitInfo.m_videolist.size()) {
                            nextIndex = unitInfo.StudyingIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                        HashMap<String, Object> hashMap = unitInfo.m_videolist.get(nextIndex);
                        if (hashMap != null) {
                            // A missing UserType becomes the string "null", which fails parsing
                            // and leaves userType at 0, the value that shows the dialog instead of
                            // navigating.
                            String str = String.valueOf(hashMap.get("UserType"));
                            try {
                                userType = Integer.parseInt(str);
                            } catch (NumberFormatException unused) {
                                // not a number: treated as 0
                            }
                            if (userType <= 0) {
                                new DialogClickListener(main.activity).showDialog();
                            } else {
                                // StudyingIndex is advanced only after prepareNavigation and only when
                                // navigating, so showing the dialog leaves the current index
                                // unchanged.
                                main.activity.playClickSound();
                                unitInfo.StudyingIndex = nextIndex;
                                main.activity.navController.navigate(R.id.id_videomain);
                            }
                        }
                    }
                    return;
                }
        }
    }
}
