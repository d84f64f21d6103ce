/*
 * Runnable that makes a GifView square, with a side derived from MainApp.counter and
 * MainApp.reserved; mode 0 gives the larger size and any other mode the smaller one.
 */
package app.game.ui;

import android.view.View;
import android.view.ViewGroup;

import com.cysaren.xxword.application.MainApp;
import com.cysaren.xxword.utilitis.GifView;

public final class SquareResizer implements Runnable {
    public final int mode;
    public final GifView view;

    public SquareResizer(GifView gifView, int mode) {
        this.mode = mode;
        this.view = gifView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int counter = MainApp.counter;
                int reserved = MainApp.reserved;
                // When counter exceeds reserved, the side is 66% of reserved; otherwise it is 75%
                // of counter. For example, counter 1080 and reserved 1920 give 810.
                int sizeValue = (int)((counter > reserved) ? ((double)reserved) * 0.66 : ((double)counter) * 0.75);
                ViewGroup.LayoutParams params = this.view.getLayoutParams();
                params.width = sizeValue;
                params.height = sizeValue;
                this.view.setLayoutParams(params);
                return;
            default:
                int smallCounter = MainApp.counter;
                int smallReserved = MainApp.reserved;
                // The same choice at half the factors: counter 1080 and reserved 1920 give 540,
                // while counter 2000 and reserved 1000 give 330.
                int sizeValue2 = (int)((smallCounter > smallReserved) ? ((double)smallReserved) * 0.33 : ((double)smallCounter) * 0.5);
                ViewGroup.LayoutParams params2 = this.view.getLayoutParams();
                params2.width = sizeValue2;
                params2.height = sizeValue2;
                this.view.setLayoutParams(params2);
        }
    }
}
