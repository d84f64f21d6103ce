package com.cysaren.xxword.columns.tingxie;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.util.MiscHelper;

/**
 * 实现用户对"循环/不循环" "固定/乱序"的选择，使之有效。
 */
public final class TextPaperCheckListener implements CompoundButton.OnCheckedChangeListener {


    public final DtTextPaper dlg;
    public final int which;
    public TextPaperCheckListener(DtTextPaper dlg, int which){
        this.which = which;
        this.dlg = dlg;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        SharedPreferences.Editor editor;
        // which 0 is the loop box, and any other value the shuffle box. Both save into SZWSFiles
        // under DTText keys.
        switch (this.which){
            case 0:
                // Callbacks that leave the value unchanged are skipped, so the click sound plays only on
                // a real toggle. A loop change is only saved; the list is not rebuilt.
                if (this.dlg.loop != isChecked)
                {
                    this.dlg.activity.playClickSound();
                    this.dlg.loop = isChecked;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putBoolean("DTTextLoop", this.dlg.loop);
                    editor.apply();
                }
                break;
            default:

                if (this.dlg.shuffle != isChecked)
                {
                    this.dlg.activity.playClickSound();
                    // Shuffle clicks and pauses playback, stores the flag under DTTextDisturb, and
                    // calls setupList last, so the list is rebuilt once the new flag is in place.
                    DtTextPaper.pause(this.dlg);
                    this.dlg.shuffle = isChecked;
                    editor = MiscHelper.getPrefsEditor(this.dlg.activity, "SZWSFiles", 0);
                    editor.putBoolean("DTTextDisturb", this.dlg.shuffle);
                    editor.apply();
                    this.dlg.setupList();
                }
                break;
        }
    }
}
