/*
 * Reacts to a MediaPlayer finishing, and type chooses between two players of a rhymeMain host.
 * Type 0 ends recording playback: it returns playState to 0 and resets the record and
 * play-recording labels. Any other type ends the main media. It marks the video completed, shows
 * full progress and clears the current item's selection. It then sets the play button to the
 * finished tag -1 and applies onCompleteMode. Both branches do nothing once the host's destroyed
 * flag is set.
 */
package dorlafen;

import android.media.MediaPlayer;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.exercise.DialogClickListener;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.utilitis.CustomVideoView;

import java.util.HashMap;

import app.ui.textcompat.TextViewUtils;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int type;
    public final rhymeMain host;

    public PlaybackCompletionListener(rhymeMain main, int i) {
        type = i;
        host = main;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (type) {
            case 0: {
                rhymeMain rhymeMainActivity = host;
                if (!rhymeMainActivity.destroyed) {
                    rhymeMainActivity.playState = 0;
                    rhymeMainActivity.playRecordText.setText("播放录音");
                    rhymeMainActivity.playRecordIcon.setImageLevel(1);
                    rhymeMainActivity.recordText.setText("点击录音");
                    rhymeMainActivity.recordIcon.setImageLevel(1);
                }
                return;
            }
            default: {
                rhymeMain rhymeMainActivity = host;
                if (!rhymeMainActivity.destroyed) {
                    CustomVideoView customVideoView = rhymeMainActivity.videoView;
                    customVideoView.completed = true;
                    int length = customVideoView.duration;
                    // Passing duration as both values shows progress as complete, for example
                    // 200000 of 200000.
                    rhymeMainActivity.updateProgressText(length, length);
                    int itemCount = rhymeMainActivity.itemCount;
                    int userType = 0;
                    if (itemCount > 0) {
                        int itemIndex = rhymeMainActivity.selectedIndex;
                        // Only an index inside the list has its selection cleared.
                        if (itemIndex >= 0 && itemIndex < itemCount) {
                            AudioItem item = (AudioItem) rhymeMainActivity.rhymeItems.get(itemIndex);
                            // The adapter is refreshed only when the flag actually changes. A null
                            // entry is skipped.
                            if (item != null && item.selected) {
                                item.selected = false;
                                rhymeMainActivity.rhymeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    rhymeMainActivity.playButton.setImageResource(R.drawable.ic_bottom_play);
                    // The -1 tag makes the next play-button click restart from the beginning. It
                    // is set before onCompleteMode is read, so a replay click already sees it.
                    rhymeMainActivity.playButton.setTag(Integer.valueOf(-1));
                    if (rhymeMainActivity.mediaType == 1) {
                        // For mediaType 1 the picture view's automatic switching is stopped along
                        // with the media. Any other onCompleteMode value ends the handling after
                        // this.
                        rhymeMainActivity.pictureView.stopAutoSwitch();
                    }
                    int onCompleteMode = rhymeMainActivity.onCompleteMode;
                    if (onCompleteMode == 1) {
                        // replay
                        rhymeMainActivity.playClickListener.onClick(rhymeMainActivity.playButton);
                    } else if (onCompleteMode == 2) {
                        // move on to the next rhyme, wrapping to the first
                        int nextIndex;
                        // The position comes from the shared static TextViewUtils.selectedIndex,
                        // not the host's selectedIndex. For example, with 5 rhymes at index 4 the
                        // next index wraps to 0.
                        if (TextViewUtils.selectedIndex + 1 < rhymeMainActivity.rhymeList.size()) {
                            nextIndex = TextViewUtils.selectedIndex + 1;
                        } else {
                            nextIndex = 0;
                        }
                        HashMap map = (HashMap) rhymeMainActivity.rhymeList.get(nextIndex);
                        // A null entry leaves everything as it is.
                        if (map != null) {
                            // String.valueOf turns a missing UserType into "null". That fails to
                            // parse and leaves userType at 0.
                            String userTypeText = String.valueOf(map.get("UserType"));
                            try {
                                userType = Integer.parseInt(userTypeText);
                            } catch (NumberFormatException numberFormatException) {
                                // not a number: treated as 0
                            }
                            // A userType of 0 or less shows the DialogClickListener dialog and
                            // stays put. A positive value plays the click sound, stores nextIndex
                            // in the shared index before navigating, and then goes to
                            // R.id.id_rhymemain.
                            if (userType <= 0) {
                                new DialogClickListener(rhymeMainActivity.activity).showDialog();
                            } else {
                                rhymeMainActivity.activity.playClickSound();
                                TextViewUtils.selectedIndex = nextIndex;
                                rhymeMainActivity.activity.navController.navigate(R.id.id_rhymemain);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

}
