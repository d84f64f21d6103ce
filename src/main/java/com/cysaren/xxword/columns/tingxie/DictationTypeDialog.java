/*
 * Shows a dialog for choosing one of four dictation types and, in debug builds only, a set of word
 * levels. Each button click records a type code (1 to 4) and, for the two word buttons, a level
 * bitmask, then dismisses the dialog. Both values are set before dismiss(), so they are already in
 * place when the dismiss listener installed by the constructor runs. Which sections are visible
 * depends on MainApp state that is read once, at construction time.
 */
package com.cysaren.xxword.columns.tingxie;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cysaren.xxword.R;
import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.ReleaseOnDismissListener;

import util.DictationOptionListener;

/**
 * Settings and manipulation of dictation type selection dialog
 */
public final class DictationTypeDialog implements View.OnClickListener
{
    public final View view;
    public final CheckBox cb1;
    public final CheckBox cb2;
    public final CheckBox cb3;
    public final CheckBox cb4;
    public final DictationOptionListener callback;

    /**
     * 0 until a button is clicked. The codes are 1 for btTextPaper, 2 for btTextOnline, 3 for
     * btWordPaper and 4 for btWordOnline.
     */
    public int type;
    public Dialog dialog;
    /**
     * A bitmask in which bit 0 comes from cb1 and bit 3 from cb4. Only the word buttons set it.
     */
    public int levels;

    public DictationTypeDialog(Context context, DictationOptionListener callback)
    {
        this.callback = callback;
        // If the dialog is dismissed without a button click, type stays 0.
        type = 0;
        levels = 0;
        view = View.inflate(context, R.layout.dialog_dictationtype, null);
        dialog = new Dialog(context, R.style.DialogTools);
        Button btnTextPaper = view.findViewById(R.id.btTextPaper);
        Button btnTextOnline = view.findViewById(R.id.btTextOnline);
        Button btnWordPaper = view.findViewById(R.id.btWordPaper);
        Button btnWordOnline = view.findViewById(R.id.btWordOnline);
        LinearLayout llWord = view.findViewById(R.id.llWord);
        LinearLayout llText = view.findViewById(R.id.llText);
        cb1 = view.findViewById(R.id.cbLevel1);
        cb2 = view.findViewById(R.id.cbLevel2);
        cb3 = view.findViewById(R.id.cbLevel3);
        cb4 = view.findViewById(R.id.cbLevel4);

        LinearLayout llLevel1 = view.findViewById(R.id.llLevel1);
        LinearLayout llLevel2 = view.findViewById(R.id.llLevel2);
        // The level rows are visible only while debugging. In other builds the checkboxes are
        // hidden and the word buttons ignore them.
        if (MainApp.isDebugging)
        {
            llLevel1.setVisibility(View.VISIBLE);
            llLevel2.setVisibility(View.VISIBLE);
        } else
        {
            llLevel1.setVisibility(View.GONE);
            llLevel2.setVisibility(View.GONE);
        }

        // The word section is shown only when cachedSettings.wordIndex is positive, and the text
        // section only when cachedSettings.total is positive.
        if (MainApp.cachedSettings.wordIndex > 0)
        {
            llWord.setVisibility(View.VISIBLE);
        } else
        {
            llWord.setVisibility(View.GONE);
        }
        if (MainApp.cachedSettings.total > 0)
        {
            llText.setVisibility(View.VISIBLE);
        } else
        {
            llText.setVisibility(View.GONE);
        }

        btnTextPaper.setOnClickListener(this);
        btnTextOnline.setOnClickListener(this);
        btnWordPaper.setOnClickListener(this);
        btnWordOnline.setOnClickListener(this);
        // Every dismissal reaches this listener, whether it comes from a button click or from
        // closing the dialog.
        dialog.setOnDismissListener(new ReleaseOnDismissListener(7, this));
    }


    @Override
    public final void onClick(View view)
    {
        if (view.getId() == R.id.btTextPaper)
        {
            type = 1;
            // Text types carry no levels, so levels keeps its previous value.
            dialog.dismiss();
            return;
        }

        if (view.getId() == R.id.btTextOnline)
        {
            type = 2;
            dialog.dismiss();
            return;
        }

        if (view.getId() == R.id.btWordPaper)
        {
            // levels is reset on each click so that an earlier selection cannot leak into this
            // one. With cb1 and cb3 checked, the result is 1 | 4 = 5.
            levels = 0;
            if (MainApp.isDebugging)
            {
                if (cb1.isChecked())
                {
                    levels |= (1 << 0);
                }
                if (cb2.isChecked())
                {
                    levels |= (1 << 1);
                }
                if (cb3.isChecked())
                {
                    levels |= (1 << 2);
                }
                if (cb4.isChecked())
                {
                    levels |= (1 << 3);
                }
            } else
            {
                // 15 sets all four bits, selecting every level when the checkboxes are hidden.
                levels = 15;
            }
            type = 3;
            dialog.dismiss();
            return;
        }

        if (view.getId() == R.id.btWordOnline)
        {
            levels = 0;
            if (MainApp.isDebugging)
            {
                if (cb1.isChecked())
                {
                    levels |= (1 << 0);
                }
                if (cb2.isChecked())
                {
                    levels |= (1 << 1);
                }
                if (cb3.isChecked())
                {
                    levels |= (1 << 2);
                }
                if (cb4.isChecked())
                {
                    levels |= (1 << 3);
                }
            } else
            {
                // Same rule as the paper button: outside debug builds, all four levels are
                // selected.
                levels = 15;
            }
            type = 4;
            dialog.dismiss();
        }
    }
}
