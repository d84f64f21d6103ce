/*
 * Builds a dialog with two switches, letter sound and word animation, each starting from a
 * constructor argument. Switch changes are passed to FlagCheckListener with index 0 or 1. Only the
 * OK button saves the current letterSound and wordAnimate fields, into the SZWSFiles
 * SharedPreferences under AbdcLetterSound and AbdcWordAnimate. Any other click just closes the
 * dialog.
 */
package com.cysaren.xxword.columns.countdown;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.cysaren.xxword.R;

public final class SettingsDialog implements View.OnClickListener {

    public final @NonNull Context context;
    public final @NonNull Dialog dialog;
    public final @NonNull View dialogView;
    /**
     * The value saved on OK; it starts as the constructor's lSound argument.
     */
    public boolean letterSound;

    public boolean wordAnimate;

    public SettingsDialog(Context ctx, boolean lSound, boolean gAnimate) {
        context = ctx;
        dialogView = View.inflate(ctx, R.layout.dialog_abdcsettings, null);
        dialog = new Dialog(ctx, R.style.DialogTools);

        Button confirmButton = dialogView.findViewById(R.id.btOK);
        Button cancelButton = dialogView.findViewById(R.id.btCancel);
        Switch letterSoundSwitch = dialogView.findViewById(R.id.swLetterSound);
        Switch wordAnimateSwitch = dialogView.findViewById(R.id.swWordAnimate);

        letterSound = lSound;
        wordAnimate = gAnimate;

        letterSoundSwitch.setChecked(lSound);
        wordAnimateSwitch.setChecked(gAnimate);
        letterSoundSwitch.setOnCheckedChangeListener(new FlagCheckListener(this, 0));
        wordAnimateSwitch.setOnCheckedChangeListener(new FlagCheckListener(this, 1));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btOK) {
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("SZWSFiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("AbdcLetterSound", letterSound);
            editor.putBoolean("AbdcWordAnimate", wordAnimate);
            // apply writes the preferences in the background, so the dialog closes without waiting
            // for the write to finish.
            editor.apply();
            dialog.dismiss();
        }

        // Cancel and any other click only close the dialog if it is showing. After OK the dialog
        // is already dismissed, so this check skips the second call.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
