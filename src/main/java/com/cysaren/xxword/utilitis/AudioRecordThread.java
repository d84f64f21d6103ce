/*
 * Records audio from a shared AudioRecorder into a .pcm file on a background thread. run() opens a
 * file named from the recorder's prefix, adds its path to the recorder's PCMFiles list and sets
 * the recorder's mode to 3. It then copies buffers from the recorder's AudioRecord for as long as
 * mode stays 3 and the recorder is non-null, so changing mode from elsewhere is what ends the loop
 * and closes the file.
 */
package com.cysaren.xxword.utilitis;

import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class AudioRecordThread extends Thread {
    public final AudioRecorder state;

    public AudioRecordThread(AudioRecorder recorder) {
        this.state = recorder;
    }

    @Override
    public final void run() {
        FileOutputStream output = null;
        // The buffer is sized once from bufferSize, but every read asks for the current bufferSize
        // bytes, so the value must not grow while the thread runs.
        int bufferSize = this.state.bufferSize;
        byte[] buffer = new byte[bufferSize];

        try {
            AudioRecorder current = this.state;
            ArrayList files = (ArrayList) current.PCMFiles;
            String path;
            // Any mode but 4 reuses one fixed name, the prefix plus .pcm, so the previous take is
            // replaced; in mode 4, with prefix /data/rec and two paths already listed, the new
            // segment is /data/rec2.pcm.
            if (current.mode != 4) {
                path = current.filePrefix + ".pcm";
            } else {
                // Mode 4 numbers each segment after the files recorded so far
                path = current.filePrefix + files.size() + ".pcm";
            }
            // The path is listed before the file is opened, so it stays in the list even if
            // opening fails.
            files.add(path);
            File file = new File(path);

            if (file.exists()) {
                file.delete();
            }

            output = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("uyuAudioRecorder", message);
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }

            // An illegal state is logged and rethrown, ending the thread before mode is set to 3;
            // a missing file is only logged and leaves output null, so reading still runs but the
            // data is discarded.
            throw new IllegalStateException(e.getMessage());
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("uyuAudioRecorder", message);
            } else {
                Log.e("uyuAudioRecorder", "NULL MESSAGE");
            }
        }

        this.state.mode = 3;

        while(true) {
            AudioRecord record;
            int read;
            // Mode and recorder are re-read on every pass, which is how another thread stops
            // recording, and closing the stream here is the only way out of the loop; reads
            // returning -3 (AudioRecord.ERROR_INVALID_OPERATION) are retried at once without
            // writing.
            do {
                AudioRecorder current = this.state;
                record = current.mode == 3 ? (AudioRecord) current.recorder : null;
                if (record == null) {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            String message = e.getMessage();
                            if (message != null) {
                                Log.e("uyuAudioRecorder", message);
                            } else {
                                Log.e("uyuAudioRecorder", "NULL MESSAGE");
                            }
                        }
                    }

                    return;
                }
            } while(-3 == (read = record.read(buffer, 0, this.state.bufferSize)));

            try {
                // Only positive counts are written; other negative error codes are skipped and the
                // loop reads again.
                if (output != null && read > 0) {
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {
                String message = e.getMessage();
                if (message != null) {
                    Log.e("uyuAudioRecorder", message);
                } else {
                    Log.e("uyuAudioRecorder", "NULL MESSAGE");
                }
            }
        }
    }
}
