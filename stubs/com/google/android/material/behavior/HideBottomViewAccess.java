// Stand-in for Material internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.behavior;

import java.lang.reflect.Field;

/** Clears HideBottomViewOnScrollBehavior's private current animator once its animation ends. */
public final class HideBottomViewAccess {
    private HideBottomViewAccess() {
    }

    public static void clearAnimator(HideBottomViewOnScrollBehavior<?> behavior) {
        try {
            Field field = HideBottomViewOnScrollBehavior.class.getDeclaredField("currentAnimator");
            field.setAccessible(true);
            field.set(behavior, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
