/*
 * Holder for a frame container and its three text views.
 */
package app.game.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

public final class WordViews {
    public FrameLayout container;
    public TextView firstView;
    public TextView secondView;
    public TextView thirdView;
}
