/*
 * Builds the textbook playback settings dialog: it inflates the settings layout, creates a styled
 * Dialog, seeds every control from the constructor arguments and then attaches listeners. The
 * seek-bar, radio-group and check-box listeners each hold this object and write the user's choices
 * into its public fields, which act as the working copy of the settings. onClick either saves that
 * copy to shared preferences and reports it with flag 1, or reports a cancel with flag 0. Nothing
 * here shows the dialog.
 */
package com.cysaren.xxword.columns.textbook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaren.xxword.R;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;

import java.util.Locale;

public final class ClickListener implements View.OnClickListener {

    public final Context context;

    public final Dialog dialog;
    public final View view;

    /**
     * Read-along pause in whole seconds. Its seek bar is offset by one.
     */
    public int readTime;

    public int showTextMode;

    public int loopMode;

    /**
     * Speech speed in tenths: 10 is displayed as 1.0 and 15 as 1.5.
     */
    public int speed;

    public boolean originalSound;

    public boolean showTextDetail;

    public boolean readTextContinue;

    public final MultiCallback listener;

    public ClickListener(Context context, MultiCallback listener, int speed, int readTime, int showTextMode,
                         int loopMode, boolean originalSound, boolean showTextDetail, boolean readTextContinue) {
        this.context = context;
        this.listener = listener;

        view = View.inflate(context, R.layout.dialog_textsettings, null);
        dialog = new Dialog(context, R.style.DialogTools);

        final Button btOK = view.findViewById(R.id.btOK);
        final Button btCancel = view.findViewById(R.id.btCancel);
        final SeekBar sbSpeed = view.findViewById(R.id.sbSpeed);
        final TextView tvSpeed = view.findViewById(R.id.tvSpeed);
        final SeekBar sbReadTime = view.findViewById(R.id.sbReadTime);
        final TextView tvReadTime = view.findViewById(R.id.tvReadTime);
        final RadioGroup rgText = view.findViewById(R.id.rgText);
        final RadioGroup rgVoice = view.findViewById(R.id.rgVoice);
        final RadioGroup rgLoop = view.findViewById(R.id.rgLoop);
        final CheckBox cbDetail = view.findViewById(R.id.cbDetail);
        final CheckBox cbContinue = view.findViewById(R.id.cbContinue);

        this.speed = speed;
        this.readTime = readTime;
        this.showTextMode = showTextMode;
        this.loopMode = loopMode;
        this.originalSound = originalSound;
        this.showTextDetail = showTextDetail;
        this.readTextContinue = readTextContinue;

        // The speed seek bar starts at 3, i.e. 0.3x
        sbSpeed.setProgress(speed - 3);

        // The same label is built in RevealInfo for mode 0, so both must change together. The
        // bands are below 6, below 8, below 10, exactly 10, below 13, below 16 and the rest, so
        // speed 12 shows "1.2" plus the fifth word.
        String content = String.format(Locale.CHINESE, "语速：%.1f", this.speed / 10.0);

        if (this.speed < 6) content += " 很慢";
        else if (this.speed < 8) content += " 较慢";
        else if (this.speed < 10) content += " 稍慢";
        else if (this.speed == 10) content += " 正常";
        else if (this.speed < 13) content += " 稍快";
        else if (this.speed < 16) content += " 较快";
        else content += " 很快";

        tvSpeed.setText(content);

        // Progress 0 stands for one second, so readTime 5 puts the bar at 4.
        sbReadTime.setProgress(readTime - 1);
        tvReadTime.setText(String.format(Locale.CHINESE, "跟读预留时长：%d秒", this.readTime));

        // Any mode other than 1 or 2 falls back to rbENZH, just as any loopMode other than 1 or 2
        // below selects rbSection.
        if (this.showTextMode == 1) rgText.check(R.id.rbEn);
        else if (this.showTextMode == 2) rgText.check(R.id.rbZh);
        else rgText.check(R.id.rbENZH);

        switch (loopMode) {

            case 1:
                rgLoop.check(R.id.rbUnit);
                break;

            case 2:
                rgLoop.check(R.id.rbBook);
                break;

            default:
                rgLoop.check(R.id.rbSection);
                break;
        }

        if (this.originalSound) rgVoice.check(R.id.rbOrigin);
        else rgVoice.check(R.id.rbRecord);

        cbDetail.setChecked(this.showTextDetail);
        cbContinue.setChecked(this.readTextContinue);

        // Listeners are attached only after every control is seeded, so the setProgress and check
        // calls above do not call back into the fields just copied.
        sbSpeed.setOnSeekBarChangeListener(new RevealInfo(this, tvSpeed, 0));
        sbReadTime.setOnSeekBarChangeListener(new RevealInfo(this, tvReadTime, 1));

        rgText.setOnCheckedChangeListener(new TextbookRadioListener(this, 0));
        rgLoop.setOnCheckedChangeListener(new TextbookRadioListener(this, 1));
        rgVoice.setOnCheckedChangeListener(new TextbookRadioListener(this, 2));
        cbDetail.setOnCheckedChangeListener(new ReadItem(this, 0));
        cbContinue.setOnCheckedChangeListener(new ReadItem(this, 1));

        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btOK) {

            SharedPreferences.Editor editor = context.
                    getApplicationContext().
                    getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE).
                    edit();

            // Each field goes under its own key in the application context's private "SZWSFiles"
            // file. apply() queues the write without blocking, and the same values go straight to
            // the callback below.
            editor.putInt("TextSpeed", speed).
                    putInt("ReadTime", readTime).
                    putInt("ShowTextMode", showTextMode).
                    putInt("LoopMode", loopMode).
                    putBoolean("OriginalSound", originalSound).
                    putBoolean("ShowTextDetail", showTextDetail).
                    putBoolean("ReadTextContinue", readTextContinue).
                    apply();

            // Flag 1 marks a confirmed change. The cancel branch passes flag 0 with zeroed values,
            // which are not the current settings.
            listener.applyPlaybackSettings(1, speed, readTime, showTextMode,
                    loopMode, originalSound, showTextDetail, readTextContinue);

            dialog.dismiss();

        }

        // Any other close of a still-showing dialog reports a cancel
        if (dialog != null && dialog.isShowing()) {
            // On the UI thread the dismiss() after OK clears isShowing, so a confirmed click does
            // not also report a cancel here. btCancel and any other view reach only this branch.
            listener.applyPlaybackSettings(0, 0, 0, 0, 0,
                    false, false, false);

            dialog.dismiss();
        }

    }
}
