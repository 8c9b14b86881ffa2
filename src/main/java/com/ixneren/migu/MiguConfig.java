/*
 * Mutable holder for one set of auth settings. Each field is read and written through its own
 * getter and setter, except freeFetchSize, which has a setter but no getter in this class.
 */
package com.ixneren.migu;

/**
 * 咪咕鉴权配置（由扩展信息解析得到）
 */
public class MiguConfig {
    /**
     * Every field starts null, or 0 for freeFetchSize, until its setter runs; setters store values
     * as given, with no checks.
     */
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    private String grantType;
    private String spMiguKey;
    /**
     * 免费获取的章节数
     */
    private int freeFetchSize;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getSpMiguKey() {
        return spMiguKey;
    }

    public void setSpMiguKey(String spMiguKey) {
        this.spMiguKey = spMiguKey;
    }

    public void setFreeFetchSize(int freeFetchSize) {
        this.freeFetchSize = freeFetchSize;
    }
}
