/*
 * Holds objects in one static map so that one component can leave a value under a string key and
 * another can pick it up once. Every method except clear ignores a null or empty key.
 */
package com.cysanor.common.utils;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 临时传递一下对象
 * <p>
 */
public class TempObjectStore {

    private static HashMap<String, Object> objects;

    static {
        objects = new HashMap<>(8);
    }

    public static void put(String key, Object object) {
        if (!TextUtils.isEmpty(key)) {
            objects.put(key, object);
        }
    }

    public static Object take(String key) {
        Object object = null;
        if (!TextUtils.isEmpty(key)) {
            // Removing on read makes each stored value one-shot. A stored null makes hasKey return
            // true while take returns null.
            object = objects.remove(key);
        }
        return object;
    }

    public static boolean hasKey(String key) {
        boolean found = false;
        if (!TextUtils.isEmpty(key)) {
            found = objects.containsKey(key);
        }
        return found;
    }

    public static void clear() {
        objects.clear();
    }

}
