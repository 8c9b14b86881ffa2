/*
 * Process-wide singleton that keeps the current access token and service config, each backed by
 * UserPrefs. loadToken checks the in-memory token against the current account's uid and its
 * expiry, then falls back to the copy stored for that uid. refreshToken gets a new token from
 * MiguApi.fetchAccessToken and persists it, while the config is read from prefs when the singleton
 * is built and replaced by MiguApi.fetchMiguConfig. The two classes call each other: MiguApi reads
 * the token and config here when signing, and this class calls MiguApi to renew them.
 */
package com.ixneren.migu;

import android.text.TextUtils;

import com.ixneren.reader.ui.util.UserPrefs;
import com.ixneren.readerapi.account.AccountManager;
import com.cysanor.common.utils.ReaderLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MiguSession {

    private static MiguSession instance;
    private AccessToken cachedToken;
    private MiguConfig extensionConfig;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized MiguSession getInstance() {
        if (instance == null) {
            instance = new MiguSession();
        }
        return instance;
    }

    /**
     * Reads the persisted token and config up front, so the first signing after start needs no
     * network call when both are stored.
     */
    private MiguSession() {
        loadToken();
        loadExtensionConfig();
    }

    /**
     * Drops the cached token when no user is logged in, when it is empty, when it belongs to
     * another uid, or when it has expired. A token obtained at time t with expiresIn 7200 is valid
     * until t + 7,200,000 ms. It then tries the stored copy for the uid and accepts it only if it
     * is non-empty and unexpired; otherwise it returns null.
     */
    public AccessToken loadToken() {
        int uid = AccountManager.getInstance().getUserId();
        if (uid <= 0) {
            this.cachedToken = null;
        } else {
            if (cachedToken != null) {
                if (TextUtils.isEmpty(cachedToken.getAccessToken())) {
                    this.cachedToken = null;
                } else if (cachedToken.getUid() != uid) {
                    this.cachedToken = null;
                } else if (System.currentTimeMillis() - cachedToken.getGotTime() >= cachedToken.getExpiresIn() * 1000) {
                    this.cachedToken = null;
                }
            }
            if (this.cachedToken == null) {
                // The key is per uid, so switching accounts never reuses another account's token.
                String cache = UserPrefs.getInstance().getString("migu_" + uid);
                if (!TextUtils.isEmpty(cache)) {
                    try {
                        JSONObject json = new JSONObject(cache);
                        String token = json.optString("token");
                        if (!TextUtils.isEmpty(token) && System.currentTimeMillis() - json.optLong("gotTime") < json.optLong("expires") * 1000) {
                            cachedToken = new AccessToken();
                            cachedToken.setUid(uid);
                            cachedToken.setRefreshToken(json.optString(""));
                            cachedToken.setGotTime(json.optLong("gotTime"));
                            cachedToken.setExpiresIn(json.optLong("expires"));
                            cachedToken.setAccessToken(token);
                            cachedToken.setTokenType(json.optString("tokenType"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this.cachedToken;
    }

    public MiguConfig getExtensionConfig() {
        return extensionConfig;
    }

    public void setExtensionConfig(MiguConfig extensionConfig) {
        this.extensionConfig = extensionConfig;
    }

    /**
     * Parses the "data" field saved by saveExtensionConfig. That data is already decrypted, so it
     * goes straight to parseConfig; a malformed value leaves the config null.
     */
    private void loadExtensionConfig() {
        String val = UserPrefs.getInstance().getString("extension_migu");
        if (!TextUtils.isEmpty(val)) {
            try {
                JSONObject json = new JSONObject(val);
                String pkg = json.optString("");
                String cfg = json.optString("data");
                if (!TextUtils.isEmpty(cfg)) {
                    extensionConfig = parseConfig(cfg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless all five string fields are non-empty; freeFetchSize may be 0. The
     * mapping is spMiguId to clientId, spMiguName to clientSecret, loginBackUrl to grantType and
     * tokenRedirectUri to redirectUri. Malformed JSON throws JSONException to the caller.
     */
    public MiguConfig parseConfig(String config) throws JSONException {
        MiguConfig cfg = null;
        if (!TextUtils.isEmpty(config)) {
            JSONObject json = new JSONObject(config);
            String spMiguId = json.optString("");
            String spMiguName = json.optString("");
            String spMiguKey = json.optString("");
            int freeFetchSize = json.optInt("");
            String tokenRedirectUri = json.optString("");
            String loginBackUrl = json.optString("");
            if (!TextUtils.isEmpty(spMiguId) && !TextUtils.isEmpty(spMiguName)
                    && !TextUtils.isEmpty(spMiguKey) && !TextUtils.isEmpty(tokenRedirectUri)
                    && !TextUtils.isEmpty(loginBackUrl)) {
                cfg = new MiguConfig();
                cfg.setSpMiguKey(spMiguKey);
                cfg.setGrantType(loginBackUrl);
                cfg.setClientId(spMiguId);
                cfg.setRedirectUri(tokenRedirectUri);
                cfg.setClientSecret(spMiguName);
                cfg.setFreeFetchSize(freeFetchSize);
            }
        }
        return cfg;
    }

    /**
     * An empty appInfo is ignored, so any previously stored config is kept.
     */
    public void saveExtensionConfig(String pkg, String appInfo) {
        if (!TextUtils.isEmpty(appInfo)) {
            try {
                JSONObject json = new JSONObject();
                json.putOpt("", pkg);
                json.putOpt("data", appInfo);
                UserPrefs.getInstance().putString("extension_migu", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes at most one action per call. With no token it does a non-forced refresh, and
     * fetchAccessToken then loads the config itself if needed. With a token but no config, it only
     * fetches the config.
     */
    public void refreshIfNeeded() {
        if (cachedToken == null) {
            refreshToken(false);
        } else if (extensionConfig == null) {
            ReaderLogger.logErrorTag("Conn","开始获取咪咕信息========");
            MiguApi.fetchMiguConfig();
        }
    }

    /**
     * Without force, it reloads the token first and fetches only if none is valid. With force, as
     * after a login demand in requestJson, it always fetches. A failed fetch leaves cachedToken as
     * it was.
     */
    public void refreshToken(boolean force) {
        boolean needsFetch = true;
        if (!force) {
            loadToken();
            if (cachedToken != null) {
                needsFetch = false;
            }
        }
        if (needsFetch) {
            AccessToken token = MiguApi.fetchAccessToken();
            if (token != null && !TextUtils.isEmpty(token.getAccessToken())) {
                cachedToken = token;
                try {
                    JSONObject json = new JSONObject();
                    json.putOpt("tokenType", token.getTokenType());
                    json.putOpt("token", token.getAccessToken());
                    json.putOpt("expires", token.getExpiresIn());
                    json.putOpt("gotTime", token.getGotTime());
                    json.putOpt("", token.getRefreshToken());
                    json.putOpt("uid", token.getUid());
                    // Stored under the token's uid with the field names loadToken reads back:
                    // token, expires, gotTime and tokenType.
                    UserPrefs.getInstance().putString("migu_" + token.getUid(), json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
