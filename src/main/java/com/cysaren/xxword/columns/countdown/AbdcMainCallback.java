/*
 * Receives asynchronous results for an AbdcMain screen. A ready bitmap goes into its word image. A
 * returned audio path is stored as the tag of one audio icon, and the mode picks which icon.
 */
package com.cysaren.xxword.columns.countdown;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.cysaren.xxword.utilitis.BitmapCallback;
import com.cysaren.xxword.utilitis.StringCallback;

public final class AbdcMainCallback implements StringCallback, BitmapCallback {

    public final int mode;
    public final @NonNull AbdcMain instance;

    public AbdcMainCallback(AbdcMain ins, int newMode) {
        mode = newMode;
        instance = ins;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        instance.wordImage.setImageBitmap(bitmap);
    }

    @Override
    public void onResult(String s) {
        // Mode 0 handles the word audio and any other mode handles the sentence audio. The tag is
        // set only when the returned path equals the screen's current path, so a result for a word
        // that is no longer shown leaves the icon unchanged.
        switch (mode) {
            case 0 -> {
                AbdcMain ins = instance;
                if (s.equals(ins.wordAudioPath)) {
                    ins.wordAudioIcon.setTag(ins.wordAudioPath);
                }
            }
            default -> {
                AbdcMain ins1 = instance;
                if (s.equals(ins1.sentenceAudioPath)) {
                    ins1.sentenceAudioIcon.setTag(ins1.sentenceAudioPath);
                }
            }
        }
    }
}
