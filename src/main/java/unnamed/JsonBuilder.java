/*
 * Small JSON and string builders.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    private JsonBuilder() {
    }

    /** A new object with one key. */
    public static JSONObject of(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    public static String build(String first, String second, String third) {
        return first + second + third;
    }

    /** The prefix followed by the number, e.g. "movie:550" or "#3". */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    /** One step of a 31-based hash: (acc + s.hashCode()) * mult, for a non-null s (PictureFrame). */
    public static int hashString(String s, int acc, int mult) {
        return (acc + s.hashCode()) * mult;
    }
}
