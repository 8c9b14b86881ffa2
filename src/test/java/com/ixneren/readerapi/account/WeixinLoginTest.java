/*
 * Drives WeixinLogin.loginWeixin under Robolectric, with UMSocialService's static signed-in
 * account as the source of the profile; that account is cleared after each test. The login params
 * are JSON encrypted with Cipher, and the callback copies its status and user into result. The
 * assertions right after login() rely on the callback having run before loginWeixin returns.
 */
package com.ixneren.readerapi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ixneren.reader.crypto.Cipher;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 10 (J10): WeChat login through the sign-in SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeixinLoginTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String params = new Cipher("WEIXIN_PARAMS_KEY_PLACEHOLDER")
			.encrypt("{\"appId\":\"wx01\",\"secret\":\"s01\",\"state\":\"st-42\"}");
	/**
	 * Index 0 holds the status, index 1 the user object.
	 */
	private final Object[] result = new Object[2];

	private void login() {
		WeixinLogin.loginWeixin(context, params, (status, userInfo) -> {
			result[0] = status;
			result[1] = userInfo;
		});
	}

	/**
	 * Registers an installed package com.tencent.mm with the shadow package manager; the first
	 * test, which skips this, expects status 3.
	 */
	private void installWeixin() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@After
	public void signOut() {
		// The signed-in account is static, so a profile left by one test would reach the next.
		UMSocialService.setSignedInAccount(SHARE_MEDIA.WEIXIN, null);
	}

	@Test
	public void withoutWeixinAppAnswers3() {
		login();
		assertEquals(3, result[0]);
	}

	@Test
	public void notSignedInAnswersCancel() {
		installWeixin();
		login();
		assertEquals(2, result[0]);
		assertNull(result[1]);
	}

	@Test
	public void signedInAnswersProfileWithState() throws Exception {
		installWeixin();
		Map<String, Object> profile = new HashMap<>();
		profile.put("openid", "o-7");
		profile.put("nickname", "读书人");
		profile.put("sex", "1");
		profile.put("city", "杭州");
		UMSocialService.setSignedInAccount(SHARE_MEDIA.WEIXIN, profile);
		login();
		assertEquals(0, result[0]);
		JSONObject user = new JSONObject(((WeixinUserInfo) result[1]).toJson());
		assertEquals("o-7", user.getString("openid"));
		assertEquals("读书人", user.getString("nickname"));
		// Expects the sex code '1' to come back as the text 男.
		assertEquals("男", user.getString("sex"));
		assertEquals("杭州", user.getString("city"));
		assertEquals("weixin", user.getString("platform"));
		// state comes from the encrypted params, not from the profile.
		assertEquals("st-42", user.getString("state"));
	}
}
