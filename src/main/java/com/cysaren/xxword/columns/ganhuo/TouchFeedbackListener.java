/*
 * Touch handler for two kinds of button, chosen by mode. In mode 0 it swaps the button's
 * background on press and release, plays an audio clip (or a click sound) and marks answers. In
 * other modes it opens an autocomplete drop-down on release.
 */
package com.cysaren.xxword.columns.ganhuo;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.cysaren.xxword.R;

import autocomplete.AutoCompleteState;

import java.io.IOException;

final public class TouchFeedbackListener implements View.OnTouchListener {
    public final int mode;
    public final Object host;
    public final Object target;

    public TouchFeedbackListener(Object host, Object target, int mode) {
        this.mode = mode;
        this.host = host;
        this.target = target;
    }

    /**
     * Mode 0 expects an AudioFragment host and an audio path target. Other modes expect an
     * AutoCompleteState host and an AutoCompleteTextView target. It always returns false, so the
     * view's own handling still runs.
     */
    @Override
    public final boolean onTouch(View btn, MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                // The action codes are MotionEvent constants: 0 is ACTION_DOWN, 1 is ACTION_UP and
                // 3 is ACTION_CANCEL. A cancel restores the background but returns before any
                // sound plays or any answers are marked.
                if (motionEvent.getAction() == 0) {
                    btn.setBackgroundResource(R.drawable.gradual_yellow_d);
                    return false;
                } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
                    btn.setBackgroundResource(R.drawable.gradual_yellow);
                    if (motionEvent.getAction() == 3) {
                        return false;
                    }
                    String audioFile = (String) this.target;
                    AudioFragment ed = (AudioFragment) this.host;
                    // A null path, or one of three characters or fewer, plays only the click
                    // sound. Otherwise the player is stopped if it is playing, then reset, loaded
                    // from bookPath plus the file, prepared synchronously and started. An
                    // IOException is printed and does not stop the answer marking below.
                    if (audioFile == null || audioFile.length() <= 3) {
                        ed.activity.playClickSound();
                    } else if (ed.mediaPlayer != null) {
                        if (ed.mediaPlayer.isPlaying()) {
                            ed.mediaPlayer.stop();
                        }
                        ed.mediaPlayer.reset();
                        try {
                            ed.mediaPlayer.setDataSource(ed.bookPath + audioFile);
                            ed.mediaPlayer.prepare();
                            ed.mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every release that is not a cancel, whether audio played or not, and
                    // also when mediaPlayer is null.
                    AudioFragment.markAnswers(ed);
                    return false;
                } else {
                    return false;
                }
            default:
                if (motionEvent.getAction() == 1) {
                    AutoCompleteState ahs = (AutoCompleteState) this.host;
                    AutoCompleteTextView elTxt = (AutoCompleteTextView) this.target;
                    // The popupShown flag survives only if this touch comes within 300 ms after
                    // lastTouchTime. For example, with lastTouchTime 1000, a touch at 1200 keeps
                    // the flag and a touch at 1400 clears it. A negative interval, caused by the
                    // clock going backwards, also clears it.
                    long interval = System.currentTimeMillis() - ahs.lastTouchTime;
                    if (interval < 0 || interval > 300) {
                        ahs.popupShown = false;
                    }
                    AutoCompleteState.showDropDown(ahs, elTxt);
                    // Called so that a click is still reported for the view, since this listener
                    // handles the release itself.
                    btn.performClick();
                    return false;
                }
                return false;
        }
    }
}
