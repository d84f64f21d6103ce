/*
 * Turns seek bar moves in a DtTextOnline dialog into playback settings, with which choosing the
 * bar: 0 is the reading interval, 1 the repeat count and any other value the speed. Each branch
 * maps progress to a value, stores it in the dialog's field, shows a Chinese label in the matching
 * text view and saves it to the "SZWSFiles" preferences under a DTTextOnline key. fromUser is not
 * checked, so a setProgress call from code is handled like a drag.
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

import app.util.MiscHelper;

public final class TextOnlineSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Dialog whose interval, repeatCount and speed fields and label views this listener updates.
     */
    public final DtTextOnline dlg;
    public final int which;
    public TextOnlineSeekListener(DtTextOnline dlg, int which){
        this.which = which;
        this.dlg = dlg;
    }

    private void handleBarTwo(SeekBar seekBar)
    {

    }

    private void handleBarThree(SeekBar seekBar)
    {

    }

    private void handleBarFour(SeekBar seekBar)
    {

    }

    private void handleBarFive(SeekBar seekBar)
    {

    }

    private void handleBarSix(SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int speedValue;SharedPreferences.Editor editor;String text;
        switch (this.which){
            case 0:
                // Progress 0 means a 2-second interval, so this bar never gives less than 2. Only
                // a real change plays the click sound and saves, so a same-value callback leaves
                // playback running.
                if (this.dlg.interval != progress + 2) {
                    this.dlg.activity.playClickSound();
                    text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress + 2);
                    this.dlg.intervalText.setText(text);
                    this.dlg.interval = progress + 2;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putInt("DTTextOnlineInterval", this.dlg.interval);
                    // apply() updates the preferences in memory at once and writes to disk in the
                    // background, so the UI thread is not blocked.
                    editor.apply();
                }
                break;
            case 1:
                // Repeat is progress + 1, so it is at least 1; progress 2 gives "重复次数：3次".
                if (this.dlg.repeatCount != progress + 1) {
                    this.dlg.activity.playClickSound();
                    text = String.format(Locale.CHINESE, "重复次数：%d次", progress + 1);
                    this.dlg.repeatText.setText(text);
                    this.dlg.repeatCount = progress + 1;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putInt("DTTextOnlineRepeat", this.dlg.repeatCount);
                    editor.apply();
                }
                break;
            default:
                // speed is stored in tenths
                this.dlg.speed = progress + 3;
                speedValue = this.dlg.speed;
                // With progress 7 the speed is 10, and the label reads "语速：1.0" before the band
                // word is added.
                String label = String.format(Locale.CHINESE, "语速：%.1f", speedValue / 10.0);
                // Bands by tenths are 3–5 很慢, 6–7 较慢, 8–9 稍慢, exactly 10 正常, 11–12 稍快, 13–15 较快,
                // and 16 or more 很快; the checks run upward, so the first true one wins.
                if (this.dlg.speed < 6) {

                    label = label + " 很慢";
                } else if (this.dlg.speed < 8) {

                    label = label + " 较慢";

                } else if (this.dlg.speed < 10) {

                    label = label + " 稍慢";
                } else if (this.dlg.speed == 10) {

                    label = label + " 正常";

                } else if (this.dlg.speed < 13) {

                    label = label + " 稍快";

                } else if (this.dlg.speed < 16) {

                    label = label + " 较快";

                } else {

                    label = label + " 很快";
                }
                this.dlg.speedText.setText(label);
                // Unlike the other bars, speed is saved on every callback, with no change check
                // and without the click sound.
                editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                editor.putInt("DTTextOnlineSpeed", this.dlg.speed);
                editor.apply();
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    private void handleBarOne(SeekBar seekBar) { }
}
