/*
 * Runs a Weixin login through the Umeng social SDK and reports the outcome through LoginCallback
 * codes: 0 with user info on success, 1 for errors, 2 when the user cancels OAuth, and 3 when the
 * client app is missing. loginWeixin decrypts the parameter string into app id, secret and state
 * and registers a UMWXHandler with them. startOauth then runs OAuth, and on completion
 * fetchUserInfo reads the platform profile and converts it with parseUserInfo. The state value is
 * passed through every step and copied into the returned user info.
 */
package com.ixneren.readerapi.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixneren.reader.crypto.Cipher;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.utils.ApkUtils;
import com.cysanor.common.utils.ReaderLogger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLogin {
	private static final String TAG = WeixinLogin.class.getSimpleName();

	/**
	 * 微信登录
	 */
	public static void loginWeixin(final Context context, String encryptParams, final LoginCallback callback) {
		Cipher cipher = new Cipher("WEIXIN_PARAMS_KEY_PLACEHOLDER");
		// Empty params answer 1 (error).
		if (!TextUtils.isEmpty(encryptParams)) {
			// The decrypted text is read as a JSON object with appId, secret and state. A parse
			// error is only logged and leaves all three null, while optString gives an empty
			// string for a missing key.
			encryptParams = cipher.decrypt(encryptParams);
			
			String appId = null;
			String appSecret = null;
			String state = null;
			try {
				JSONObject jo = new JSONObject(encryptParams);
				appId = jo.optString("appId");
				appSecret = jo.optString("secret");
				state = jo.optString("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// This is checked before any SDK setup, so a missing client answers 3 without starting
			// OAuth.
			if (!ApkUtils.isAppInstalled(context, "com.tencent.mm")) {
				callback.onResult(3, null);
			} else {
				UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
				wxHandler.setRefreshTokenAvailable(false);
				wxHandler.addToSocialSDK();
				
				final SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;
				if (media != null) {
					final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.login");
					startOauth(context, service, media, callback, state);
				}
			}
		} else {
			callback.onResult(1, null);
		}
	}

	private static void startOauth(final Context context, final UMSocialService service,
			final SHARE_MEDIA media, final LoginCallback callback, final String state) {
		// Only a completed OAuth moves on to fetching the profile; an error answers 1 and a cancel
		// answers 2.
		service.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				ReaderLogger.logInfoThread(TAG, "doOauthVerify onStart");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				ReaderLogger.logInfoThread(TAG, "doOauthVerify onComplete");
				fetchUserInfo(context, service, media, callback, state);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ReaderLogger.logInfoThread(TAG, "doOauthVerify onError");
				callback.onResult(1, null);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ReaderLogger.logInfoThread(TAG, "doOauthVerify onCancel");
				callback.onResult(2, null);
			}
		});
	}

	private static void fetchUserInfo(final Context context, final UMSocialService service,
			final SHARE_MEDIA media, final LoginCallback callback, final String state) {
		// A LoadingActivity context shows its loading indicator here and hides it when
		// getPlatformInfo completes, whatever the status.
		if (context instanceof LoadingActivity)
			((LoadingActivity) context).showLoading();
		service.getPlatformInfo(context, media, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
				ReaderLogger.logInfoThread(TAG, "getPlatformInfo onStart");
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				ReaderLogger.logInfoThread(TAG, "getPlatformInfo onComplete");
				if (context instanceof LoadingActivity)
					((LoadingActivity) context).dismissLoading();

				// Only status 200 with a profile map counts as success; any other status is logged
				// and answers 1.
				if (status == 200 && info != null) {
					WeixinUserInfo userInfo = parseUserInfo(info);
					
					// state comes from the decrypted parameters, not from the platform response.
					userInfo.setState(state);
					if (media == SHARE_MEDIA.WEIXIN) {
						userInfo.setPlatform("weixin");
					}

					if (userInfo == null)
						callback.onResult(1, null);
					else
						callback.onResult(0, userInfo);
				} else {
					ReaderLogger.logWarnTag(TAG, "发生错误：" + status);
					callback.onResult(1, null);
				}
			}
		});
	}

	private static WeixinUserInfo parseUserInfo(Map<String, Object> info) {
		WeixinUserInfo userInfo = null;
		if (info != null) {
			// Returns a non-null object whenever info is non-null. Each present key is copied with
			// toString and an absent key leaves its field null. A sex of "1" becomes 男 and any
			// other non-zero value, for example "2", becomes 女.
			userInfo = new WeixinUserInfo();
			if (info.containsKey("openid"))
				userInfo.setOpenId(info.get("openid").toString());
			if (info.containsKey("nickname"))
				userInfo.setNickname(info.get("nickname").toString());
			// 0 is unknown sex, left unset.
			if (info.containsKey("sex") && !"0".equals(info.get("sex").toString()))
				userInfo.setSex("1".equals(info.get("sex").toString()) ? "男" : "女");
			if (info.containsKey("province"))
				userInfo.setProvince(info.get("province").toString());
			if (info.containsKey("city"))
				userInfo.setCity(info.get("city").toString());
			if (info.containsKey("country"))
				userInfo.setCountry(info.get("country").toString());
			if (info.containsKey("headimgurl"))
				userInfo.setHeadImgUrl(info.get("headimgurl").toString());
			if (info.containsKey("unionid"))
				userInfo.setUnionId(info.get("unionid").toString());
		}
		return userInfo;
	}

	/**
	 * status is 0, 1, 2 or 3 as set in WeixinLogin, and userInfo is non-null only with 0.
	 */
	public interface LoginCallback {
		public void onResult(int status, WeixinUserInfo userInfo);
	}
}
