/*
 * Resets the follow-reading screen when a MediaPlayer finishes, writing straight into the shared
 * patternFollow state and views. Mode 0 covers a finished recording playback, and any other mode
 * covers the end of the video. Both branches do nothing once follow.destroyed is set, so a late
 * completion never touches views.
 */
package com.cysaren.xxword.columns.pattern;

import android.media.MediaPlayer;

import com.cysaren.xxword.R;

public final class FollowCompletionListener implements MediaPlayer.OnCompletionListener{

    public  final patternFollow follow;

    public final int mode;

    public FollowCompletionListener(patternFollow follow,int mode){
        this.mode =mode;
        this.follow=follow;
    }

    @Override
    public final void onCompletion(MediaPlayer player){        // 播放完成后触发
        switch (mode){
            case 0->{
                if (!follow.destroyed) {
                    follow.recordingState = 0;
                    follow.playRecordText.setText("播放录音");
                    follow.playRecordIcon.setImageLevel(1);
                    follow.recordText.setText("点击录音");
                    follow.recordIcon.setImageLevel(1);
                }
            }
            default->{
                if (!follow.destroyed) {
                    follow.videoView.completed = true;
                    // Passing the duration as both position and total shows a full progress bar,
                    // for example 90000 of 90000.
                    follow.updateProgress(follow.videoView.duration, follow.videoView.duration);
                    // 播放完毕时，取消选中正在朗读的单词
                    if (follow.itemCount > 0 && follow.currentIndex >= 0 && follow.currentIndex < follow.itemCount) {
                        PatternItemInfo info =  follow.items.get(follow.currentIndex);
                        if (info != null && info.played) {
                            info.played = false;
                            follow.listAdapter.notifyDataSetChanged();
                        }
                    }
                    follow.playButton.setImageResource(R.drawable.ic_bottom_play);   //播放完成后按钮显示“播放”
                    follow.playButton.setTag(-1);
                    if (follow.displayMode == 1) {
                        follow.animImage.startAutoSwitch();
                    }

                    if (follow.completeMode == 1) {
                        // With completeMode 1 the completion simulates a tap on the play button,
                        // so playback loops.
                        follow.clickListener.onClick(follow.playButton);     // 循环播放
                    }
                }
            }
        }

    }
}
