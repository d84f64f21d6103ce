// Stand-in for library animation internals that the served libraries don't expose; only the members this app calls.
package handler;

import android.animation.Animator;
import android.widget.Checkable;

/** A two-step checked-state animation: the state applied between the first and the next animator. */
public class ClickHandler2 {
    public Checkable checkable;
    public boolean checked;
    public Animator nextAnimator;
}
