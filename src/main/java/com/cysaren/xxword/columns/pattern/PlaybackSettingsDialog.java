/*
 * Shows a settings dialog for text display, voice source, completion behaviour and continuous
 * reading, then stores the choices and reports them to the host. A constructor inflates the
 * layout, seeds the four fields from its arguments, checks the matching controls and passes this
 * dialog to a listener on each control. show() then sizes and displays the window. Mode 0 serves
 * the pattern screen and saves under Pattern keys, while mode 1 serves the video screen and saves
 * under Video keys; both report through the host's applyGroupSettings.
 */
package com.cysaren.xxword.columns.pattern;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu2.CheckChangeListener;
import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.video.PatternRadioListener;

public final class PlaybackSettingsDialog implements View.OnClickListener  {

    public final int mode;
    public  final Context context;
    /**
     * Stored as Object but always set from a MultiCallback argument, so the casts in onClick hold.
     */
    public  final Object host;
    public  final Dialog dialog;
    public  final View contentView;
    /**
     * A showTextMode of 1 checks rbEn, 2 checks rbZh and anything else checks rbENZH; a
     * completeMode of 1 checks rbRecycle, 2 checks rbPlayNext and anything else checks rbStop.
     */
    public int showTextMode,completeMode;
    public boolean originalSound;
    public boolean continueReading;

    @Override
    public final void onClick(final View view){
        switch (mode) {
            case 0 -> {
                int viewId = view.getId();

                // OK saves the four values to the private SZWSFiles preferences with apply(),
                // which writes to disk in the background, then reports them with code 1 and closes
                // the dialog.
                if (viewId == R.id.btOK) {
                    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putInt("PatternShowTextMode", showTextMode);
                    editor.putInt("PatternCompleteMode", completeMode);
                    editor.putBoolean("PatternOriginalSound", originalSound);
                    editor.putBoolean("PatternReadTextContinue", continueReading);
                    editor.apply();
                    ((MultiCallback) host).applyGroupSettings(1, showTextMode, originalSound, continueReading, completeMode);
                    dialog.dismiss();
                }
                // Any click that finds the dialog still showing, such as Cancel, reports code 0
                // with zeroed values and closes it, leaving the preferences untouched.
                if (dialog != null && dialog.isShowing()) {
                    ((MultiCallback) host).applyGroupSettings(0, 0, false, false, 0);
                    dialog.dismiss();
                }
            }
            case 1 -> {
                int viewId = view.getId();
                // Same flow as mode 0 but with the video screen's keys, including OnCompleteMode
                // without a prefix, so the two screens keep separate settings.
                if (viewId == R.id.btOK) {
                    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putInt("VideoShowTextMode", showTextMode);
                    editor.putInt("OnCompleteMode", completeMode);
                    editor.putBoolean("VideoOriginalSound", originalSound);
                    editor.putBoolean("VideoReadTextContinue", continueReading);
                    editor.apply();
                    ((MultiCallback) host).applyGroupSettings(1, showTextMode, originalSound, continueReading, completeMode);
                    dialog.dismiss();

                }
                if (dialog != null && dialog.isShowing()) {
                    ((MultiCallback) host).applyGroupSettings(0, 0, false, false, 0);
                    dialog.dismiss();
                }
            }
        }
    }

    public void show() {
        // With no dialog or no window there is nothing to size, so show() does nothing.
        if (dialog!= null && dialog.getWindow() != null) {
            dialog.getWindow().setContentView(contentView);
            // The width is 88% of MainApp.counter, truncated, so a counter of 1080 gives 950
            // pixels; the height wraps the content.
            dialog.getWindow().setLayout((int) (MainApp.counter * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);  // 禁止返回键
            dialog.show();
        }
    }

    /**
     * Pattern-screen constructor (mode 0), which hides the rbPlayNext option.
     */
    public PlaybackSettingsDialog(Context context, MultiCallback host, int nTextMode, boolean bOriginalSound, boolean bReadTextContinue, int nOnCompleteMode) {
        this.mode = 0;
        this.context = context;
        this.host = host;
        contentView = View.inflate(context, R.layout.dialog_videosettings, null);
        dialog = new Dialog(context, R.style.DialogTools);

        Button btOK = (Button) contentView.findViewById(R.id.btOK);
        Button btCancel = contentView.findViewById(R.id.btCancel);

        RadioGroup rgText = contentView.findViewById(R.id.rgText);
        RadioGroup rgVoice = contentView.findViewById(R.id.rgVoice);
        RadioGroup rgOnComplete = contentView.findViewById(R.id.rgOnComplete);
        CheckBox cbContinue = contentView.findViewById(R.id.cbContinue);
        RadioButton rbPlayNext = contentView.findViewById(R.id.rbPlayNext);
        rbPlayNext.setVisibility(View.GONE);

        showTextMode = nTextMode;
        completeMode = nOnCompleteMode;
        originalSound = bOriginalSound;
        continueReading = bReadTextContinue;

        // The controls are checked before any listener is attached, so seeding them does not fire
        // the listeners.
        if (showTextMode == 1) {
            rgText.check(R.id.rbEn);
        } else if (showTextMode == 2) {
            rgText.check(R.id.rbZh);
        } else {
            rgText.check(R.id.rbENZH);
        }

        if (completeMode == 1) {
            rgOnComplete.check(R.id.rbRecycle);
        } else if (completeMode == 2) {
            rgOnComplete.check(R.id.rbPlayNext);
        } else {
            rgOnComplete.check(R.id.rbStop);
        }

        if (originalSound) {
            rgVoice.check(R.id.rbOrigin);
        } else {
            rgVoice.check(R.id.rbRecord);
        }
        cbContinue.setChecked(continueReading);
        // Each group's listener gets this dialog plus 0, 1 or 2 for text, completion and voice,
        // and the checkbox listener gets 1 for this mode.
        rgText.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        rgOnComplete.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        rgVoice.setOnCheckedChangeListener(new RadioCheckListener(this, 2));
        cbContinue.setOnCheckedChangeListener(new CheckChangeListener(1, this));

        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }
    /**
     * Video-screen constructor (mode 1); the byte argument only tells this overload apart and is
     * never read, and rbPlayNext stays visible.
     */
    public PlaybackSettingsDialog(Context context, MultiCallback host, int nTextMode, boolean bOriginalSound, boolean bReadTextContinue, int nOnCompleteMode, byte nothing) {
        this.mode = 1;
        this.context = context;
        this.host = host;
        contentView = View.inflate(context, R.layout.dialog_videosettings, null);
        dialog = new Dialog(context, R.style.DialogTools);

        Button btOK = (Button) contentView.findViewById(R.id.btOK);
        Button btCancel = contentView.findViewById(R.id.btCancel);

        RadioGroup rgText = contentView.findViewById(R.id.rgText);
        RadioGroup rgVoice = contentView.findViewById(R.id.rgVoice);
        RadioGroup rgOnComplete = contentView.findViewById(R.id.rgOnComplete);
        CheckBox cbContinue = contentView.findViewById(R.id.cbContinue);

        showTextMode = nTextMode;
        completeMode = nOnCompleteMode;
        originalSound = bOriginalSound;
        continueReading = bReadTextContinue;

        if (showTextMode == 1) {
            rgText.check(R.id.rbEn);
        } else if (showTextMode == 2) {
            rgText.check(R.id.rbZh);
        } else {
            rgText.check(R.id.rbENZH);
        }

        if (completeMode == 1) {
            rgOnComplete.check(R.id.rbRecycle);
        } else if (completeMode == 2) {
            rgOnComplete.check(R.id.rbPlayNext);
        } else {
            rgOnComplete.check(R.id.rbStop);
        }

        if (originalSound) {
            rgVoice.check(R.id.rbOrigin);
        } else {
            rgVoice.check(R.id.rbRecord);
        }
        cbContinue.setChecked(continueReading);
        // Here PatternRadioListener and checkbox code 2 take the place of the mode 0 listeners.
        rgText.setOnCheckedChangeListener(new PatternRadioListener(this, 0));
        rgOnComplete.setOnCheckedChangeListener(new PatternRadioListener(this, 1));
        rgVoice.setOnCheckedChangeListener(new PatternRadioListener(this, 2));
        cbContinue.setOnCheckedChangeListener(new CheckChangeListener(2, this));

        btOK.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }
}
