/*
 * Seek-bar listener that turns the bar's progress into a setting on the shared ClickListener and
 * rewrites the label next to the bar. It reacts to every progress change, whether from the user or
 * from code, and does nothing when tracking starts or stops.
 */
package com.cysaren.xxword.columns.textbook;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public final class RevealInfo implements SeekBar.OnSeekBarChangeListener {

    public final int mode;

    public final ClickListener dialog;

    public final TextView label;

    public RevealInfo(ClickListener dialog, TextView label, int mode) {

        this.mode = mode;

        this.dialog = dialog;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        var label = this.label;
        var dialog = this.dialog;

        // Mode 0 is the speech speed bar, any other mode the read-along pause bar
        switch (mode) {

            case 0:

                // Progress is offset by three, so progress 7 gives speed 10, shown as "1.0" with
                // the exactly-10 word. The bands match the ClickListener constructor.
                dialog.speed = progress + 3;
                String content = String.format(Locale.CHINESE, "语速：%.1f", dialog.speed / 10.0);

                if (dialog.speed < 6) content += " 很慢";
                else if (dialog.speed < 8) content += " 较慢";
                else if (dialog.speed < 10) content += " 稍慢";
                else if (dialog.speed == 10) content += " 正常";
                else if (dialog.speed < 13) content += " 稍快";
                else if (dialog.speed < 16) content += " 较快";
                else content += " 很快";

                label.setText(content);

                break;

            default:

                // Progress is offset by one, so progress 4 gives a five-second pause.
                dialog.readTime = progress + 1;
                label.setText(String.format(Locale.CHINESE, "跟读预留时长：%d秒", dialog.readTime));

                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {

            case 0:

                break;

            default:

                break;

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {

            case 0:

                break;

            default:

                break;

        }
    }
}
