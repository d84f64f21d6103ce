package translate.ui;

import audio.WavConverter;

import com.cysaren.xxword.columns.translate.TranslateFragment;
import com.cysaren.xxword.utilitis.Showable;

/**
 * Told by the recorder once a voice recording is complete; sends the recording under its name to
 * the voice translation, language 1 for English to Chinese and 0 for Chinese to English.
 */
public final class RecordingTask implements Showable, Runnable {
    public final RecordPermissionHandler handler;
    public final String name;
    public final int language;

    public RecordingTask(RecordPermissionHandler handler, String name, int language) {
        this.handler = handler;
        this.name = name;
        this.language = language;
    }

    @Override
    public final void show2() {
        // The recorder leaves tempDir + name + "_out.pcm"; the request sends tempDir + name + ".wav".
        String base = this.handler.fragment.tempDir + this.name;
        WavConverter.pcmToWav(base + "_out.pcm", base + ".wav");
        // The recorder finishes on its own thread; the request is started on the UI thread.
        this.handler.fragment.activity.runOnUiThread(this);
    }

    @Override
    public final void run() {
        TranslateFragment fragment = this.handler.fragment;
        TranslateFragment.translateAudio(fragment, this.language, this.name);
    }
}
