package com.cysanor.common.utils;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 临时传递一下对象
 * <p>
 */
public class TempObjectStore {

    /**
     * Static, so entries live until taken or cleared; not synchronized, so callers must use one
     * thread.
     */
    private static HashMap<String, Object> objects;

    static {
        objects = new HashMap<>(8);
    }

    public static void put(String key, Object object) {
        // Null or empty keys are silently ignored, so nothing is stored for them.
        if (!TextUtils.isEmpty(key)) {
            objects.put(key, object);
        }
    }

    /**
     * Reading removes the entry, so a second take for the same key returns null.
     */
    public static Object take(String key) {
        Object re = null;
        if (!TextUtils.isEmpty(key)) {
            re = objects.remove(key);
        }
        return re;
    }

    public static boolean hasKey(String key) {
        boolean re = false;
        if (!TextUtils.isEmpty(key)) {
            re = objects.containsKey(key);
        }
        return re;
    }

    public static void clear() {
        objects.clear();
    }

}
