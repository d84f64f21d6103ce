/*
 * Runnable that restarts a TextbookMain sentence view from its first sentence. It casts the
 * timer's target to TextbookMain and, unless that view is marked destroyed, scrolls the list,
 * plays sentence 0 and invalidates the adapter. All three mode branches run the same steps, so the
 * mode value does not change the outcome.
 */
package com.cysaren.xxword.columns.textbook;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.columns.countdown.DispatchTimer;

public final class ScrollRunnable implements Runnable {

    public final int mode;

    public final DispatchTimer timer;

    public ScrollRunnable(DispatchTimer timer, int mode) {
        this.mode = mode;
        this.timer = timer;
    }

    @Override
    public void run() {
        switch (mode) {

            case 0:

                // The cast throws ClassCastException if the timer's target is anything but a
                // TextbookMain.
                var dispatchTimer = (TextbookMain) timer.target;

                // Nothing happens once the host view is destroyed.
                if (!dispatchTimer.destroyed) {
                    // Item 0 is placed at a top offset of 30% of MainApp.reserved, truncated to
                    // int: a reserved value of 1000 gives 300 pixels.
                    dispatchTimer.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
                    TextbookMain.playSentence(dispatchTimer, 0);
                    dispatchTimer.sentenceAdapter.notifyDataSetInvalidated();
                }

                break;

            case 1:

                var timer = (TextbookMain) this.timer.target;

                if (!timer.destroyed) {
                    timer.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
                    TextbookMain.playSentence(timer, 0);
                    timer.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;

            default:

                var delayTimer = (TextbookMain) this.timer.target;

                if (!delayTimer.destroyed) {
                    delayTimer.sentenceList.setSelectionFromTop(0, (int) (MainApp.reserved * 0.3));
                    TextbookMain.playSentence(delayTimer, 0);
                    delayTimer.sentenceAdapter.notifyDataSetInvalidated();
                }
                break;
        }
    }
}
