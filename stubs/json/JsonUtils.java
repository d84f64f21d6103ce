// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.TypeUtils;

/**
 * Turns a value into the shapes the SDK's JSON writer knows: simple values stay, arrays and
 * collections become lists, maps keep their entries and other objects become a map of their
 * fields.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static Object normalize(Object value) {
        if (value == null || TypeUtils.isSimpleType(value.getClass())) {
            return value;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                list.add(normalize(Array.get(value, i)));
            }
            return list;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(value);
                    if (fieldValue != null && !map.containsKey(field.getName())) {
                        map.put(field.getName(), normalize(fieldValue));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return map;
    }
}
