/*
 * Reacts to the three seek bars on a DtWordOnline settings panel, with mode choosing which setting
 * a bar controls. Each branch writes the new value into owner, refreshes the matching label and
 * stores the value in the "SZWSFiles" preferences, so the owner's field and the saved value stay
 * in step.
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import app.util.MiscHelper;

import java.util.Locale;

public final class SettingsSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Any value other than 0 or 1 handles speed, 1 handles the repeat count and 0 handles the
     * interval.
     */
    public final int mode;
    public final DtWordOnline owner;

    public SettingsSeekBarListener(DtWordOnline owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }


    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean isStop)
    {
        switch (mode)
        {
            default:
            {
                // The offset of 3 makes progress 0 give a speed of 0.3. The label shows speed /
                // 10, so progress 7 gives speed 10, shown as "1.0" with the normal tag.
                owner.speed = progress + 3;
                String text = String.format(Locale.CHINESE, "语速：%.1f", owner.speed / 10.0);
                // The bands run from very slow below 6, through normal at exactly 10, to very fast
                // at 16 and above. For example, speed 12 is tagged slightly fast.
                if (owner.speed < 6)
                    text += " 很慢";
                else if (owner.speed < 8)
                    text += " 较慢";
                else if (owner.speed < 10)
                    text += " 稍慢";
                else if (owner.speed == 10)
                    text += " 正常";
                else if (owner.speed < 13)
                    text += " 稍快";
                else if (owner.speed < 16)
                    text += " 较快";
                else
                    text += " 很快";
                owner.speedText.setText(text);
                // Speed is saved on every callback, even when unchanged, and without the click sound.
                SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(owner.activity, "SZWSFiles", 0);
                sp.putInt("DTWordOnlineSpeed", owner.speed);
                sp.apply();
                break;
            }
            case 1:
            {
                // Progress is shifted by one, so the lowest bar position means one repeat and
                // never zero.
                progress += 1;
                // The sound, label and save happen only when the count actually changes.
                if (progress != owner.repeatCount)
                {
                    owner.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "重复次数：%d次", progress);
                    owner.repeatText.setText(text);
                    owner.repeatCount = progress;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(owner.activity, "SZWSFiles", 0);
                    sp.putInt("DTWordOnlineRepeat", owner.repeatCount);
                    sp.apply();
                }
                break;
            }
            case 0:
            {
                // The bar position is the interval in seconds, so 0 means no gap between readings.
                if (owner.intervalSeconds != progress)
                {
                    owner.activity.playClickSound();
                    String text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    owner.intervalText.setText(text);
                    owner.intervalSeconds = progress;
                    SharedPreferences.Editor sp = MiscHelper.getPrefsEditor(owner.activity, "SZWSFiles", 0);
                    sp.putInt("DTWordOnlineInterval", owner.intervalSeconds);
                    sp.apply();
                }
                break;
            }
        }
    }

    /**
     * Tracking start and stop need no action, because every change is already handled in
     * onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
