/*
 * Tracks the speed seek bar of DianduSettingsDialog. Each progress change converts the position to
 * a speed, writes it into the owning dialog's speed field and redraws the label beside the bar.
 * The mode only selects between two identical branches, and the touch start and stop callbacks do
 * nothing.
 */
package com.cysaren.xxword.columns.diandu;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	/**
	 * Typed as a click listener but cast to DianduSettingsDialog on every progress change, so any
	 * other owner throws ClassCastException.
	 */
	public final View.OnClickListener owner;
	public final TextView tv;

	public SpeedSeekBarListener(View.OnClickListener owner, TextView tv, int mode)
	{
		this.mode = mode;
		this.owner = owner;
		this.tv = tv;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		switch(mode)
		{
			case 0:
				break;

			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress 0 maps to speed 3, undoing the speed - 3 the dialog uses to preset the bar;
		// e.g. progress 9 gives speed 12, shown as 语速：1.2 稍快. fromUser is ignored, so programmatic
		// changes update the field too.
		int speed = progress + 3;
		TextView tv = this.tv;
		View.OnClickListener owner = this.owner;

		switch(mode)
		{
			case 0: {
				DianduSettingsDialog owner2 = (DianduSettingsDialog)owner;
				owner2.speed = speed;

				String sSpeed = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);

				if (owner2.speed < 6)
				{
					sSpeed += " 很慢";
				}
				else if (owner2.speed < 8)
				{
					sSpeed += " 较慢";
				}
				else if (owner2.speed < 10)
				{
					sSpeed += " 稍慢";
				}
				else if (owner2.speed == 10)
				{
					sSpeed += " 正常";
				}
				else if (owner2.speed < 13)
				{
					sSpeed += " 稍快";
				}
				else if (owner2.speed < 16)
				{
					sSpeed += " 较快";
				}
				else
				{
					sSpeed += " 很快";
				}

				tv.setText(sSpeed);
				break;
			}

			default: {
				DianduSettingsDialog owner2 = (DianduSettingsDialog)owner;
				owner2.speed = speed;

				String sSpeed = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);

				if (owner2.speed < 6)
				{
					sSpeed += " 很慢";
				}
				else if (owner2.speed < 8)
				{
					sSpeed += " 较慢";
				}
				else if (owner2.speed < 10)
				{
					sSpeed += " 稍慢";
				}
				else if (owner2.speed == 10)
				{
					sSpeed += " 正常";
				}
				else if (owner2.speed < 13)
				{
					sSpeed += " 稍快";
				}
				else if (owner2.speed < 16)
				{
					sSpeed += " 较快";
				}
				else
				{
					sSpeed += " 很快";
				}

				tv.setText(sSpeed);
				break;
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		switch(mode)
		{
			case 0:
				break;

			default:
				break;
		}
	}
}
