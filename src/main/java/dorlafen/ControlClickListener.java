/*
 * One click handler serves several controls of a rhymeMain host, and type chooses the action. The
 * actions are switching between the list and intro tabs, stepping to the previous or next item (or
 * seeking within the video when there are none), playing back the current item's recording,
 * toggling the follow-read panel, stopping or requesting a recording, and play, pause or restart.
 * Every branch works directly on the host's public fields and views, so these must exist before
 * clicks arrive. The branches share the host's playState, where 0 is idle, 1 is recording and 3 is
 * recording playback. They also share the play button's Integer tag, where -1 means finished, 0
 * playing and 1 paused.
 */
package dorlafen;

import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.utilitis.AudioRecorder;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.io.File;
import java.io.IOException;

public final class ControlClickListener implements View.OnClickListener {

    /**
     * Values 0 to 6 have their own branches. Any other value runs the play/pause handler, which
     * needs the clicked view's tag to be an Integer.
     */
    public final int type;
    public final rhymeMain host;

    public ControlClickListener(rhymeMain main, int i) {
        type = i;
        host = main;
    }

    @Override
    public final void onClick(View tag) {
        switch (type) {

            // Type 0 shows the item list by highlighting introTab, dimming lyricTab and hiding
            // introText. Type 3 does the exact mirror of this.
            case 0: {
                rhymeMain rhymeActivity = host;
                rhymeActivity.introTab.setTextColor(rhymeActivity.getResources().getColor(R.color.colorWhite));
                rhymeActivity.introTab.setBackgroundColor(rhymeActivity.getResources().getColor(R.color.colorPrimaryDark));
                rhymeActivity.trackList.setVisibility(View.VISIBLE);
                rhymeActivity.lyricTab.setTextColor(rhymeActivity.getResources().getColor(R.color.colorLightBlack));
                rhymeActivity.lyricTab.setBackgroundColor(rhymeActivity.getResources().getColor(R.color.colorWhite));
                rhymeActivity.introText.setVisibility(View.GONE);
                return;
            }

            case 1: {
                rhymeMain rhymeActivity = host;
                if (rhymeActivity.itemCount <= 0) {
                    // no item list: jump back a twentieth of the video
                    int currentPos = rhymeActivity.videoView.getCurrentPosition();
                    // Seeking also sets the button to the pause icon and tag 0, the playing state.
                    // For example, at 30000 ms in a 200000 ms video the seek goes to 30000 - 10000
                    // = 20000.
                    rhymeActivity.playButton.setImageResource(R.drawable.ic_pause);
                    rhymeActivity.playButton.setTag(Integer.valueOf(0));
                    CustomVideoView videoView = rhymeActivity.videoView;
                    videoView.seekTo(currentPos - videoView.duration / 20);
                } else {
                    int itemIndex = rhymeActivity.selectedIndex;
                    // At index 0 there is no previous item, so the click does nothing. Otherwise
                    // playItemAt gets the index one lower.
                    if (itemIndex - 1 >= 0) {
                        itemIndex--;
                        rhymeMain.playItemAt(rhymeActivity, itemIndex);
                    }
                }
                return;
            }

            case 2: {
                rhymeMain rhymeActivity = host;
                if (rhymeActivity.itemCount <= 0) {
                    // no item list: jump forward a twentieth of the video
                    int currentPos = rhymeActivity.videoView.getCurrentPosition();
                    rhymeActivity.playButton.setImageResource(R.drawable.ic_pause);
                    rhymeActivity.playButton.setTag(Integer.valueOf(0));
                    CustomVideoView videoView = rhymeActivity.videoView;
                    // For example, in a 200000 ms video at 30000 ms this seeks to 10000 + 30000 =
                    // 40000.
                    videoView.seekTo(videoView.duration / 20 + currentPos);
                } else if (rhymeActivity.selectedIndex + 1 < rhymeActivity.trackList.getCount()) {
                    rhymeMain.playItemAt(rhymeActivity, rhymeActivity.selectedIndex + 1);
                }
                return;
            }

            case 3: {
                rhymeMain rhymeActivity = host;
                rhymeActivity.lyricTab.setTextColor(rhymeActivity.getResources().getColor(R.color.colorWhite));
                rhymeActivity.lyricTab.setBackgroundColor(rhymeActivity.getResources().getColor(R.color.colorPrimaryDark));
                rhymeActivity.introText.setVisibility(View.VISIBLE);
                rhymeActivity.introTab.setTextColor(rhymeActivity.getResources().getColor(R.color.colorLightBlack));
                rhymeActivity.introTab.setBackgroundColor(rhymeActivity.getResources().getColor(R.color.colorWhite));
                rhymeActivity.trackList.setVisibility(View.GONE);
                return;
            }

            case 4: {
                rhymeMain rhymeActivity = host;
                int playState = rhymeActivity.playState;
                // Recording playback is refused while playState is 1 or 2, or when there is no
                // audioPlayer. With items present, state 0 starts playback, state 3 stops it, and
                // any other state does nothing.
                if (playState != 1 && playState != 2 && rhymeActivity.audioPlayer != null) {
                    int itemCount = rhymeActivity.itemCount;
                    if (itemCount > 0) {
                        if (playState == 0) {
                            int itemIndex = rhymeActivity.selectedIndex;
                            if (itemIndex >= 0 && itemIndex < itemCount) {
                                AudioItem audioItem = (AudioItem) rhymeActivity.rhymeItems.get(itemIndex);
                                // If the item has no recording file on disk, nothing changes: the
                                // button, the video and playState stay as they are.
                                if (new File(audioItem.filePath).exists()) {
                                    // The video is paused and stopRecording is called before
                                    // playState becomes 3, so the recording is the only thing
                                    // playing.
                                    rhymeActivity.playButton.setImageResource(R.drawable.ic_bottom_play);
                                    rhymeActivity.playButton.setTag(Integer.valueOf(1));
                                    rhymeActivity.videoView.pause();
                                    rhymeActivity.stopRecording();
                                    // 3: the recording of the current item is playing back
                                    rhymeActivity.playState = 3;
                                    // reset returns the player to idle so setDataSource can be
                                    // called again. prepare is synchronous and blocks this click
                                    // until the file is loaded.
                                    rhymeActivity.audioPlayer.reset();
                                    try {
                                        rhymeActivity.audioPlayer.setDataSource(audioItem.filePath);
                                        rhymeActivity.audioPlayer.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failed load puts the state back to 0, but the play
                                        // button tag 1 and the paused video set above stay in
                                        // place.
                                        rhymeActivity.playState = 0;
                                        return;
                                    }
                                    rhymeActivity.audioPlayer.start();
                                    rhymeActivity.playRecordText.setText("点击停止");
                                    rhymeActivity.playRecordIcon.setImageLevel(0);
                                }
                            }
                        } else if (playState == 3) {
                            // Stopping calls stopRecording and restores the play-recording label
                            // and icon level 1. playState itself is not changed in this branch.
                            rhymeActivity.stopRecording();
                            rhymeActivity.playRecordText.setText("播放录音");
                            rhymeActivity.playRecordIcon.setImageLevel(1);
                        }
                    }
                }
                return;
            }

            case 5: {
                rhymeMain rhymeActivity = host;
                if (rhymeActivity.itemCount > 0) {
                    // The clicked view's tag must be a Boolean holding the current mode. A null
                    // tag fails on unboxing.
                    rhymeActivity.showDetails = (Boolean) tag.getTag();
                    boolean followReadMode = rhymeActivity.showDetails;
                    // showDetails now holds the new mode, the opposite of the tag. For example, a
                    // tag of false opens the panel and leaves showDetails true.
                    rhymeActivity.showDetails = !followReadMode;
                    if (!followReadMode) {
                        // Both directions clear currentFileName and call stopRecording before the
                        // panel changes. Only the opening direction also resets readTextContinue.
                        rhymeActivity.currentFileName = "";
                        rhymeActivity.stopRecording();
                        rhymeActivity.pronunLayout.setVisibility(View.VISIBLE);
                        rhymeActivity.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                rhymeActivity.getResources().getDrawable(R.drawable.ic_bottom_record_recover), null,
                                null);
                        rhymeActivity.pronunButton.setText("关闭");
                        rhymeActivity.readTextContinue = false;
                        int itemIndex = rhymeActivity.selectedIndex;
                        // Item info is shown only when selectedIndex lies inside the list. For
                        // example, -1 with items present skips it.
                        if (itemIndex >= 0 && itemIndex < rhymeActivity.itemCount) {
                            rhymeActivity.showItemInfo((AudioItem) rhymeActivity.rhymeItems.get(itemIndex));
                        }
                    } else {
                        rhymeActivity.currentFileName = "";
                        rhymeActivity.stopRecording();
                        rhymeActivity.resetShields();
                        rhymeActivity.pronunLayout.setVisibility(View.GONE);
                        rhymeActivity.pronunButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                rhymeActivity.getResources().getDrawable(R.drawable.ic_bottom_record), null, null);
                        rhymeActivity.pronunButton.setText("跟读");
                    }
                    // The tag is read from the clicked view but written to pronunButton. The
                    // toggle therefore stays consistent only when this listener is attached to
                    // pronunButton.
                    rhymeActivity.pronunButton.setTag(Boolean.valueOf(rhymeActivity.showDetails));
                }
                return;
            }

            case 6: {
                rhymeMain rhymeActivity = host;
                int playState = rhymeActivity.playState;
                if (playState == 1) {
                    // 1: recording in progress, stop it
                    CountDownTimer playTimer = rhymeActivity.playTimer;
                    // The timer and recorder are cancelled and then set to null, so a later click
                    // finds nothing left to stop. If stop() throws IllegalStateException, the
                    // exception is printed and the recorder is dropped anyway. playState is not
                    // changed here.
                    if (playTimer != null) {
                        playTimer.cancel();
                        rhymeActivity.playTimer = null;
                    }
                    AudioRecorder recorder = rhymeActivity.recorder;
                    if (recorder != null) {
                        try {
                            recorder.stop();
                        } catch (IllegalStateException illegalStateException) {
                            illegalStateException.printStackTrace();
                        }
                        rhymeActivity.recorder = null;
                    }
                } else if (playState == 0 && rhymeActivity.scoreDelay >= 100) {
                    rhymeActivity.activity.requestPermissions(9, new MultiCallback(27, this),
                            "android.permission.RECORD_AUDIO");
                }
                return;
            }

            default: {
                // The play button's tag must be set before the first click, since a null tag fails
                // on unboxing. Values other than -1, 0 and 1 do nothing.
                int vt = (Integer) tag.getTag();
                Integer zero = 0;
                rhymeMain rhymeActivity = host;
                if (vt == -1) {
                    // playback finished: start again from the beginning
                    rhymeActivity.playButton.setImageResource(R.drawable.ic_pause);
                    rhymeActivity.playButton.setTag(zero);
                    // With no items the video seeks to 0. With items, playback restarts at item 0,
                    // not at the previously selected item.
                    if (rhymeActivity.itemCount <= 0) {
                        rhymeActivity.videoView.seekTo(0);
                    } else {
                        rhymeMain.playItemAt(rhymeActivity, 0);
                    }
                } else if (vt == 0) {
                    // Tag 0 means playing, so this click pauses the video and marks the button 1.
                    rhymeActivity.playButton.setImageResource(R.drawable.ic_bottom_play);
                    rhymeActivity.playButton.setTag(Integer.valueOf(1));
                    rhymeActivity.videoView.pause();
                } else if (vt == 1) {
                    // Only resuming clears pendingPlay; pausing here leaves it unchanged.
                    rhymeActivity.pendingPlay = false;
                    rhymeActivity.playButton.setImageResource(R.drawable.ic_pause);
                    rhymeActivity.playButton.setTag(zero);
                    rhymeActivity.videoView.start();
                }
                return;
            }
        }
    }
}
