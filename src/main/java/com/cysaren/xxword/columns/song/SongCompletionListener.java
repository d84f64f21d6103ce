/*
 * Reacts to MediaPlayer completion for a songMain screen by writing straight into that host's
 * fields and views. Mode 0 puts the recording controls back to their idle texts and image levels.
 * Any other mode marks the video finished, pins the time range at the full duration, clears the
 * playing item's flag and resets the play button. It then follows host.onCompleteMode: 1 replays
 * the current lesson through the play button's listener, and 2 moves the unit's StudyingIndex to
 * the next track, wrapping to 0, and navigates to the song screen again. Nothing changes while
 * host.destroyed is set.
 */
package com.cysaren.xxword.columns.song;

import android.media.MediaPlayer;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.userdata.BookInfo;

import java.util.HashMap;

/**
 * mode=0: OnCompletionListener for recorded audio playback finish.
 * other modes: OnCompletionListener for video playback finish.
 */
public final class SongCompletionListener implements MediaPlayer.OnCompletionListener {

    public final songMain host;
    public final int mode;

    public SongCompletionListener(songMain activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (mode) {
            case 0:
                // While host.destroyed is set, a finished recording changes nothing on screen.
                if(!host.destroyed){
                    host.playState = 0;
                    host.playRecordText.setText("播放录音");
                    host.playRecordImage.setImageLevel(1);
                    host.recordText.setText("点击录音");
                    host.recordImage.setImageLevel(1);
                }
                break;

            default:
                if(!host.destroyed) {
                    host.videoView.completed = true;
                    // Both bounds get the full duration because playback ran to its end.
                    host.setTimeRange(host.videoView.duration, host.videoView.duration);

                    // 播放结束，清除当前条目的播放状态
                    if (host.songCount > 0 && host.playingIndex >= 0 && host.playingIndex < host.songCount) {
                        // Reached only for an index in 0..songCount-1, so a -1 or stale
                        // playingIndex is skipped instead of throwing.
                        RevealInfo info = (RevealInfo) host.songItems.get(host.playingIndex);
                        if (info != null) {
                            if (info.playing) {
                                info.playing = false;
                                // The list redraws only when the flag actually changed; an item
                                // already idle causes no refresh.
                                host.songAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    host.playButton.setImageResource(R.drawable.ic_bottom_play);
                    host.playButton.setTag(-1);
                    if(host.mediaType == 1)
                        host.imageSwitcher.stopAutoSwitch();

                    if (host.onCompleteMode == 1) {//连续播放本课
                        // Simulates a tap, so the replay takes the same path as a user press,
                        // starting from the button state reset just above.
                        host.playButtonListener.onClick(host.playButton);
                    }
                    else if (host.onCompleteMode == 2) {//连续播放下课

                        BookInfo.UnitInfo currentUnit = host.unitInfo;
                        int nextUnitIndex = 0;

                        // Wraps to the first track after the last one: with 5 tracks and
                        // StudyingIndex 4, 4+1 is not below 5, so nextUnitIndex becomes 0.
                        if ((currentUnit.StudyingIndex + 1) < currentUnit.m_songlist.size())
                            nextUnitIndex = currentUnit.StudyingIndex + 1;//顺序下一个
                        else
                            nextUnitIndex = 0;

                        HashMap<String, Object> track = currentUnit.m_songlist.get(nextUnitIndex);
                        if (track != null) {
                            int tracktype = 0;
                            // String.valueOf turns a missing key into the text "null", which fails
                            // to parse and leaves tracktype at 0.
                            String UserType = String.valueOf(track.get("UserType"));

                            try {
                                tracktype = Integer.parseInt(UserType);
                            } catch (NumberFormatException e) {
                            }

                            if (tracktype <= 0) {//不是可用类型，跳出
                                // A locked next track only shows this dialog and returns, leaving
                                // StudyingIndex unchanged.
                                DialogClickListener authDialog = new DialogClickListener(host.activity);
                                authDialog.showDialog();
                                return;
                            } else {
                                host.activity.playClickSound();

                                //切换到新的内容
                                currentUnit.StudyingIndex = nextUnitIndex;
                                // StudyingIndex is updated before navigating, so the shared unit
                                // already holds the new index when the song screen opens again.
                                host.activity.navController.navigate(R.id.id_songmain);
                            }
                        }
                    }
                }
        }
    }
}
