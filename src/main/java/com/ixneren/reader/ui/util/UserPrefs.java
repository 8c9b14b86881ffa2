/*
 * Reads and writes a private preferences file, user_prefs, opened again on each call through
 * GlobalApp, so nothing works before the application instance exists. Writes use apply, which
 * returns at once and saves in the background; reads right after already see the new value in
 * memory.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.UserInfo;

/**
 * 用户相关偏好：最后登录的用户id、旧版保存的用户信息、阅读时长上报状态及按键存取的字符串。
 */
public class UserPrefs {
    private static final String PREFS_NAME = "user_prefs";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_SAVED_USER_INFO = "saved_user_info";
    private static final String KEY_READER_TIME_UPLOAD_STATE = "reader_time_upload_state";

    private static UserPrefs instance;

    private UserPrefs() {
    }

    /**
     * Lazily builds the single holder; it keeps no state, and all data lives in the preferences
     * file.
     */
    public static synchronized UserPrefs getInstance() {
        if (instance == null)
            instance = new UserPrefs();
        return instance;
    }

    private SharedPreferences prefs() {
        return GlobalApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 0 表示没有记录
     */
    public int getLastUserId() {
        return prefs().getInt(KEY_LAST_USER_ID, 0);
    }

    public void setLastUserId(int uid) {
        prefs().edit().putInt(KEY_LAST_USER_ID, uid).apply();
    }

    /**
     * 旧版以json保存的用户信息，没有或无效时为null
     */
    public UserInfo getSavedUserInfo() {
        String json = prefs().getString(KEY_SAVED_USER_INFO, null);
        // A missing key and an empty string both give null without calling UserInfo.fromJson.
        return TextUtils.isEmpty(json) ? null : UserInfo.fromJson(json);
    }

    public String getString(String key) {
        // Unlike SharedPrefsUtil.getString, a missing key gives null here, not the empty string.
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 0 空闲（上次上报成功或从未上报），1 上次上报失败
     */
    public int getReaderTimeUploadState() {
        return prefs().getInt(KEY_READER_TIME_UPLOAD_STATE, 0);
    }

    public void setReaderTimeUploadState(int state) {
        prefs().edit().putInt(KEY_READER_TIME_UPLOAD_STATE, state).apply();
    }
}
