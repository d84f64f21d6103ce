/*
 * Per-cell tag holding a cell's text, a numeric state and a linked TextView.
 */
package app.game.ui;

import android.widget.TextView;

public final class CellTag {
    public String text;
    public int state;
    public TextView view;

    public CellTag() {
        this.text = "";
        this.state = 0;
        this.view = null;
    }
}
