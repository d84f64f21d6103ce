/*
 * Applies seek bar moves in a DtWordPaper dialog to its word-reading settings: which 0 sets the
 * interval in seconds, 1 the repeat count and any other value the speed in tenths. Each branch
 * updates the dialog field and its label view, then saves the value to the "SZWSFiles" preferences
 * under a DTWord key. fromUser is not checked, so values set from code go through the same path.
 */
package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import java.util.Locale;

import app.util.MiscHelper;

/**
 *实现语速，重复次数等参数的用户可见性和可交互性。
 */
public final class WordPaperSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Dialog that holds interval, repeatCount and speed, plus the text views that display them.
     */
    public final DtWordPaper dlg;
    /**
     * 0 selects the interval, 1 the repeat count, and any other value the speed.
     */
    public final int which;
    public WordPaperSeekListener(DtWordPaper dlg,int which){
        this.which = which;
        this.dlg = dlg;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int speedValue;SharedPreferences.Editor editor;String text;
        switch (this.which){
            case 0:
                // The interval equals progress, so 0 seconds is allowed. Only a real change plays
                // the click sound and writes the preference.
                if (this.dlg.interval != progress) {
                    this.dlg.activity.playClickSound();
                    // Progress 4 gives "读音间隔：4秒".
                    text = String.format(Locale.CHINESE, "读音间隔：%d秒", progress);
                    this.dlg.intervalText.setText(text);
                    this.dlg.interval = progress;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putInt("DTWordInterval", this.dlg.interval);
                    editor.apply();
                }
                break;
            case 1:
                // Repeat is progress + 1, so the smallest value is 1; progress 0 shows "重复次数：1次".
                if (this.dlg.repeatCount != progress + 1) {
                    this.dlg.activity.playClickSound();
                    text = String.format(Locale.CHINESE, "重复次数：%d次", progress + 1);
                    this.dlg.repeatText.setText(text);
                    this.dlg.repeatCount = progress + 1;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putInt("DTWordRepeat", this.dlg.repeatCount);
                    editor.apply();
                }
                break;
            default:

                // speed is stored in tenths
                this.dlg.speed = progress + 3;
                speedValue = this.dlg.speed;
                // Tenths become one decimal place, e.g. progress 5 gives speed 8 and "语速：0.8".
                String label = String.format(Locale.CHINESE, "语速：%.1f", speedValue / 10.0);
                // The checks run upward: 3–5 很慢, 6–7 较慢, 8–9 稍慢, 10 正常, 11–12 稍快, 13–15 较快, 16 and
                // up 很快; so speed 8 reads "语速：0.8 稍慢".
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
                // Unlike interval and repeat, speed is saved on every callback, with no change
                // check and without the click sound.
                editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                editor.putInt("DTWordSpeed", this.dlg.speed);
                // apply() updates memory at once and writes the file in the background, so saving
                // on each callback does not block the UI thread.
                editor.apply();
                break;
        }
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

    private void handleBarSeven(SeekBar seekBar)
    {

    }

    private void handleBarSix(SeekBar seekBar)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
