/*
 * Handles the reading dialog's audio buttons: action 0 plays the loaded track from startSeconds, 1
 * plays back the recording, 2 starts recording and any other value stops what is active.
 * ReadingDialog.wordIndex holds the shared state: 0 idle, 4 track playing, 3 recording playback
 * and 1 recording. Each start action runs only from state 0, so one activity runs at a time. The
 * stop branch returns states 4 and 3 to 0, and button icons switch to their _u variants while
 * active.
 */
package com.cysaren.xxword.columns.diandu;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.countdown.MultiModeCountDownTimer;
import com.cysaren.xxword.utilitis.SingletonHolder;

import java.io.IOException;
import java.util.Locale;

import app.click.TypeDispatcher;
import app.util.MiscHelper;

public final class PlaybackClickListener
implements View.OnClickListener
{

	public final int action;
	public final ReadingDialog controller;

	public PlaybackClickListener(ReadingDialog controller, int action)
	{
		this.action = action;
		this.controller = controller;
	}

	@Override
	public final void onClick(final View view)
	{
		final ReadingDialog caller = controller;

		switch (action) {
			case 0:
			{
				// The state is set to 4 before preparing, and the catch below rolls it back to 0
				// and restores the idle icons if loading fails.
				if (caller.wordIndex == 0 && caller.forceReplay) {
					caller.playButton.setImageResource(R.drawable.ic_icon_audio1_u);
					caller.stopButton.setImageResource(R.drawable.ic_stop);
					caller.wordIndex = 4;
					caller.player.pause();
					try {
						// The same player is reset and reloaded with loadedPath on each play.
						caller.player.reset();
						caller.player.setDataSource(caller.loadedPath);
						caller.player.prepare();
						// Playback speed needs API 23. speed is in tenths, so 15 gives 1.5x,
						// and the speed is reset only when it differs by more than 0.01.
						if (Build.VERSION.SDK_INT >= 23) {
							if (Math.abs(caller.player.getPlaybackParams().getSpeed() - (((float)caller.speed / 10.0F))) > 0.01) {
								caller.player.setPlaybackParams(caller.player.getPlaybackParams().setSpeed((float)caller.speed / 10.0F));
							}
						}
						caller.player.seekTo((int) (1000.0 * caller.startSeconds));
						caller.player.start();
						// The remaining time in ms is divided by speed. For example, 6 s left at
						// speed 15 gives 60000/15 = 4000 ms.
						caller.countdownTimer = new PlaybackTimer(caller, (int) ((caller.totalSeconds - caller.startSeconds) * 10000.0 / (double) caller.speed));
						caller.countdownTimer.start();
					} catch (IOException e) {
						e.printStackTrace();
						caller.wordIndex = 0;
						caller.stopButton.setImageResource(R.drawable.ic_stop_u);
						caller.playButton.setImageResource(R.drawable.ic_icon_audio1);
					}
				}
				return;
			}
			case 1:
			{
				// Runs only while the activity is not finishing and the file from getAudioPath(3)
				// exists; otherwise the click does nothing and the state stays 0.
				if (!caller.activity.isFinishing() && caller.forceReplay && caller.wordIndex == 0) {
					String loadpath = caller.getAudioPath(3);
					if (MiscHelper.fileExists(loadpath)) {
						caller.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
						caller.stopButton.setImageResource(R.drawable.ic_stop);
						try {
							caller.wordIndex = 3;
							caller.tipPlayer.reset();
							caller.tipPlayer.setDataSource(loadpath);
							caller.tipPlayer.prepare();
							caller.tipPlayer.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return;
			}
			case 2:
			{
				if (caller.wordIndex == 0) {
					caller.wordIndex = 1;
					caller.recordButton.setImageResource(R.drawable.ic_record_u);
					caller.stopButton.setImageResource(R.drawable.ic_stop);
					caller.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);

					String filename = caller.getAudioPath(0);
					// The recording goes under audioDir with the name from getAudioPath(0); both
					// the name and the full path go to the TypeDispatcher given to prepare.
					final String savepath = MiscHelper.appendTwo(new StringBuilder(), caller.audioDir, filename);
					if (caller.pageTrack == null) {
						caller.pageTrack = SingletonHolder.instance;
					}
					caller.pageTrack.prepare(savepath, new TypeDispatcher(this, savepath, filename, 8));

					// pageRecord counts countdownSeconds in milliseconds, so 30 gives 30000, and
					// it is started just before pageTrack.
					caller.pageRecord = new MultiModeCountDownTimer(caller, caller.countdownSeconds * 1000);
					caller.pageRecord.start();
					caller.pageTrack.start();
				}
				return;
			}
			default:
			{
				if (!caller.activity.isFinishing() && caller.forceReplay) {
					// The state is read once before the branches, since each branch may change
					// wordIndex.
					final int indexedPosition = caller.wordIndex;
					final ImageView playbtn = caller.playButton;
					final ImageView stopbtn = caller.stopButton;

					if (indexedPosition == 4 && caller.player != null) {
						// The timer started with playback is cancelled together with the player.
						caller.countdownTimer.cancel();
						caller.player.stop();
						caller.wordIndex = 0;
						stopbtn.setImageResource(R.drawable.ic_stop_u);
						playbtn.setImageResource(R.drawable.ic_icon_audio1);
					} else if (indexedPosition == 3 && caller.tipPlayer != null) {
						caller.wordIndex = 0;
						caller.tipPlayer.stop();
						caller.tipPlayer.reset();
						caller.recordButton.setImageResource(R.drawable.ic_record);
						playbtn.setImageResource(R.drawable.ic_icon_audio1);
						caller.playRecordButton.setImageResource(R.drawable.ic_playrecord);
						stopbtn.setImageResource(R.drawable.ic_stop_u);
						// The record prompt is rewritten with the current countdownSeconds, for
						// example 30 gives "点击录音，30秒后自动结束".
						String countdownText = String.format(Locale.CHINESE, "点击录音，%d秒后自动结束", caller.countdownSeconds);
						caller.recordText.setText(countdownText);
					} else if (indexedPosition == 1) {
						if (caller.pageRecord != null) {
							caller.pageRecord.cancel();
							caller.pageRecord = null;
						}
						if (caller.pageTrack != null) {
							// The IllegalStateException from stop is caught so that pageTrack is
							// still cleared below.
							try {
								caller.pageTrack.stop();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							caller.pageTrack = null;
						}
						stopbtn.setImageResource(R.drawable.ic_stop_u);
					}
				}
				return;
			}
		}
	}

}
