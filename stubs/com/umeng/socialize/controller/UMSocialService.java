// Stand-in for the Umeng social SDK's sign-in service (com.umeng.socialize), which is not served
// anywhere. There is no platform app to sign in with here: OAuth answers cancel and the profile
// "not signed in" (status 401), unless a test's own call to setSignedInAccount has given the
// profile the platform returns. Listeners are called on the caller's thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);

	/** For tests only: the profile the platform signs in with; null signs out. */
	public static synchronized void setSignedInAccount(SHARE_MEDIA platform, Map<String, Object> profile) {
		if (profile == null)
			accounts.remove(platform);
		else
			accounts.put(platform, new HashMap<String, Object>(profile));
	}

	private static synchronized Map<String, Object> account(SHARE_MEDIA platform) {
		Map<String, Object> profile = accounts.get(platform);
		return profile == null ? null : new HashMap<String, Object>(profile);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> profile = account(platform);
		if (profile == null) {
			listener.onCancel(platform);
		} else {
			Bundle value = new Bundle();
			value.putString("uid", String.valueOf(profile.get("openid")));
			listener.onComplete(value, platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> profile = account(platform);
		listener.onComplete(profile == null ? 401 : 200, profile);
	}
}
