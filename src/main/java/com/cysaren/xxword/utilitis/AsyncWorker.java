/*
 * Runs one of three background jobs chosen by taskType and reports the outcome through target on
 * the main thread. Type 0 downloads a URL to a file, publishing percent progress and returning the
 * save path or a string beginning with ERR_. Type 1 renders text through the speech SDK into an
 * MP3 file. Any other type drains the work queue of a JobIntentService. onPostExecute hands the
 * outcome to a StringCallback, a CompletionCallback or the service, so target must have the type
 * that matches taskType.
 */
package com.cysaren.xxword.utilitis;

import app.util.MiscHelper;

import android.os.AsyncTask;

import androidx.core.app.JobIntentService;
import androidx.core.app.JobWorkAccess;

import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AsyncWorker extends AsyncTask {
    /**
     * 0 downloads, 1 synthesizes speech, and any other value drains the job queue; the
     * JobIntentService constructor sets 2.
     */
    public final int taskType;
    /**
     * A StringCallback for type 0 or a CompletionCallback for type 1, either of which may be null;
     * a JobIntentService for every other type, cast without a null check.
     */
    public final Object target;

    public AsyncWorker(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch(this.taskType) {
            case 0: {
                // params hold the URL then the save path.
                String paramStr = (String) params[0];
                String savePath = (String) params[1];
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                HttpURLConnection connection = null;
                long cumulativeLength = 0;
                int fileSize;

                try {
                    connection = (HttpURLConnection) new URL(ServerUrl.of(paramStr)).openConnection();
                    connection.connect();
                    // A non-200 reply returns early with the status code and message after an ERR_
                    // prefix, and the finally block still disconnects.
                    if (connection.getResponseCode() != 200) {
                        return "ERR_Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    }

                    // getContentLength is -1 when the server sends no length, which turns off
                    // progress but still saves the file.
                    fileSize = connection.getContentLength();
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(savePath);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        if (this.isCancelled()) {
                            inputStream.close();
                            return "ERR_CANCELLED";
                        }
                        cumulativeLength += bytesRead;
                        if (fileSize > 0) {
                            // cumulativeLength is a long, so multiplying by 100 cannot overflow an
                            // int; 51200 of 204800 bytes gives 25.
                            int progress = (int) (cumulativeLength * 100 / fileSize);
                            this.publishProgress(new Integer[]{progress});
                        }
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    // Any failure, including an output file that cannot be opened, becomes ERR_
                    // plus the exception text, so a result starting with ERR_ marks failure and
                    // success returns savePath.
                    return "ERR_" + e.toString();
                } finally {
                    // Close errors are swallowed so they cannot replace the value already being
                    // returned.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException ignored) {
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // An empty response leaves no usable file behind
                if (fileSize == 0) {
                    // Reached only for an exact length of 0; an unknown length of -1 still returns
                    // savePath.
                    File file = new File(savePath);
                    // If the empty file cannot be deleted the result is ERR_FAIL_DELFILE instead
                    // of ERR_FILE_SIZE.
                    if (file.isFile() && file.exists() && !file.delete()) {
                        return "ERR_FAIL_DELFILE";
                    }
                    return "ERR_FILE_SIZE";
                }

                return savePath;
            }
            case 1: {
                // Order of params: subscription key, region, output file path, text to speak.
                String subscriptionKey = (String) params[0];
                String region = (String) params[1];
                String audioPath = (String) params[2];
                String text = (String) params[3];
                SpeechConfig speechConfig = SpeechConfig.fromSubscription(subscriptionKey, region);
                speechConfig.setProperty("OPENSSL_DISABLE_CRL_CHECK", "true");
                // Requests 16 kHz mono MP3 at 32 kbit/s for the file at audioPath.
                speechConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Audio16Khz32KBitRateMonoMp3);
                AudioConfig audioConfig = AudioConfig.fromWavFileOutput(audioPath);
                // text goes into the SSML unescaped, so it must already be valid markup content,
                // since a bare < or & would break the document. The wrapper picks the newscast
                // style with a 20% slower rate and 8% lower pitch.
                String ssml = MiscHelper.concatThree("<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" xmlns:mstts=\"https://www.w3.org/2001/mstts\" xml:lang=\"en-US\"><voice name=\"en-US-GuyNeural\"><mstts:express-as style=\"newscast\"><prosody rate=\"-20%\" pitch=\"-8%\">", text, "</prosody></mstts:express-as></voice></speak>");
                SpeechSynthesizer speechSynthesizer = new SpeechSynthesizer(speechConfig, audioConfig);
                try {
                    // SpeakSsml blocks this background thread until synthesis ends, and the
                    // finally block closes the three SDK objects in reverse order of creation even
                    // if it throws.
                    speechSynthesizer.SpeakSsml(ssml).close();
                } finally {
                    speechSynthesizer.close();
                    audioConfig.close();
                    speechConfig.close();
                }
                File finalFile = new File(audioPath);
                // A zero-length output file is deleted, and only a failed delete returns a
                // message; onPostExecute ignores the result for this type either way.
                if (finalFile.isFile() && finalFile.length() <= 0L && finalFile.exists() && !finalFile.delete()) {
                    return "FAIL DELFILE";
                }

                return null;
            }
            default:
                // Takes items until dequeueWork returns null, completing each one only after
                // onHandleWork has processed its intent.
                while (true) {
                    JobIntentService service = (JobIntentService) this.target;
                    Object workItem = JobWorkAccess.dequeueWork(service);

                    if (workItem == null) {
                        break;
                    }

                    JobIntentService handler = (JobIntentService) this.target;
                    JobWorkAccess.onHandleWork(handler, JobWorkAccess.getIntent(workItem));
                    JobWorkAccess.complete(workItem);
                }

                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.taskType) {
            case 0:
                StringCallback stringCallback = (StringCallback) this.target;
                if (stringCallback != null) {
                    stringCallback.onResult((String) result);
                }
                break;
            case 1:
                CompletionCallback completionCallback = (CompletionCallback) this.target;
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                break;
            case 2:
            default:
                JobIntentService service = (JobIntentService) this.target;
                // The service hears that the processor finished here on a normal end, and from
                // onCancelled when the task is cancelled.
                JobWorkAccess.processorFinished(service);
        }
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        switch (this.taskType) {
            case 0:
                super.onProgressUpdate((Integer[]) progress);

                break;
            case 1:
                super.onProgressUpdate((Integer[]) progress);

                break;
            case 2:
            default:
                super.onProgressUpdate(progress);
        }
    }

    @Override
    public void onCancelled(Object result) {
        // Only the job-queue type reports processorFinished on cancel; the callback types get no
        // call.
        switch (this.taskType) {
            case 2:
                JobIntentService service = (JobIntentService) this.target;
                JobWorkAccess.processorFinished(service);

                break;
            default:
                super.onCancelled(result);
        }
    }

    public AsyncWorker(JobIntentService service) {
        this.taskType = 2;
        this.target = service;
    }

}
