// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize), which is not served
// anywhere: it only holds the app id and secret; sign-in itself is UMSocialService's.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	private final String appId;
	private final String appSecret;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}

	/** Nothing to register with: the stand-in service does not check the handler. */
	public void addToSocialSDK() {
	}
}
