package com.pelrelio.myutil;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON helpers: text that is no JSON object, a null object or a missing key give null
 * (or "" for strings) instead of an exception.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The JSON object written in text, or null. */
    public static JSONObject toJSONObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String text) {
        return toJSONObject(text);
    }

    public static JSONObject parseJSONObject(String text) {
        return toJSONObject(text);
    }

    public static JSONObject parseObject(String text) {
        return toJSONObject(text);
    }

    /** The string under key, or "" when object is null or has none. */
    public static String optString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key);
    }

    public static String getString(JSONObject object, String key) {
        return optString(object, key);
    }

    /** The object under key, or null. */
    public static JSONObject optJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        return optJSONObject(object, key);
    }

    /** The array under key, or null. */
    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
