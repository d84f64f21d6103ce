/*
 * Serves three Diandu2Main buttons, chosen by kind. Kind 0 toggles playback based on the play
 * button's current label, kind 1 asks for microphone permission before recording, and every other
 * kind opens the settings dialog seeded with the host's current playback values.
 */
package com.cysaren.xxword.columns.diandu2;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.diandu.DianduSettingsDialog;

import app.dispatch.SwitchDelegate;

public final class PlayerClickListener implements View.OnClickListener {

    public final int kind;
    public final Diandu2Main main;

    public PlayerClickListener(Diandu2Main main, int kind) {
        this.kind = kind;
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Diandu2Main host = this.main;
                String text = host.playButton.getText().toString();
                // Labels other than 暂停 (pause) and 播放 (play) leave the click with no effect.
                if (text.equals("暂停")) {
                    Diandu2Main.resetPlayButton(host);
                } else if (text.equals("播放")) {
                    DialogItemData current = host.currentItem;
                    if (current == null) {
                        // With no current item, playback starts at 0; otherwise the current item's
                        // iconRes is passed on.
                        host.playItem(0, true);
                    } else {
                        host.playItem(current.iconRes, true);
                    }
                }
                return;
            }
            case 1: {
                Diandu2Main host = this.main;
                // Request code 9 and the RecordCallback tied to this host receive the result of
                // the RECORD_AUDIO request.
                host.activity.requestPermissions(9, new RecordCallback(host), Manifest.permission.RECORD_AUDIO);
                return;
            }
            default: {
                Diandu2Main host = this.main;

                DianduSettingsDialog settingsDialog = new DianduSettingsDialog(host.activity,
                        new SwitchDelegate(18, this),
                        host.playbackSpeed, host.showChineseMode, host.originalSound, (byte) 0);

                Dialog dialog = settingsDialog.dlg;
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView(settingsDialog.v);
                    // The width is 88% of MainApp.counter, truncated: a value of 1080 gives 950.
                    dialog.getWindow().setLayout(
                            (int) (MainApp.counter * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A non-cancelable dialog ignores back presses, so it closes only through its
                    // own controls.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }
}
