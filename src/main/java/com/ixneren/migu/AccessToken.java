/*
 * Holds one access token with the uid it was issued for and the moment it was obtained, so a
 * caller can tell whether it still belongs to the current account and whether it has expired.
 */
package com.ixneren.migu;

public class AccessToken {
    /**
     * 访问令牌
     */
    private String accessToken;
    /**
     * 令牌类型
     */
    private String tokenType;
    /**
     * 刷新令牌
     */
    private String refreshToken;
    /**
     * 针对访问令牌的生命周期，单位：秒
     */
    private long expiresIn;
    /**
     * 惟一用户标识
     */
    private int uid;
    /**
     * 记录获取的时间戳
     */
    private long gotTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * gotTime is in milliseconds from System.currentTimeMillis, while expiresIn is in seconds, so
     * the expiry checks elsewhere compare the elapsed time against expiresIn * 1000.
     */
    public long getGotTime() {
        return gotTime;
    }

    public void setGotTime(long gotTime) {
        this.gotTime = gotTime;
    }

}
