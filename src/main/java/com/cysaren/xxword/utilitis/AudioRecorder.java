package com.cysaren.xxword.utilitis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone. prepare sets the base path and the
 * listener, start begins writing base + ".pcm" on an AudioRecordThread, and stop ends it and merges
 * the segments into base + "_out.pcm" on a PcmMergeThread, which then calls the listener's show2().
 * cancel ends a recording without merging or notifying.
 */
public final class AudioRecorder implements Cancellable {
    public static final int SAMPLE_RATE = 16000;

    /**
     * 0 idle, 1 prepared, 2 stopped, 3 recording (set by AudioRecordThread), 4 resuming into a new
     * numbered segment.
     */
    public volatile int mode;
    public AudioRecord recorder;
    public int bufferSize;
    public String filePrefix;
    public String baseName;
    public ArrayList<String> PCMFiles = new ArrayList<>();
    public Showable listener;
    public Thread recordThread;

    public final void prepare(String path, Showable listener) {
        // The instance is shared, so a recording still running for an earlier screen is dropped.
        if (this.mode == 3) {
            cancel();
        }
        releaseRecord();
        this.filePrefix = path;
        this.baseName = path;
        this.listener = listener;
        this.PCMFiles = new ArrayList<>();
        this.bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        this.mode = 1;
    }

    /**
     * Throws IllegalStateException when prepare was not called first.
     */
    public final void start() {
        if (this.recorder == null || this.filePrefix == null) {
            throw new IllegalStateException("uyuAudioRecorder not prepared");
        }
        this.recorder.startRecording();
        // Set here as well as by the thread, so a stop right after start finds it recording.
        this.mode = 3;
        this.recordThread = new AudioRecordThread(this);
        this.recordThread.start();
    }

    public final void record(String path, Showable listener) {
        prepare(path, listener);
        start();
    }

    public final void startRecording() {
        start();
    }

    /**
     * Throws IllegalStateException when nothing is being recorded.
     */
    public final void stop() {
        if (this.mode != 3 || this.recorder == null) {
            throw new IllegalStateException("uyuAudioRecorder not recording");
        }
        // AudioRecordThread sees the mode change, closes its file and exits. It is waited for so
        // the merge reads complete files.
        this.mode = 2;
        stopRecord();
        // With the AudioRecord gone the thread leaves its loop even if it set mode 3 again.
        releaseRecord();
        this.mode = 2;
        new PcmMergeThread(this, new ArrayList<>(this.PCMFiles)).start();
    }

    public final void stopRecording() {
        stop();
    }

    @Override
    public final void cancel() {
        boolean wasRecording = this.mode == 3;
        this.mode = 0;
        if (wasRecording) {
            stopRecord();
        }
        releaseRecord();
        for (String path : this.PCMFiles) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        this.PCMFiles = new ArrayList<>();
        this.listener = null;
    }

    /**
     * Stops a running recording without merging it and frees the microphone. prepare can be
     * called again afterwards.
     */
    public final void release() {
        if (this.mode == 3) {
            cancel();
        }
        releaseRecord();
        this.mode = 0;
    }

    private void stopRecord() {
        if (this.recorder != null) {
            try {
                this.recorder.stop();
            } catch (IllegalStateException e) {
                Log.e("uyuAudioRecorder", String.valueOf(e.getMessage()));
            }
        }
        Thread thread = this.recordThread;
        this.recordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void releaseRecord() {
        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
    }
}
