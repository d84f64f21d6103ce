// Stand-in for Material Components internals that the served library doesn't expose; only the members this app calls.
package animation;

import android.animation.ValueAnimator;

/**
 * One entry of a state list animator: the state specs it matches and the animator it runs.
 */
public final class StateTuple {
    public final int[] specs;
    public final ValueAnimator animator;

    public StateTuple(int[] specs, ValueAnimator animator) {
        this.specs = specs;
        this.animator = animator;
    }
}
