/*
 * Wraps one private SharedPreferences file, common_prefs, behind a lazily built shared instance
 * whose writes commit at once. The Context comes from CommonApp.getContext, so that must return a
 * live context before the first getInstance call.
 */
package com.cysanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;

/**
 * 应用的通用 SharedPreferences
 */
public class SharedPrefsUtil {

    private static final String PREFS_NAME = "common_prefs";

    private static volatile SharedPrefsUtil instance;

    private final SharedPreferences prefs;

    private SharedPrefsUtil(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefsUtil getInstance() {
        // Double-checked locking: the volatile field makes the built instance visible to other
        // threads, and the second check stops two threads from each building one.
        if (instance == null) {
            synchronized (SharedPrefsUtil.class) {
                if (instance == null) {
                    instance = new SharedPrefsUtil(CommonApp.getContext());
                }
            }
        }
        return instance;
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Returns "" when the key was never stored.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
