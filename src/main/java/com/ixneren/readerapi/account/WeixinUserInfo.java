/*
 * Carries the Weixin profile fields gathered by WeixinLogin, plus the login state and platform
 * tag, and serializes them into one JSON object. Fields are set only through setters and read only
 * by toJson.
 */
package com.ixneren.readerapi.account;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUserInfo {
	private String openId;
	private String nickname;
	private String sex;
	private String province;
	private String city;
	private String country;
	private String headImgUrl;
	private String unionId;
	private String platform;
	private String state;

	public void setState(String state) {
		this.state = state;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Every key is written, with null fields becoming empty strings. unionid falls back to openid,
	 * so with unionId null and openId "abc" it is "abc", and it is empty only when both are null.
	 */
	public String toJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("openid", openId == null ? "" : openId);
			jo.put("nickname", nickname == null ? "" : nickname);
			jo.put("sex", sex == null ? "" : sex);
			jo.put("country", country == null ? "" : country);
			jo.put("province", province == null ? "" : province);
			jo.put("city", city == null ? "" : city);
			jo.put("unionid", unionId == null ? (openId == null ? "" : openId) : unionId);
			jo.put("headimgurl", headImgUrl == null ? "" : headImgUrl);
			jo.put("platform", platform == null ? "" : platform);
			jo.put("state", state == null ? "" : state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo.toString();
	}
}
