package pelvatro;

import com.cysaren.xxword.MainActivity;

/**
 * Keeps the main activity it was built with; the reference never changes.
 */
public final class MainActivityHolder implements listeners.ActivityListener{
    public final MainActivity activity;
    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
