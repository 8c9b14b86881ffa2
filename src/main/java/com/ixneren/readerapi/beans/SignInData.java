/*
 * Serializable holder for a sign-in screen's state. It keeps amounts and day counts as strings, a
 * key for today, calendar entries for today, tomorrow and the month, and a list of gift bags. It
 * only stores what its setters receive: no value is derived, checked or defaulted, so each getter
 * returns null until its setter runs.
 */
package com.ixneren.readerapi.beans;

import java.io.Serializable;
import java.util.List;

public class SignInData implements Serializable {
	/**
	 * The amount and the day totals are strings, so callers have to parse them before doing
	 * arithmetic.
	 */
	private String signAmount;
	private String signAmountDesc;
	private String toDayKey;
	private String signDay;
	private String unSignDay;
	private String totalSignDay;
	private CalendarInfo todayCalendar;
	private CalendarInfo tomorrowCalendar;

	/**
	 * Both lists are stored and returned by reference, so changes a caller makes to a returned
	 * list show up in this object.
	 */
	private List<GiftBagInfo> signGitfbags;
	private List<CalendarInfo> monthCalendar;

	public String getSignDay() {
		return signDay;
	}

	public void setSignDay(String signDay) {
		this.signDay = signDay;
	}

	public String getToDayKey() {
		return toDayKey;
	}

	public void setToDayKey(String toDayKey) {
		this.toDayKey = toDayKey;
	}

	public String getUnSignDay() {
		return unSignDay;
	}

	public void setUnSignDay(String unSignDay) {
		this.unSignDay = unSignDay;
	}

	public String getSignAmount() {
		return signAmount;
	}

	public void setSignAmount(String signAmount) {
		this.signAmount = signAmount;
	}

	public List<GiftBagInfo> getSignGitfbags() {
		return signGitfbags;
	}

	public void setSignGitfbags(List<GiftBagInfo> signGitfbags) {
		this.signGitfbags = signGitfbags;
	}

	public List<CalendarInfo> getMonthCalendar() {
		return monthCalendar;
	}

	public void setMonthCalendar(List<CalendarInfo> monthCalendar) {
		this.monthCalendar = monthCalendar;
	}

	public String getTotalSignDay() {
		return totalSignDay;
	}

	public void setTotalSignDay(String totalSignDay) {
		this.totalSignDay = totalSignDay;
	}

	public CalendarInfo getTodayCalendar() {
		return todayCalendar;
	}

	public void setTodayCalendar(CalendarInfo todayCalendar) {
		this.todayCalendar = todayCalendar;
	}

	public CalendarInfo getTomorrowCalendar() {
		return tomorrowCalendar;
	}

	public void setTomorrowCalendar(CalendarInfo tomorrowCalendar) {
		this.tomorrowCalendar = tomorrowCalendar;
	}

	public String getSignAmountDesc() {
		return signAmountDesc;
	}

	public void setSignAmountDesc(String signAmountDesc) {
		this.signAmountDesc = signAmountDesc;
	}

}
