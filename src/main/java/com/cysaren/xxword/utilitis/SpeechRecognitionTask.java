/*
 * Runs one recognizeOnceAsync call on a TranslationRecognizer in the background and handles the
 * outcome on the UI thread. A TranslatedSpeech result puts the first non-null translation into the
 * pending TranslateRecord, adds that record to TextViewUtils.listenerList and refreshes the
 * fragment's chat adapter. A NoMatch or Canceled result hands the stored kind and text to
 * TranslateFragment.translateAudio. The PrivacyTipsDialog carrying the fragment, the record and
 * those inputs is read from the tertiary slot of the MultiTaskHelper behind owner.target.
 */
package com.cysaren.xxword.utilitis;

import android.os.AsyncTask;

import com.cysaren.xxword.columns.ganhuo.MultiCallback;
import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionResult;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import app.support.MultiTaskHelper;
import app.ui.textcompat.TextViewUtils;
import translate.ui.TranslateRecord;

// 语音识别异步任务
public final class SpeechRecognitionTask extends AsyncTask<String, Integer, String> {
        public final MultiCallback owner;
        public final TranslationRecognizer recognizer;
        public TranslationRecognitionResult result;

        public SpeechRecognitionTask(MultiCallback callbackHolder, TranslationRecognizer speechRecognizer) {
            this.owner = callbackHolder;
            this.recognizer = speechRecognizer;
        }

        @Override
        protected String doInBackground(String... params) {
            // result is reset first, so a failed get leaves it null and onPostExecute then does
            // nothing.
            result = null;
            try {
                // get blocks this background thread until one utterance has been recognized; an
                // exception is only printed.
                result = recognizer.recognizeOnceAsync().get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads the result field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            if(result != null){
                MultiCallback childToParentCallbackAdapter = this.owner;
                // getClass serves only as a null check on owner and throws NullPointerException if
                // it is null.
                childToParentCallbackAdapter.getClass();
                if(result.getReason() == ResultReason.TranslatedSpeech){
                    String resultText ="";
                    // Only the first non-null translation in the map's iteration order is kept,
                    // and with an empty map the text stays empty.
                    for(Map.Entry<String, String> entry : result.getTranslations().entrySet()) {
                        resultText = entry.getValue();
                        if(resultText != null) break;
                    }
                    PrivacyTipsDialog dialogController = (PrivacyTipsDialog) ((MultiTaskHelper)childToParentCallbackAdapter.target).tertiary;
                    // With no PrivacyTipsDialog in tertiary, the translation is dropped.
                    if(dialogController != null){
                        TranslateFragment fragment = (TranslateFragment)dialogController.owner;
                        TranslateRecord record = (TranslateRecord)dialogController.dialog;
                        record.type = 1;
                        record.resultText = resultText;
                        TextViewUtils.listenerList.add(record);
                        fragment.chatAdapter.notifyDataSetChanged();
                    }
                }else if(result.getReason() == ResultReason.NoMatch || result.getReason() == ResultReason.Canceled){
                    PrivacyTipsDialog holder = (PrivacyTipsDialog) ((MultiTaskHelper)childToParentCallbackAdapter.target).tertiary;
                    if(holder!=null){
                        TranslateFragment.translateAudio((TranslateFragment)holder.owner, holder.kind, (String)holder.view);
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
            MultiCallback owner = this.owner;
            // Nothing in this class calls publishProgress, so this method is never triggered by
            // the task itself.
            owner.getClass();
        }
    }
