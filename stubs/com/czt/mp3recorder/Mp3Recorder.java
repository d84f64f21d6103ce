// Small replacement of the czt Mp3Recorder library, which no registry serves; only the members this
// app calls.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone with AudioRecord (16-bit PCM, mono or stereo) on a background thread and
 * encodes it to an MP3 file with jump3r's LameEncoder. Callbacks run on the main thread; onStop
 * comes after the file is complete. A take that fails (no permission, no microphone, a write error)
 * leaves no file and ends with onStop(-1); one that reaches the maximum duration gets
 * onMaxDurationReached and then onStop(1). onPause and onResume are never called: this recorder
 * has no pause.
 */
public class Mp3Recorder {

    private static final int STOPPED_BY_ERROR = -1;
    private static final int STOPPED_AT_MAX_DURATION = 1;

    public interface Callback {

        void onStart();

        void onPause();

        void onResume();

        /** action is the one given to stop, 1 at the maximum duration, -1 after an error. */
        void onStop(int action);

        void onReset();

        /** duration in milliseconds so far; volume is the level of the last 100 ms in dB (0 to about 90). */
        void onRecording(double duration, double volume);

        void onMaxDurationReached();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String outputFile;
    private int maxDurationSeconds;
    private Callback callback;
    private Take take;
    private Thread worker;

    public Mp3Recorder setOutputFile(String path) {
        this.outputFile = path;
        return this;
    }

    /** Seconds after which the take stops by itself; 0 or less for no limit. */
    public Mp3Recorder setMaxDuration(int seconds) {
        this.maxDurationSeconds = seconds;
        return this;
    }

    public Mp3Recorder setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts a take into the output file, replacing an older file there. channelConfig is
     * AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO; audioFormat must be ENCODING_PCM_16BIT.
     * Does nothing while a take is recording and not yet told to stop.
     */
    public synchronized void start(int sampleRate, int channelConfig, int audioFormat) {
        if (outputFile == null) {
            throw new IllegalStateException("setOutputFile was not called");
        }
        if (audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("Only 16-bit PCM is supported, not format " + audioFormat);
        }
        if (take != null && take.isRecording()) {
            Log.w(Mp3RecorderUtil.TAG, "start ignored: a take is running");
            return;
        }
        int channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        take = new Take(new File(outputFile), maxDurationSeconds * 1000L, callback, sampleRate, channelConfig,
                channels, worker);
        worker = new Thread(take, "mp3-recorder");
        worker.setDaemon(true);
        worker.start();
    }

    /** Ends the running take; its callback then gets onStop(action) once the file is complete. */
    public synchronized void stop(int action) {
        if (take != null) {
            take.requestStop(action, false);
        }
    }

    /** Drops the running take and its file without onStop, and clears file, limit and callback. */
    public synchronized void reset() {
        Callback old = callback;
        if (take != null) {
            take.requestStop(0, true);
            take = null;
        }
        outputFile = null;
        maxDurationSeconds = 0;
        callback = null;
        if (old != null) {
            post(old, new Event() {
                @Override
                public void fire(Callback c) {
                    c.onReset();
                }
            });
        }
    }

    private interface Event {
        void fire(Callback c);
    }

    private void post(final Callback c, final Event event) {
        if (c != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    event.fire(c);
                }
            });
        }
    }

    /**
     * One recording, run on its own thread after the previous take's thread has ended (it holds
     * the microphone until then). It writes a temporary file of its own, renamed to the output
     * file when complete, so a dropped take never touches a newer take's file. Stopping is
     * requested once, by the first caller.
     */
    private final class Take implements Runnable {

        private final File file;
        private final long maxMillis;
        private final Callback callback;
        private final int sampleRate;
        private final int channelConfig;
        private final int channels;
        private final Thread previous;
        private boolean finished;
        private boolean stopRequested;
        private int stopAction;
        private boolean discarded;

        Take(File file, long maxMillis, Callback callback, int sampleRate, int channelConfig, int channels,
                Thread previous) {
            this.file = file;
            this.maxMillis = maxMillis;
            this.callback = callback;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.channels = channels;
            this.previous = previous;
        }

        synchronized boolean requestStop(int action, boolean discard) {
            discarded |= discard;
            if (stopRequested || finished) {
                return false;
            }
            stopRequested = true;
            stopAction = action;
            return true;
        }

        synchronized boolean isStopRequested() {
            return stopRequested;
        }

        synchronized boolean isRecording() {
            return !finished && !stopRequested;
        }

        @Override
        public void run() {
            int frames = sampleRate / 10;
            short[] samples = new short[frames * channels];
            byte[] pcm = new byte[samples.length * 2];
            byte[] mp3 = new byte[(int) (1.25 * samples.length) + 7200];  // LAME's worst case for one call
            AudioRecord record = null;
            LameEncoder encoder = null;
            OutputStream out = null;
            File part = null;
            boolean complete = false;
            try {
                if (previous != null) {
                    previous.join();
                }
                if (file.exists() && !file.delete()) {
                    throw new IOException("Cannot delete old " + file);
                }
                if (!Mp3RecorderUtil.canRecord()) {
                    throw new IOException("RECORD_AUDIO permission not granted");
                }
                int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                if (minBuffer <= 0) {
                    throw new IOException("Unsupported input: " + sampleRate + " Hz, " + channels + " channel(s)");
                }
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, pcm.length * 2));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("Microphone not available");
                }
                int bitRate = channels * (sampleRate <= 16000 ? 32 : 64);
                encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, channels, true, false),
                        bitRate, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                        LameEncoder.QUALITY_MIDDLE, false);
                File dir = file.getAbsoluteFile().getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                part = File.createTempFile(file.getName(), ".part", dir);
                out = new BufferedOutputStream(new FileOutputStream(part));
                record.startRecording();
                Mp3RecorderUtil.log("Recording " + file + " at " + sampleRate + " Hz, " + bitRate + " kbps");
                post(callback, new Event() {
                    @Override
                    public void fire(Callback c) {
                        c.onStart();
                    }
                });
                long framesRead = 0;
                while (!isStopRequested()) {
                    int n = record.read(samples, 0, samples.length);
                    if (n < 0) {
                        throw new IOException("AudioRecord.read returned " + n);
                    }
                    double sum = 0;
                    for (int i = 0; i < n; i++) {
                        short s = samples[i];
                        pcm[2 * i] = (byte) s;  // little-endian, as the encoder's source format says
                        pcm[2 * i + 1] = (byte) (s >> 8);
                        sum += (double) s * s;
                    }
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n * 2, mp3));
                    framesRead += n / channels;
                    final double duration = framesRead * 1000.0 / sampleRate;
                    final double volume = n == 0 ? 0 : Math.max(0, 20 * Math.log10(Math.sqrt(sum / n)));
                    post(callback, new Event() {
                        @Override
                        public void fire(Callback c) {
                            c.onRecording(duration, volume);
                        }
                    });
                    if (maxMillis > 0 && duration >= maxMillis && requestStop(STOPPED_AT_MAX_DURATION, false)) {
                        post(callback, new Event() {
                            @Override
                            public void fire(Callback c) {
                                c.onMaxDurationReached();
                            }
                        });
                    }
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
                out.close();
                out = null;
                complete = true;
            } catch (IOException | RuntimeException | LinkageError e) {
                // LinkageError: a runtime without javax.sound.sampled, which jump3r's LameEncoder needs.
                Log.e(Mp3RecorderUtil.TAG, "Recording " + file + " failed", e);
                requestStop(STOPPED_BY_ERROR, false);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                requestStop(STOPPED_BY_ERROR, false);
            } finally {
                finish(record, encoder, out, part, complete);
            }
        }

        private void finish(AudioRecord record, LameEncoder encoder, OutputStream out, File part, boolean complete) {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                    // It never started.
                }
                record.release();
            }
            if (encoder != null) {
                encoder.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // The file is deleted below anyway.
                }
            }
            final int action;
            final boolean dropped;
            synchronized (this) {
                finished = true;
                action = stopAction;
                dropped = discarded;
            }
            if (part != null && !(complete && !dropped && part.renameTo(file)) && !part.delete()) {
                Log.w(Mp3RecorderUtil.TAG, "Cannot delete " + part);
            }
            Mp3RecorderUtil.log("Stopped " + file + " with action " + action + (file.exists() ? "" : ", no file"));
            if (!dropped) {
                post(callback, new Event() {
                    @Override
                    public void fire(Callback c) {
                        c.onStop(action);
                    }
                });
            }
        }
    }
}
