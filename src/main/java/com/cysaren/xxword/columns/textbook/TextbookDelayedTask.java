package com.cysaren.xxword.columns.textbook;

import com.cysaren.xxword.application.MainApp;

/**
 * Delayed step posted by TextbookMain. Modes 0 and 1 (loop mode 2, once the sentences are shown
 * or loaded) start playback from the first sentence; mode 2 closes the loading popup once every
 * audio file is already present.
 */
public final class TextbookDelayedTask implements Runnable {

    public final TextbookMain main;

    public final int mode;

    public TextbookDelayedTask(TextbookMain main, int mode) {
        this.main = main;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Nothing happens once the view is gone.
        if (main.destroyed) return;
        if (mode == 2) {
            if (main.loadingPopup != null) {
                main.loadingPopup.dismiss();
                main.loadingPopup = null;
            }
            return;
        }
        // Puts row 0 at 0.3 × MainApp.reserved from the top, as the sentence navigation does.
        main.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
        TextbookMain.playSentence(main, 0);
        main.sentenceAdapter.notifyDataSetInvalidated();
    }
}
