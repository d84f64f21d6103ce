// Stand-in for Alipay SDK internals that the served library doesn't expose; only the members this app calls.
package json;

import java.lang.reflect.Type;

import org.json.alipay.a;
import org.json.alipay.b;

/**
 * Reads a parsed JSON value (array, object or scalar text) as the requested type: text becomes the
 * simple type asked for, arrays and objects are returned as parsed.
 */
public final class JsonParser {
    private JsonParser() {
    }

    public static Object parse(Object json, Type type) {
        if (json instanceof a || json instanceof b || !(json instanceof String)) {
            return json;
        }
        String text = (String) json;
        if (type == String.class) {
            return text;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        }
        if (type == Float.class || type == float.class) {
            return Float.valueOf(text);
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }
}
