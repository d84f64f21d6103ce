/*
 * One MediaPlayer prepared listener shared by many screens, where kind chooses the target class
 * and what runs once a player has loaded its source. Audio screens reset a play icon's image
 * level, and progress screens refresh their time display from the video view's duration. Video
 * screens set looping and scaling and hand later info events to a VideoInfoListener. The two film
 * player branches size and start the video, seek to a saved position, reschedule the
 * control-hiding task and start a one-second PlayerDelayTask timer.
 */
package com.cysaren.xxword.columns;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.AbdcMain;
import com.cysaren.xxword.columns.countdown.SpellDialog;
import com.cysaren.xxword.columns.danci.WordBook;
import com.cysaren.xxword.columns.exercise.exerType11;
import com.cysaren.xxword.columns.exercise.exerType2;
import com.cysaren.xxword.columns.exercise.exerType7;
import com.cysaren.xxword.columns.ganhuo.AudioFragment;
import com.cysaren.xxword.columns.letter.LetterInduction;
import com.cysaren.xxword.columns.pattern.PatternItemInfo;
import com.cysaren.xxword.columns.pattern.patternFollow;
import com.cysaren.xxword.columns.rhyme.rhymeMain;
import com.cysaren.xxword.columns.song.songMain;
import com.cysaren.xxword.columns.textbook.WordDialog;
import com.cysaren.xxword.columns.video.FilmPlayOnActivity;
import com.cysaren.xxword.columns.video.PlayerDelayTask;
import com.cysaren.xxword.columns.video.videoMain;
import com.cysaren.xxword.columns.wordvideo.FilmPlayPortrait;
import com.cysaren.xxword.columns.word.WordExercise2;
import com.cysaren.xxword.columns.word.WordList;
import com.cysaren.xxword.columns.word.WordWrite;
import com.cysaren.xxword.utilitis.CustomVideoView;
import com.cysaren.xxword.utilitis.SeekCompleteListener;

import java.util.Timer;

public final class SwitchPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final Object target;

    public SwitchPreparedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared( MediaPlayer mp) {
        // No branch checks target's class: kind must be paired with the matching target type or
        // the cast throws ClassCastException.
        switch (kind) {
            case 0:
                // A destroyed dictionary screen gets no player setup.
                if (!((Dictionary) target).destroyed) {
                    mp.setLooping(false);
                    // Scaling mode 1 is MediaPlayer's VIDEO_SCALING_MODE_SCALE_TO_FIT; the info
                    // listener receives this object, so it can reach the same target.
                    mp.setVideoScalingMode(1);
                    mp.setOnInfoListener(new VideoInfoListener(0, this));
                    return;
                }
                break;
            case 1:
                // The int field serves as a view id; the instanceof test also skips the update
                // when findViewById returns null.
                View iv = ((AbdcMain) target).activity.findViewById(((AbdcMain) target).sessionCount);
                if (iv instanceof ImageView) ((ImageView) iv).setImageLevel(0);
                break;
            case 2:
                ((ImageView) ((SpellDialog) target).dialogView.findViewById(((SpellDialog) target).index)).setImageLevel(0);
                break;
            case 3:
                ((exerType11) target).audioButton.setImageResource(R.drawable.ic_pausedd);
                break;
            case 4:
                ((exerType2) target).audioIcon.setImageLevel(0);
                break;
            case 5:
                ((exerType7) target).audioIcon.setImageLevel(0);
                break;
            case 6:
                ((AudioFragment) target).audioButton.setImageLevel(0);
                break;
            case 7:
                patternFollow p=(patternFollow) target;
                int i, len;
                PatternItemInfo seg;
                double pro = 0;
                double startTime = 0;
                double endTime = 0;

                // 按文字长度把视频时长分配给各段，首尾两段多加 5 个字符的权重
                p.charCount += 10;
                // Example: texts of length 4, 10 and 6 with charCount 20 (raised to 30) and
                // duration 60000 give weights 9/30, 10/30 and 11/30, so the segments run 0 to 18,
                // 18 to 38 and 38 to 60. The extra 10 in the denominator is exactly what the first
                // and last segments add, so the last end meets duration/1000 when charCount
                // started as the total text length.
                len = p.items.size();
                for (i = 0; i < len; i++) {
                    seg = p.items.get(i);
                    seg.startTime = startTime;
                    // With a single segment, both conditions hold for the same item, so it gets the
                    // whole +10 that the denominator got.
                    if (i == 0 || i == len - 1) {
                        pro = (double) (seg.text.length() + (len == 1 ? 10 : 5)) / p.charCount;
                    } else {
                        pro = (double) seg.text.length() / p.charCount;
                    }
                    // endTime accumulates and each segment starts where the previous one ended, so
                    // segments neither leave gaps nor overlap.
                    endTime += pro * p.videoView.duration / 1000;
                    seg.endTime = endTime;
                    startTime = endTime;
                }
                // Called with the full duration and 0 only after every segment has its times.
                p.updateProgress(p.videoView.duration, 0);
                return;
            case 8:
                ((songMain) target).setTimeRange(((songMain) target).videoView.duration, 0);
                break;
            case 9:
                View imageView = ((WordDialog) target).layoutView.findViewById(((WordDialog) target).videoHeight);
                if (imageView instanceof ImageView) ((ImageView) imageView).setImageLevel(0);
                break;
            case 10:
                // Kinds 10 and 11 repeat the dictionary setup without the destroyed check,
                // differing only in the info listener kind.
                mp.setLooping(false);
                mp.setVideoScalingMode(1);
                mp.setOnInfoListener(new VideoInfoListener(1, this));
                return;
            case 11:
                mp.setLooping(false);
                mp.setVideoScalingMode(1);
                mp.setOnInfoListener(new VideoInfoListener(2, this));
                return;
            case 12:
                FilmPlayOnActivity activity = (FilmPlayOnActivity) target;
                // 1. 动态设置视频宽高
                activity.videoView.setVideoWidth(mp.getVideoWidth());
                activity.videoView.setVideoHeight(mp.getVideoHeight());
                // start() comes before the seek, so a saved position is applied to a running
                // player.
                activity.videoView.start();

                // A startPosition of 0 leaves playback at the beginning and issues no seek.
                if (activity.startPosition != 0)
                    activity.videoView.seekTo(activity.startPosition);

                // 2. 重新安排 5 秒后的延时任务
                activity.mHandler.removeCallbacks(activity.mHideRunnable);
                activity.mHandler.postDelayed(activity.mHideRunnable, 5000);
                
                // 3. 设置总时长
                activity.mTotalTimeTxt.setText(FilmPlayOnActivity.formatTime(activity.videoView.getDuration()));

                // 4. 开启定时器，每秒执行一次
                new Timer().schedule(new PlayerDelayTask(this, 0), 0, 1000);
                return;
            case 13:
                ((videoMain) target).updateTimeDisplay(((videoMain) target).videoView.duration, 0);
                break;
            case 14:
                ((WordExercise2) target).audioButton.setImageLevel(0);
                break;
            case 15:
                WordList wordList = (WordList) target;
                if (wordList.imageView != null) {
                    wordList.imageView.setImageLevel(0);
                }
                break;
            case 16:
                ((ImageView) ((WordWrite) target).activity.findViewById(((WordWrite) target).pageIndex)).setImageLevel(0);
                break;
            case 17:
                // Same steps as case 12 for the portrait player, with its own position, handler,
                // hiding task and time view.
                FilmPlayPortrait portrait = (FilmPlayPortrait) target;
                portrait.videoView.setVideoWidth(mp.getVideoWidth());
                portrait.videoView.setVideoHeight(mp.getVideoHeight());
                portrait.videoView.start();
                if (portrait.savedPosition != 0)
                    portrait.videoView.seekTo(portrait.savedPosition);
                portrait.handler.removeCallbacks(portrait.hideControlsTask);
                portrait.handler.postDelayed(portrait.hideControlsTask, 5000);
                portrait.totalTimeView.setText(FilmPlayPortrait.formatTime(portrait.videoView.getDuration()));
                new Timer().schedule(new PlayerDelayTask(this, 1), 0, 1000);
                return;
            case 18:
                CustomVideoView customVideoView = (CustomVideoView) target;
                if (customVideoView.mVideoLoadingView != null) {
                    customVideoView.mVideoLoadingView.setVisibility(View.GONE);
                }
                // The player and its duration are stored before mReadyListener is called, so that
                // listener sees them set; hasPlayed is cleared for the fresh source.
                customVideoView.mediaPlayer = mp;
                customVideoView.duration = customVideoView.mediaPlayer.getDuration();
                customVideoView.hasPlayed = false;
                // The seek-complete listener receives this listener, through which it can reach
                // the same video view.
                customVideoView.mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                if (customVideoView.mReadyListener != null) {
                    customVideoView.mReadyListener.onPrepared(customVideoView.mediaPlayer);
                }
                break;
            case 19:
                ((rhymeMain) target).updateProgressText(((rhymeMain) target).videoView.duration, 0);
                break;
            case 20:
                // Unlike the other video kinds, this one loops and leaves the scaling mode
                // unchanged.
                mp.setLooping(true);
                mp.setOnInfoListener(new VideoInfoListener(5, this));
                return;
            case 21:
                LetterInduction letterInduction = (LetterInduction) target;
                letterInduction.progressBar.setVisibility(View.GONE);
                break;
            default:
                // Any kind above 21 or below 0 casts target to WordBook; a null image view is
                // skipped.
                WordBook wordBook = (WordBook) target;
                if (wordBook.imageView != null) {
                    wordBook.imageView.setImageLevel(0);
                }
                break;
        }
    }
}
