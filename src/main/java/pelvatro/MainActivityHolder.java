/*
 * Holds a MainActivity as a drawer listener that overrides no callback, so drawer events reach
 * only the empty defaults.
 */
package pelvatro;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cysaren.xxword.MainActivity;

public final class MainActivityHolder extends DrawerLayout.SimpleDrawerListener {
    public final MainActivity activity;
    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
