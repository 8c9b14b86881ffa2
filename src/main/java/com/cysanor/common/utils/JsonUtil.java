package com.cysanor.common.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Json 与对象互转
 */
public class JsonUtil {

    /**
     * Returns null for empty or malformed input.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Empty input or a null class gives null without calling Gson.
        if (json == null || json.length() == 0 || clazz == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a flat JSON object into a map of its values as text; malformed input gives an empty map.
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            // Any key read before a JSONException stays in the returned map.
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested values into text.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
