/*
 * Holds a user's profile and account values and converts them to and from a JSON string. toJson
 * writes JSON only when uid is positive, and fromJson builds a user only from text with a positive
 * uid. An object without such a uid therefore gives null in both directions. copy returns a
 * field-by-field clone made through Object.clone.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo implements Cloneable {
	private String userName;
	private String nickName;
	private String mail;
	private String tel;
	private String head;
	private String idSign;
	private String password;
	private int uid;
	private int vip;
	private int level;
	private int amount;
	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNickName() {
		if (TextUtils.isEmpty(nickName)) {
			// Falls back to userName when nickName is null or empty and stores that fallback, so a
			// later setUserName does not change the returned nickname.
			nickName = userName;
		}
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}


	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
	
	public boolean isVip(){
		// Only a vip value of exactly 1 counts; any other number is not VIP.
		return vip==1;
	}
	public String getIdSign(){
		return idSign;
	}
	public void setIdSign(String idSign){
		this.idSign=idSign;
	}

	public String toJson() {
		String json = null;
		if (uid > 0) {
			JSONObject obj = new JSONObject();
			try {
				// putOpt skips null values, so unset string fields are left out of the JSON rather
				// than written as null; the int fields are always written.
				obj.putOpt("uid", uid);
				obj.putOpt("uname", userName);
				obj.putOpt("pwd", password);
				obj.putOpt("level", level);
				obj.putOpt("head", head);
				obj.putOpt("nname", nickName);
				obj.putOpt("amount", amount);
				obj.putOpt("mail", mail);
				obj.putOpt("tel", tel);
				obj.putOpt("vip", vip);
				obj.putOpt("idSign", idSign);
				json = obj.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return json;
	}

	public static UserInfo fromJson(String json) {
		UserInfo user = null;
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("uid")) {
				// A uid that cannot be read as a number falls back to -1 and fails the positive
				// check, e.g. "uid":"abc" gives no user.
				int uid = obj.optInt("uid", -1);
				if (uid > 0) {
					user = new UserInfo();
					user.setUid(uid);
					// optString returns "" for absent keys, so string fields that toJson left out
					// come back as empty strings rather than null.
					user.setUserName(obj.optString("uname"));
					user.setHead(obj.optString("head"));
					user.setNickName(obj.optString("nname"));
					// Level defaults to 1 when absent, while amount and vip default to 0.
					user.setLevel(obj.optInt("level", 1));
					user.setPassword(obj.optString("pwd"));
					user.setMail(obj.optString("mail"));
					user.setAmount(obj.optInt("amount"));
					user.setTel(obj.optString("tel"));
					user.setVip(obj.optInt("vip", 0));
					user.setIdSign(obj.optString("idSign"));
				}
			}
		} catch (Exception e) {
			// Malformed JSON is caught here, so fromJson returns null instead of throwing.
			e.printStackTrace();
		}
		return user;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field, so the copy shares the same String references as the
		// original.
		return super.clone();
	}
	public UserInfo copy(){
		UserInfo info=null;
		try {
			info= (UserInfo) clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}
}
