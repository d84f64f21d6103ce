/*
 * Handles taps in the point-read dialog and picks one of four behaviours by actionId: 0 plays the
 * source clip between startSec and endSec, 1 plays back the user's saved recording, 2 starts a
 * recording with a countdown, and any other value acts as stop. Every branch reads and writes the
 * owner's state field, which works as a small state machine: 0 idle, 4 playing the source, 3
 * playing the recording, 1 recording. The starting actions run only from state 0. The stop branch
 * undoes whichever one is active and swaps the button icons between the plain and _u drawables.
 */
package com.cysaren.xxword.columns.diandu2;

import app.click.TypeDispatcher;
import app.util.MiscHelper;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.DispatchTimer;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.utilitis.SingletonHolder;

import java.io.IOException;
import java.util.Locale;

public final class ClickHandler2 implements View.OnClickListener {
    public final int actionId;
    public final PointReadDialog owner;

    public ClickHandler2(PointReadDialog owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        final PointReadDialog d = owner;
        switch (actionId) {
            case 0: {
                int s = d.state;
                // index holds the playback speed in tenths, so 10 plays at normal speed and 5 at
                // half speed.
                final int speed = d.index;
                if (s == 0) {
                    d.playButton.setImageResource(R.drawable.ic_icon_audio1_u);
                    d.stopButton.setImageResource(R.drawable.ic_stop);
                    // State becomes 4 before the source is loaded, and the catch block puts it
                    // back to 0 and restores both icons if loading throws an IOException.
                    d.state = 4;
                    d.playPlayer.pause();
                    try {
                        d.playPlayer.reset();
                        d.playPlayer.setDataSource(d.audioDir + d.item.description);
                        d.playPlayer.prepare();
                        // PlaybackParams exists only from API 23, so older devices play at the
                        // player's default speed.
                        if (Build.VERSION.SDK_INT >= 23) {
                            // The params are replaced only when the current speed differs from the
                            // wanted one by more than 0.01; for example, a speed of 12 wants 1.2.
                            if (Math.abs(d.playPlayer.getPlaybackParams().getSpeed() - ((float) speed) / 10f) > 0.01) {
                                d.playPlayer.setPlaybackParams(d.playPlayer.getPlaybackParams().setSpeed(((float) speed) / 10f));
                            }
                        }
                        // startSec is in seconds while seekTo takes milliseconds, so 2.5 seeks to
                        // 2500.
                        d.playPlayer.seekTo((int) (d.startSec * 1000));
                        d.playPlayer.start();
                        // The timer length is the clip length scaled by speed, in milliseconds:
                        // start 2.0 and end 5.0 give 3000 at speed 10 and 6000 at speed 5.
                        d.progressTimer = new DispatchTimer(d, (int) ((d.endSec - d.startSec) * 10000.0 / speed));
                        d.progressTimer.start();

                    } catch (IOException e) {
                        e.printStackTrace();
                        d.state = 0;
                        d.stopButton.setImageResource(R.drawable.ic_stop_u);
                        d.playButton.setImageResource(R.drawable.ic_icon_audio1);
                    }
                }
                break;
            } case 1:
                if (d.state == 0) {
                    // Playback uses the full .wav path from getAudioPath(3), and nothing happens
                    // if that file does not exist yet.
                    String saveFileName = d.getAudioPath(3);
                    if (MiscHelper.fileExists(saveFileName)) {
                        d.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
                        d.stopButton.setImageResource(R.drawable.ic_stop);
                        try {
                            // State 3 is the value the stop branch checks before it stops and
                            // resets recordPlayer.
                            d.state = 3;
                            d.recordPlayer.reset();
                            d.recordPlayer.setDataSource(saveFileName);
                            d.recordPlayer.prepare();
                            d.recordPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2: {
                final PointReadDialog d2 = owner;
                if (d2.state == 0) {
                    // Setting -1.0 clears any score kept from an earlier attempt.
                    d2.lastScore = -1.0;
                    d2.state = 1;
                    d2.recordButton.setImageResource(R.drawable.ic_record_u);
                    d2.stopButton.setImageResource(R.drawable.ic_stop);
                    d2.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
                    // f is the bare user_level name without directory or extension, and p is built
                    // from audioDir and f; both go with this handler into the TypeDispatcher given
                    // to record.
                    String f = d2.getAudioPath(0);
                    String p = MiscHelper.appendTwo(new StringBuilder(), d2.audioDir, f);
                    // The stop branch nulls recorder, so after a stop the next recording fetches
                    // SingletonHolder.instance again.
                    if (d2.recorder == null)
                        d2.recorder = SingletonHolder.instance;
                    d2.recorder.record(p, new TypeDispatcher(this, p, f, 11));
                    final int dur = d2.countdownSeconds;
                    // The countdown runs countdownSeconds converted to milliseconds, so 4 seconds
                    // gives 4000.
                    d2.recordTimer = new MultiModeCountDownTimer(d2, dur * 1000);
                    d2.recordTimer.start();
                    d2.recorder.start();
                }
                break;
            }
            // This branch is reached for actionId 3, which the stop button uses, and for any other
            // id not matched above.
            default: {
                int s = d.state;
                final ImageView play = d.playButton;
                ImageView stop = d.stopButton;
                if (s == 4 && d.playPlayer != null) {
                    d.progressTimer.cancel();
                    d.playPlayer.stop();
                    d.state = 0;
                    stop.setImageResource(R.drawable.ic_stop_u);
                    play.setImageResource(R.drawable.ic_icon_audio1);
                } else {
                    if (s == 3 && d.recordPlayer != null) {
                        d.state = 0;
                        d.recordPlayer.stop();
                        d.recordPlayer.reset();
                        d.recordButton.setImageResource(R.drawable.ic_record);
                        play.setImageResource(R.drawable.ic_icon_audio1);
                        d.playRecordButton.setImageResource(R.drawable.ic_playrecord);
                        stop.setImageResource(R.drawable.ic_stop_u);
                        final int resId = d.countdownSeconds;
                        d.recordText.setText(String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", resId));
                    } else if (s == 1) {
                        if (d.recordTimer != null) {
                            d.recordTimer.cancel();
                            d.recordTimer = null;
                        }
                        // stop() may throw IllegalStateException, which is logged and ignored so
                        // that recorder is still cleared.
                        if (d.recorder != null) {
                            try {
                                d.recorder.stop();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                            d.recorder = null;
                        }
                        stop.setImageResource(R.drawable.ic_stop_u);
                    }
                }
                break;
            }
        }
    }
}
