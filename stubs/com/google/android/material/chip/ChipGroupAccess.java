// Stand-in for Material internals that the served library doesn't expose; only the members this app calls.
package com.google.android.material.chip;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The checked-state bookkeeping of a ChipGroup: the guard flag set while the group changes chips
 * itself, the id of the checked chip (-1 for none), and the two private steps that uncheck a chip
 * and record the checked id.
 */
public final class ChipGroupAccess {
    private ChipGroupAccess() {
    }

    public static boolean isProtected(ChipGroup group) {
        return (Boolean) get(group, "protectFromCheckedChange");
    }

    public static int getCheckedId(ChipGroup group) {
        return (Integer) get(group, "checkedId");
    }

    public static void setCheckedStateForView(ChipGroup group, int id, boolean checked) {
        call(group, "setCheckedStateForView", new Class<?>[] {int.class, boolean.class}, id, checked);
    }

    public static void setCheckedId(ChipGroup group, int id) {
        call(group, "setCheckedId", new Class<?>[] {int.class}, id);
    }

    private static Object get(ChipGroup group, String name) {
        try {
            Field field = ChipGroup.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(group);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(ChipGroup group, String name, Class<?>[] types, Object... args) {
        try {
            Method method = ChipGroup.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(group, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
