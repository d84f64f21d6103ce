// Stand-in for library animation internals that the served libraries don't expose; only the members this app calls.
package anim;

import android.animation.Animator;

/** Start, end and cancel of one animation, as an animator listener hands them on. */
public interface AnimationCallbacks {
    void onStart(Animator animator);

    void onEnd();

    void onCancel();
}
