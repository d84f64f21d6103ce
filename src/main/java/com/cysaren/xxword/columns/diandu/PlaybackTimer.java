/*
 * Drives timed steps of a ReadingDialog by reading and writing that dialog's fields directly. The
 * first constructor makes a 2-second timer whose only work is in onFinish, where it swaps in a
 * random positive animation. The second makes a timer of a given length that ticks every 150 ms to
 * show remaining seconds. When it finishes, it pauses playback and then either moves to the next
 * page's audio with a new timer or dismisses the dialog.
 */
package com.cysaren.xxword.columns.diandu;

import android.app.Dialog;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import com.cysaren.xxword.R;
import com.cysaren.xxword.utilitis.ResourceTables;

import java.util.Locale;
import java.util.Random;

public final class PlaybackTimer extends CountDownTimer {
	
	public final int mode;
	public final ReadingDialog host;
	
	private void skipTick(long millisUntilFinished) {
		
	}
	
	public PlaybackTimer(ReadingDialog rd) {
		super(2000, 1000);
		mode = 0;
		host = rd;
	}
	
	public PlaybackTimer(ReadingDialog rd, long duration) {
		super(duration, 150); // interval
		mode = 1;
		host = rd;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		switch (mode) {
			case 0:
				break;
			case 1:
				ReadingDialog rd = host;
				// Ticks can arrive after the activity or dialog is gone, so each callback returns
				// early in those cases.
				if (rd.activity.isFinishing()) return;
				Dialog dialog = rd.dialog;
				if ((dialog == null) || (dialog.getWindow() == null)) return;

				if (rd.forceReplay)
				{
					if (rd.wordIndex == 1)
					{
						// Integer division floors, so 4999 ms shows as 4 seconds.
						long tseconds = millisUntilFinished / 1000;
						String hint = String.format(Locale.CHINESE, "录音中，点击停止或%d秒后结束", tseconds);
						rd.recordText.setText(hint);
						rd.playRecordButton.setImageResource(R.drawable.ic_playrecord_u);
					}
				}
				else
				{
					String stime = String.valueOf((int) (millisUntilFinished / 1000));
					rd.scoreText.setText(stime);
				}
				break;
		}
	}
	
	@Override
	public void onFinish() {
		switch (mode) {
			case 0:
				ReadingDialog rd = host;
				if (rd.activity.isFinishing()) return;
				if ((rd.dialog == null) ||
						(rd.dialog.getWindow() == null)) return;

				if ((rd.player != null) && (rd.forceReplay)) {
					rd.animateLayout.setVisibility(View.INVISIBLE);

					Random random = new Random();
					int index = random.nextInt(ResourceTables.POSITIVE_ANIMATIONS.length);
					int resId = ResourceTables.POSITIVE_ANIMATIONS[index];
					rd.animateView.setMovieResource(resId);
				}
				break;
			case 1:
				rd = host;
				if (rd.activity.isFinishing()) return;
				if ((rd.dialog == null) ||
						(rd.dialog.getWindow() == null)) return;
				if ((rd.player == null)) return;

				if (rd.forceReplay)
				{
					// Only wordIndex 4 pauses, resets the index to 0 and restores the stop and
					// play icons; other values do nothing here.
					if (rd.wordIndex == 4)
					{
						rd.player.pause();
						rd.wordIndex = 0;

						rd.stopButton.setImageResource(R.drawable.ic_stop_u);
						rd.playButton.setImageResource(R.drawable.ic_icon_audio1);
					}
				}
				else
				{
					rd.player.pause();
					if (rd.recordMode)
					{
						// Advances to the next page, wrapping from maxIndex back to minIndex; with
						// min 2 and max 5, page 5 goes to 2.
						if (rd.pageIndex >= rd.maxIndex)
							rd.pageIndex = rd.minIndex;
						else
							rd.pageIndex++;
						// If prepareAudio fails, no new timer starts, so the record-mode cycle
						// stops here.
						boolean success = rd.prepareAudio();
						if (success)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							{
								PlaybackParams params = rd.player.getPlaybackParams();
								float speed = params.getSpeed();
								// Speed is speed / 10, so 12 gives 1.2x. It is reset only
								// when it differs by more than 0.01.
								if (Math.abs(speed - (float)(rd.speed) / 10f) > 0.01)
								{
									params = rd.player.getPlaybackParams().setSpeed((float) (rd.speed) / 10f);
									rd.player.setPlaybackParams(params);
								}
							}

							// A startSeconds of 1.25 seeks to 1250 ms.
							int msec = (int) (rd.startSeconds * 1000.0);
							rd.player.seekTo(msec);

							rd.player.start();
							// Remaining seconds scaled by speed, in ms. For example, 6 s left at
							// speed 15 gives 6 * 10000 / 15 = 4000 ms.
							rd.countdownTimer = new PlaybackTimer(rd, (int) ((rd.totalSeconds - rd.startSeconds) * 10000.0 / rd.speed));
							rd.countdownTimer.start();
							// This label shows unscaled seconds; the new timer's next tick
							// replaces it with its own scaled count.
							String stime = String.valueOf((int) (rd.totalSeconds - rd.startSeconds));
							rd.scoreText.setText(stime);
						}
					}
					else
					{
						rd.dialog.dismiss();
					}
				}
				break;
		}
	}
}
