package app.util;

import androidx.customview.widget.ViewDragHelper;

/**
 * Base of the drag callbacks (a ViewDragHelper.Callback), with the type test the JSON writer
 * uses: simple types are written as a single value.
 */
public abstract class TypeUtils extends ViewDragHelper.Callback {

    // Primitives, their boxes, String and other CharSequences, and enums count as simple.
    public static boolean isSimpleType(Class type) {
        return type.isPrimitive() || type.isEnum()
                || Number.class.isAssignableFrom(type) || CharSequence.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }
}
