/*
 * Mutable record for one clue: its clue and hint text, index, container layout, filled and
 * selected flags, and an animation runner that starts as null.
 */
package app.game.ui;

import android.widget.LinearLayout;

import com.cysaren.xxword.utilitis.AnimationRunner;

public final class ClueItem {
    public String clue;
    public String hint;
    public int index;
    public LinearLayout container;
    public boolean filled;
    public boolean selected;
    public AnimationRunner listener;

    public ClueItem() {
        this.selected = false;
        this.listener = null;
    }
}
