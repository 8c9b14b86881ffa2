/*
 * Appends a fixed set of query parameters to request URLs and can sign the result. App and device
 * values are collected together by loadAppParams on the first getParam call and cached for the
 * life of the process. Account values are cached separately and filled lazily on the first
 * appendParams call. The ParamType arrays fix the order of keys in the URL, which matters because
 * buildRequestParams hashes that text. Every access to shared state holds the class lock.
 */
package com.cysanor.common.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.cysanor.common.CommonApp;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.UserInfo;
import com.ixneren.readerapi.hash.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

/**
 * 请求公共参数。应用参数（版本、渠道、包名、设备）取自应用，首次使用时读取一次；
 * 用户参数 uid 与会话参数 idsign 取自 AccountManager，账号变化时由 refreshUserParams /
 * refreshSessionParams 重新读取（没有账号时不带）。
 * appendParams：应用参数 + 用户/会话参数；appendCommonParams：再加设备参数；
 * appendWebParams：appendParams 再加 platform=android。
 * buildRequestParams 的签名是所返回地址中 '?' 之后查询串的 MD5（小写十六进制）。
 */
public class CommonParams {

    /**
     * Each constant carries the query key it is written under; for example, VERSION becomes
     * version=.
     */
    public enum ParamType {
        VERSION("version"), VERSION_NAME("vername"), CNID("cnid"), APP_NAME("appname"),
        PACKAGE_NAME("pkgname"), UMENG("umeng"),
        BRAND("brand"), MODEL("model"), MAC("mac"), IMEI("imei"), IMSI("imsi");

        private final String key;

        ParamType(String key) {
            this.key = key;
        }
    }

    private static final ParamType[] APP_PARAMS = {ParamType.VERSION, ParamType.VERSION_NAME,
            ParamType.CNID, ParamType.APP_NAME, ParamType.PACKAGE_NAME, ParamType.UMENG};
    private static final ParamType[] DEVICE_PARAMS = {ParamType.BRAND, ParamType.MODEL,
            ParamType.MAC, ParamType.IMEI, ParamType.IMSI};

    /**
     * Null until the first getParam call; after that it is never reloaded, so app and device
     * values stay as they were first read.
     */
    private static Map<ParamType, String> sParams;
    private static String sUid;
    private static String sIdSign;
    /**
     * Set only by refreshUserParams; while it is false, the next appendParams loads both the user
     * and the session values.
     */
    private static boolean sAccountLoaded = false;

    public static boolean isDebug() {
        // Boolean.parseBoolean yields false for an absent key, so a missing setting means false.
        return Boolean.parseBoolean(CommUrlManager.SETTINGS.getProperty("debug"));
    }

    public static boolean isTestEnvironment() {
        return Boolean.parseBoolean(CommUrlManager.SETTINGS.getProperty("test.environment"));
    }

    public static synchronized String getParam(ParamType type) {
        if (sParams == null) {
            sParams = loadAppParams((CommonApp) CommonApp.getContext());
        }
        String value = sParams.get(type);
        // Keys with no collected value, such as MAC when reading it failed, come back as an empty
        // string, never null.
        return value == null ? "" : value;
    }

    public static String getUrlParam(ParamType type) {
        return encode(getParam(type));
    }

    public static synchronized void refreshUserParams() {
        int uid = AccountManager.getInstance().getUserId();
        // A user id of 0 or below is treated as no account, so no uid is appended.
        sUid = uid > 0 ? String.valueOf(uid) : null;
        sAccountLoaded = true;
    }

    public static synchronized void refreshSessionParams() {
        UserInfo account = AccountManager.getInstance().getAccount();
        sIdSign = account == null ? null : account.getIdSign();
    }

    public static String appendParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        append(sb, APP_PARAMS);
        synchronized (CommonParams.class) {
            // Java locks are reentrant, so the synchronized refresh calls run inside this block
            // while it holds the class lock.
            if (!sAccountLoaded) {
                refreshUserParams();
                refreshSessionParams();
            }
            if (sUid != null) {
                // The uid is digits only and is appended without encoding, unlike idsign.
                appendPair(sb, "uid", sUid);
            }
            if (!TextUtils.isEmpty(sIdSign)) {
                appendPair(sb, "idsign", encode(sIdSign));
            }
        }
        return sb.toString();
    }

    public static String appendCommonParams(String url) {
        StringBuilder sb = new StringBuilder(appendParams(url));
        append(sb, DEVICE_PARAMS);
        return sb.toString();
    }

    public static String appendWebParams(String url) {
        StringBuilder sb = new StringBuilder(appendParams(url));
        appendPair(sb, "platform", "android");
        return sb.toString();
    }

    /**
     * @return first：带公共参数和 query 的完整地址，second：签名
     */
    public static Pair<String, String> buildRequestParams(String url, String query) {
        String fullUrl = appendCommonParams(url);
        if (!TextUtils.isEmpty(query)) {
            fullUrl += "&" + query;
        }
        // The signed text is everything after the first '?'. appendCommonParams always adds a '?'
        // when url lacks one, so the index is never -1 here. If url already had a query, that
        // query is signed too. query is appended as given, so the caller must encode it.
        String sign = Md5Util.md5Hex(fullUrl.substring(fullUrl.indexOf('?') + 1));
        return new Pair<String, String>(fullUrl, sign);
    }

    private static void append(StringBuilder sb, ParamType[] types) {
        for (ParamType type : types) {
            appendPair(sb, type.key, getUrlParam(type));
        }
    }

    private static void appendPair(StringBuilder sb, String key, String value) {
        int q = sb.indexOf("?");
        if (q < 0) {
            sb.append('?');
        } else if (q != sb.length() - 1 && sb.charAt(sb.length() - 1) != '&') {
            sb.append('&');
        }
        sb.append(key).append('=').append(value);
    }

    private static String encode(String value) {
        try {
            // Spaces become '+' and non-ASCII text is percent-encoded as UTF-8; every Java
            // platform supports UTF-8, so the fallback does not occur in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static Map<ParamType, String> loadAppParams(CommonApp app) {
        Map<ParamType, String> params = new EnumMap<ParamType, String>(ParamType.class);
        params.put(ParamType.VERSION, String.valueOf(app.getVersionCode()));
        params.put(ParamType.CNID, app.getChannelId());
        params.put(ParamType.APP_NAME, app.getAppName());
        params.put(ParamType.PACKAGE_NAME, app.getPackageName());
        params.put(ParamType.BRAND, Build.BRAND);
        params.put(ParamType.MODEL, Build.MODEL);
        try {
            PackageManager pm = app.getPackageManager();
            params.put(ParamType.VERSION_NAME, pm.getPackageInfo(app.getPackageName(), 0).versionName);
            ApplicationInfo info = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                params.put(ParamType.UMENG, String.valueOf(info.metaData.get("UMENG_CHANNEL")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, including one from a null service, leaves both values unset.
            params.put(ParamType.IMEI, tm.getDeviceId());
            params.put(ParamType.IMSI, tm.getSubscriberId());
        } catch (Exception e) {
            // 没有读取手机状态的权限
        }
        // An empty or missing IMEI is replaced by the ANDROID_ID setting, so the imei key still
        // carries a device value.
        if (TextUtils.isEmpty(params.get(ParamType.IMEI))) {
            params.put(ParamType.IMEI, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        try {
            WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            params.put(ParamType.MAC, wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            // 没有读取 wifi 状态的权限
        }
        return params;
    }
}
