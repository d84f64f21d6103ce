/*
 * Runs one of two layout jobs for an AudioFragment, picked by the constructor's int: 0 or 1 calls
 * fitAnswerTexts, and any other value copies the drag area's measured height and width into
 * itemIndex and selectedIndex. Because getHeight and getWidth return 0 until the view has been
 * laid out, this must run after layout.
 */
package com.cysaren.xxword.columns.ganhuo;

public final class LayoutMeasureRunnable implements Runnable {
    public final int l;
    public final AudioFragment r;

    public LayoutMeasureRunnable(AudioFragment e, int l) {
        this.l = l;
        this.r = e;
    }
    @Override
    public final void run() {
        switch(l) {
            case 0:
            case 1:
                AudioFragment.fitAnswerTexts(r);
                break;
            default:
                // Remember the drag area's measured size
                r.itemIndex = r.dragArea.getHeight();
                r.selectedIndex = r.dragArea.getWidth();
                break;
        }
    }
}
