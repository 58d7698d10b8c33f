package com.pelrelio.myutil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Builds the device_info_list parameter of the store pages: each camera's facts as a JSON array
 * of strings, all cameras in one JSON object keyed by uuid, e.g.
 * {"uuid1":["7","Door","v1.2","01111ab3","sh","on","owner","",""]}.
 */
public final class DeviceInfoUtil {
    private DeviceInfoUtil() {
    }

    /** One camera's fields, in the order given, as a JSON array text. */
    public static String format(String... fields) {
        return new JSONArray(Arrays.asList(fields)).toString();
    }

    /** The cameras' arrays (as made by format) in one JSON object text, keyed by uuid. */
    public static String join(Map<String, String> deviceInfos) {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, String> entry : deviceInfos.entrySet()) {
            try {
                result.put(entry.getKey(), new JSONArray(entry.getValue()));
            } catch (JSONException e) {
                try {
                    result.put(entry.getKey(), entry.getValue());
                } catch (JSONException ignored) {
                    // a null key cannot be stored
                }
            }
        }
        return result.toString();
    }
}
