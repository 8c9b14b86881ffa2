// Stand-in for the Umeng social SDK's platform enum (com.umeng.socialize), which is not served
// anywhere: only the platform the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
