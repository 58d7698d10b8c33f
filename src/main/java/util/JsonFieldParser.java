package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of a JSON object given as text. Every getter answers null when the text is not
 * a JSON object or the field is absent or of another type.
 */
public final class JsonFieldParser {
    private JsonFieldParser() {
    }

    public static JSONObject getObject(String json, String key) {
        JSONObject root = parse(json);
        return root == null ? null : root.optJSONObject(key);
    }

    /** Same as {@link #getObject}. */
    public static JSONObject getJsonObject(String json, String key) {
        return getObject(json, key);
    }

    public static JSONArray getArray(String json, String key) {
        JSONObject root = parse(json);
        return root == null ? null : root.optJSONArray(key);
    }

    /** The field as text (numbers and booleans converted), or null when absent or null. */
    public static String getString(String json, String key) {
        JSONObject root = parse(json);
        if (root == null || !root.has(key) || root.isNull(key)) {
            return null;
        }
        Object value = root.opt(key);
        return value == null ? null : value.toString();
    }

    private static JSONObject parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
