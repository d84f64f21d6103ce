/*
 * Handles each synthesis event from a TranslationRecognizer. Non-empty audio is written to the
 * file path held in holder.primary. Once the reason is SynthesizingAudioCompleted, the
 * TranslateRecord is marked with status 3 and its text, the chat list is refreshed on the UI
 * thread, and the listener held in holder.owner is removed from the recognizer's synthesizing
 * event. The shared MultiTaskHelper carries the path (primary), the recognizer (secondary), an
 * optional PrivacyTipsDialog (tertiary) and the listener (owner).
 */
package com.cysaren.xxword.utilitis;

import app.support.MultiTaskHelper;

import android.util.Log;

import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationSynthesisEventArgs;
import com.microsoft.cognitiveservices.speech.translation.TranslationSynthesisResult;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

import java.io.FileOutputStream;
import java.io.IOException;

import com.cysaren.xxword.utilitis.ConfirmDialog;
import translate.ui.TranslateRecord;

// 音频合成事件监听器
public final class AudioSynthesisListener implements EventHandler {
    public final MultiTaskHelper context;

    public AudioSynthesisListener(MultiTaskHelper holder) {
        this.context = holder;
    }

    @Override
    public final void onEvent(Object sender, Object eventArgs) {
        TranslationSynthesisEventArgs args = (TranslationSynthesisEventArgs) eventArgs;
        TranslationSynthesisResult result = args.getResult();
        byte[] audio = result.getAudio();
        MultiTaskHelper holder = context;
        // An empty audio array skips the write, so a zero-length event leaves audio already saved
        // untouched.
        if (audio.length > 0) {
            String outputPath = (String)holder.primary;
            // FileOutputStream opens without append, so each non-empty event replaces the file at
            // holder.primary.
            try (FileOutputStream stream = new FileOutputStream(outputPath)) {
                stream.write(audio);
            }catch (IOException e){
                // A write failure is only printed, and the reason check below still runs.
                e.printStackTrace();
            }

        }
        Log.e("MicroTranslator", result.getReason().toString());
        if (result.getReason() == ResultReason.SynthesizingAudioCompleted) {
            final PrivacyTipsDialog tipsDialog = (PrivacyTipsDialog)holder.tertiary;
            if(tipsDialog!=null) {
                TranslateRecord record = (TranslateRecord) tipsDialog.dialog;
                record.status = 3;
                record.resultText = (String) tipsDialog.view;
                ((TranslateFragment)tipsDialog.owner).activity.runOnUiThread(new UiActionRunnable(3, tipsDialog));
            }

            ((TranslationRecognizer)holder.secondary).synthesizing.removeEventListener((AudioSynthesisListener)holder.owner);
        }
    }
}
