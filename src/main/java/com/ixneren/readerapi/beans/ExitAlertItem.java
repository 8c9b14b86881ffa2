/*
 * Settable holder for one exit prompt's fields, all strings that start null. contentUrl is the
 * only field with a getter, so the others cannot be read back through this class.
 */
package com.ixneren.readerapi.beans;

/**
 * 退出提示：标题、内容、图片及按钮
 */
public class ExitAlertItem {
	private String code;
	private String title;
	private String content;
	private String contentUrl;
	private String okTxt;
	private String rurl;
	private String type;

	public void setCode(String code) {
		this.code = code;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setOkTxt(String okTxt) {
		this.okTxt = okTxt;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public void setType(String type) {
		this.type = type;
	}
}
