package com.melriro.core;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts MobileInit JSON to maps and back. Nested objects become maps, JSON null stays
 * JSONObject.NULL, and arrays (which MobileInit sends only as action lists) become BaseAction[].
 */
public class CommonUtils {

    public static Map<String, Object> convertJsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = convertJsonToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = new ActionAdapter().parseToBaseActionArray(
                        JsonParser.parseString(value.toString()).getAsJsonArray());
            }
            map.put(key, value);
        }
        return map;
    }

    public static String convertMapToJson(Map<String, Object> map) {
        // Nested maps become JSON objects, JSONObject.NULL is written as null.
        return new JSONObject(map).toString();
    }
}
