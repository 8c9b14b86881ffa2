package com.ixneren.readerapi.beans;

public class MiscInfo {
	private String title;
	private int type;
	private String icon;
	private String summary;
	private int status;
	private String bookId;
	private int vipFlag;
	/**
	 * Times are kept as raw strings; nothing here parses them or checks their format.
	 */
	private String copyRightTime;
	private String ntime;
	/**
	 * Like the other int fields, this stays 0 until its setter runs.
	 */
	private int newCount;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setVipFlag(int vipFlag) {
		this.vipFlag = vipFlag;
	}

	public void setCopyRightTime(String copyRightTime) {
		this.copyRightTime = copyRightTime;
	}

	public void setNtime(String ntime) {
		this.ntime = ntime;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
}
