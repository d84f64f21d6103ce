// Stand-in for Material internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.transformation;

import java.lang.reflect.Field;

/** Clears ExpandableTransformationBehavior's private current animation once it ends. */
public final class ExpandableTransformationAccess {
    private ExpandableTransformationAccess() {
    }

    public static void clearAnimation(ExpandableTransformationBehavior behavior) {
        try {
            Field field = ExpandableTransformationBehavior.class.getDeclaredField("currentAnimation");
            field.setAccessible(true);
            field.set(behavior, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
