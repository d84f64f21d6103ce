/*
 * Handles clicks in AudioFragment's popup, with the constructor's int choosing the action. 0
 * dismisses the dialog, 1 plays the audio file whose path is in the clicked view's tag, and any
 * other value replaces the tips prompt with a hint taken from the current question and restarts
 * hintDialog.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import app.model.ReadProgress;
import app.util.MiscHelper;

import java.io.IOException;

public final class PopupClickListener implements View.OnClickListener {
    // Selects which of the dialog's buttons this listener serves
    public final int l;
    public final AudioFragment r;

    public PopupClickListener(AudioFragment e, int l) {
        this.l = l;
        this.r = e;
    }
    @Override
    public final void onClick(View v) {
        switch(l) {
            case 0:
                r.dialog.dismiss();
                break;
            case 1:
                String audioPath = (String)v.getTag();
                if (audioPath != null && MiscHelper.fileExists(audioPath))
                {
                    MediaPlayer player = r.mediaPlayer;
                    // Plays only when a player exists and is idle, so clicks during playback are
                    // ignored. prepare runs synchronously, and on an IOException the player is
                    // left reset and not started.
                    if (player != null && !player.isPlaying())
                    {
                        r.mediaPlayer.reset();
                        try {
                            r.mediaPlayer.setDataSource(audioPath);
                            r.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        r.mediaPlayer.start();
                    }
                }
                break;
            default:
                AudioFragment d = r;

                // Acts only while the prompt text is still shown. Once a tip replaces it, later
                // clicks do nothing, but if no tip is found the prompt stays and each click
                // restarts hintDialog.
                if (d.tipsView.getText().equals("点击提示"))
                {
                    ReadProgress q = d.question;
                    String newTip = null;

                    if (q.bookId == 4)
                        newTip = q.pronunciation;
                    else if (q.bookId == 1 || q.bookId == 2)
                    {
                        // The tip follows the '^' separator in the unit name
                        String name = q.unitName;

                        if (!TextUtils.isEmpty(name))
                        {
                            // Needs a '^' past index 0: "word^tip" gives "tip", while "^tip" or a
                            // name without '^' gives no tip.
                            int c = name.indexOf("^");

                            if (c > 0)
                                newTip = name.substring(c + 1);
                        }
                    }
                    else if (q.bookId == 3)
                        newTip = q.unitName;

                    if (!TextUtils.isEmpty(newTip))
                        d.tipsView.setText(newTip);

                    d.hintDialog.cancel();
                    d.hintDialog.start();
                }
                break;
        }
    }
}
