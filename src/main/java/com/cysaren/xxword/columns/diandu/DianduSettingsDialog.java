/*
 * Builds the settings dialog for the two 点读 players, using the original layout (mode 0) or the 点读2
 * layout (mode 1). Each constructor fills the seek bar, speed label and two radio groups from the
 * values passed in, then attaches listeners that write user edits straight into the public speed,
 * showText and originalSound fields. onClick reads those fields. On OK it saves them under
 * mode-specific keys in the SZWSFiles preferences and passes them to the SwitchDelegate, while any
 * other button sends a zeroed applyPlayConfig call.
 */
package com.cysaren.xxword.columns.diandu;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import app.dispatch.SwitchDelegate;
import com.cysaren.xxword.columns.diandu2.LanguageCheckListener;

import java.util.Locale;

public final class DianduSettingsDialog implements android.view.View.OnClickListener {
	public final Dialog dlg;
	public final View v;
	/**
	 * Held as Object and cast to SwitchDelegate in onClick; both constructors store a
	 * SwitchDelegate, so the cast holds.
	 */
	public final Object callback;
	/**
	 * Working values that the listeners overwrite as the user edits; onClick persists whatever
	 * they hold when OK is pressed.
	 */
	public int speed;
	public int showText;
	public boolean originalSound;
	public final Context context;
	/**
	 * 0 selects the original layout and preference keys, 1 the 点读2 ones; fixed by which
	 * constructor ran.
	 */
	public final int mode;

	// 点读设置
	public DianduSettingsDialog(
		Context ctx, SwitchDelegate cbk, int speed, int showText, boolean originalSound
	) {
		this.mode = 0;
		this.context = ctx;
		this.callback = cbk;

		v = View.inflate(ctx, R.layout.dialog_ddsettings, null);
		dlg = new Dialog(ctx, R.style.DialogTools);
		Button btOK = (Button) v.findViewById(R.id.btOK);
		Button btCancel = (Button) v.findViewById(R.id.btCancel);
		SeekBar sbSpeed = (SeekBar) v.findViewById(R.id.sbSpeed);
		TextView tvSpeed = (TextView) v.findViewById(R.id.tvSpeed);
		RadioGroup rgText = (RadioGroup) v.findViewById(R.id.rgText);
		RadioGroup rgVoice = (RadioGroup) v.findViewById(R.id.rgVoice);
		LinearLayout llCheckBox = (LinearLayout) v.findViewById(R.id.llCheckBox);
		// Hides the checkbox and read-time rows, which this dialog gives no values to.
		llCheckBox.setVisibility(View.GONE);
		LinearLayout llReadTime = (LinearLayout) v.findViewById(R.id.llReadTime);
		llReadTime.setVisibility(View.GONE);

		this.speed = speed;
		this.showText = showText;
		this.originalSound = originalSound;

		// 语速
		sbSpeed.setProgress(speed - 3);
		// The seek bar holds speed minus 3, so progress 0 means speed 3, and the label shows
		// speed/10 to one decimal. For example, speed 10 gives 语速：1.0 正常 and speed 7 gives 0.7 较慢.
		// The progress is set before the listener is attached, so it does not call back.
		String sSpeed = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
		// Bands: below 6 很慢, 6–7 较慢, 8–9 稍慢, exactly 10 正常, 11–12 稍快, 13–15 较快, 16 and up 很快;
		// SpeedSeekBarListener repeats this table and must stay in step.
		if (this.speed < 6)
		{
			sSpeed += " 很慢";
		}
		else if (this.speed < 8)
		{
			sSpeed += " 较慢";
		}
		else if (this.speed < 10)
		{
			sSpeed += " 稍慢";
		}
		else if (this.speed == 10)
		{
			sSpeed += " 正常";
		}
		else if (this.speed < 13)
		{
			sSpeed += " 稍快";
		}
		else if (this.speed < 16)
		{
			sSpeed += " 较快";
		}
		else
		{
			sSpeed += " 很快";
		}
		tvSpeed.setText(sSpeed);

		// 文字显示方式
		if (this.showText == 1)
		{
			// showText 1 checks rbEn, 2 checks rbZh, and any other value falls back to rbENZH.
			rgText.check(R.id.rbEn);
		}
		else if (this.showText == 2)
		{
			rgText.check(R.id.rbZh);
		}
		else
		{
			rgText.check(R.id.rbENZH);
		}

		// 使用原始录音
		if (originalSound)
		{
			rgVoice.check(R.id.rbOrigin);
		}
		else
		{
			rgVoice.check(R.id.rbRecord);
		}

		// 语速调整监听
		sbSpeed.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, tvSpeed, 0));

		// 文字显示监听
		rgText.setOnCheckedChangeListener(new OptionRadioListener(this, 0));

		// 声音来源监听
		rgVoice.setOnCheckedChangeListener(new OptionRadioListener(this, 1));

		btOK.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	// 点读2设置
	public DianduSettingsDialog(
		Context ctx, SwitchDelegate cbk, int speed, int showText, boolean originalSound, byte b
	) {
		// The trailing byte only picks this overload; its value is never read.
		this.mode = 1;
		this.context = ctx;
		this.callback = cbk;

		// Set up like the first constructor but hides no rows, and its radio groups report through
		// LanguageCheckListener.
		v = View.inflate(ctx, R.layout.dialog_diandu2settings, null);
		dlg = new Dialog(ctx, R.style.DialogTools);
		Button btOK = (Button) v.findViewById(R.id.btOK);
		Button btCancel = (Button) v.findViewById(R.id.btCancel);
		SeekBar sbSpeed = (SeekBar) v.findViewById(R.id.sbSpeed);
		TextView tvSpeed = (TextView) v.findViewById(R.id.tvSpeed);
		RadioGroup rgText = (RadioGroup) v.findViewById(R.id.rgText);
		RadioGroup rgVoice = (RadioGroup) v.findViewById(R.id.rgVoice);

		this.speed = speed;
		this.showText = showText;
		this.originalSound = originalSound;

		// 语速
		sbSpeed.setProgress(speed - 3);
		String sSpeed = String.format(Locale.CHINESE, "语速：%.1f", speed / 10.0);
		if (this.speed < 6)
		{
			sSpeed += " 很慢";
		}
		else if (this.speed < 8)
		{
			sSpeed += " 较慢";
		}
		else if (this.speed < 10)
		{
			sSpeed += " 稍慢";
		}
		else if (this.speed == 10)
		{
			sSpeed += " 正常";
		}
		else if (this.speed < 13)
		{
			sSpeed += " 稍快";
		}
		else if (this.speed < 16)
		{
			sSpeed += " 较快";
		}
		else
		{
			sSpeed += " 很快";
		}
		tvSpeed.setText(sSpeed);

		// 文字显示方式
		if (this.showText == 1)
		{
			rgText.check(R.id.rbEn);
		}
		else if (this.showText == 2)
		{
			rgText.check(R.id.rbZh);
		}
		else
		{
			rgText.check(R.id.rbENZH);
		}

		// 使用原始录音
		if (originalSound)
		{
			rgVoice.check(R.id.rbOrigin);
		}
		else
		{
			rgVoice.check(R.id.rbRecord);
		}

		// 语速调整监听
		sbSpeed.setOnSeekBarChangeListener(new SpeedSeekBarListener(this, tvSpeed, 1));

		// 文字显示监听
		rgText.setOnCheckedChangeListener(new LanguageCheckListener(this, 0));

		// 声音来源监听
		rgVoice.setOnCheckedChangeListener(new LanguageCheckListener(this, 1));

		btOK.setOnClickListener(this);
		btCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Mode 0 and every other mode run the same steps and differ only in the preference keys
		// written.
		switch (mode)
		{
			// 点读设置
			case 0:
			{
				int vid = v.getId();
				SwitchDelegate cb = (SwitchDelegate)callback;
				Dialog dlg = this.dlg;

				// 确定
				if (vid == R.id.btOK)
				{
					// apply() writes in the background; the callback below reads the fields
					// directly and does not wait for it.
					SharedPreferences xxwordPrefs = context.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = xxwordPrefs.edit();

					editor.putInt("DDSpeed", speed);
					editor.putInt("DDShowTextMode", showText);
					editor.putBoolean("DDOriginalSound", originalSound);
					editor.apply();

					// 回调新设置
					cb.applyPlayConfig(1, speed, showText, originalSound);
					// Dismissing here makes the isShowing check below false, so an OK click sends
					// only the applyPlayConfig(1, …) call.
					dlg.dismiss();
				}

				// 取消
				if (dlg != null)
				{
					if (dlg.isShowing())
					{
						// Reached by Cancel or any non-OK click while the dialog shows; the zeroed
						// arguments carry no settings.
						cb.applyPlayConfig(0, 0, 0, false);
						dlg.dismiss();
					}
				}

				break;
			}

			// 点读2设置
			case 1:
			default:
			{
				int vid = v.getId();
				SwitchDelegate cb = (SwitchDelegate)callback;
				Dialog dlg = this.dlg;

				// 确定
				if (vid == R.id.btOK)
				{
					SharedPreferences xxwordPrefs = context.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = xxwordPrefs.edit();

					editor.putInt("Diandu2Speed", speed);
					editor.putInt("Diandu2ShowCN", showText);
					editor.putBoolean("Diandu2OriginalSound", originalSound);
					editor.apply();

					// 回调新设置
					cb.applyPlayConfig(1, speed, showText, originalSound);
					dlg.dismiss();
				}

				// 取消
				if (dlg != null)
				{
					if (dlg.isShowing())
					{
						cb.applyPlayConfig(0, 0, 0, false);
						dlg.dismiss();
					}
				}

				break;
			}
		}
	}
}
