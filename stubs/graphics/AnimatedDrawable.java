// Stand-in for library internals that the served libraries don't expose; only the members this app calls.
package graphics;

import android.graphics.drawable.Drawable;

/**
 * A drawable that animates while running; a posted task sets it running and redraws it.
 */
public abstract class AnimatedDrawable extends Drawable {
    public abstract void setRunning(boolean running);
}
