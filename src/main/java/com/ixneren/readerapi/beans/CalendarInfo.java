/*
 * Holds one calendar entry's date parts, sign-in state and gift-bag details as a serializable
 * bean, with a getter and setter per field and a toString. It computes nothing: callers set every
 * value. Most date and count values are kept as Strings, so callers must parse them.
 */
package com.ixneren.readerapi.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the shape of the class.
 * Adding, removing or retyping a field changes that value, and older serialized forms can then no
 * longer be read back.
 */
public class CalendarInfo implements Serializable{
    /**
     * year, month and day are Strings with no format checks, so "3" and "03" are kept exactly as
     * given.
     */
    private String year;
    private String month;
    private String day;
    private String dayOfWeek;
    private String weekOfMonth;
    /**
     * currentMonth is a boolean while currentDay and currentWeek are Strings. The three are set
     * independently and are never checked against the date fields.
     */
    private boolean currentMonth;
    private String currentDay;
    private String currentWeek;
    /**
     * dateStr and dateKey are two separate Strings, and neither is built from year, month and day
     * here.
     */
    private String dateStr;
    private String dateKey;
    /**
     * signDays is a String, so comparing or adding day counts means parsing it first.
     */
    private String signDays;
    private String signStatus;
    /**
     * vipsigned as a String and vipSign as a boolean are separate fields, and setting one leaves
     * the other unchanged.
     */
    private String vipsigned;
    private boolean vipSign;
    private String gitfbagId;
    private String gitfbagName;
    /**
     * gitfMultiple and gitfbagMoney are ints that start at 0, while gitfbagId and gitfbagName
     * start as null.
     */
    private int gitfMultiple;

    private String orderDays;
    private int gitfbagMoney;

    public int getGitfbagMoney() {
        return gitfbagMoney;
    }

    public void setGitfbagMoney(int gitfbagMoney) {
        this.gitfbagMoney = gitfbagMoney;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public String getYear() {
        return year;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getWeekOfMonth() {
        return weekOfMonth;
    }

    public void setWeekOfMonth(String weekOfMonth) {
        this.weekOfMonth = weekOfMonth;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    public String getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(String currentWeek) {
        this.currentWeek = currentWeek;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public String getSignDays() {
        return signDays;
    }

    public void setSignDays(String signDays) {
        this.signDays = signDays;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public String getVipsigned() {
        return vipsigned;
    }

    public void setVipsigned(String vipsigned) {
        this.vipsigned = vipsigned;
    }

    public String getGitfbagId() {
        return gitfbagId;
    }

    public void setGitfbagId(String gitfbagId) {
        this.gitfbagId = gitfbagId;
    }

    public String getGitfbagName() {
        return gitfbagName;
    }

    public void setGitfbagName(String gitfbagName) {
        this.gitfbagName = gitfbagName;
    }

    public int getGitfMultiple() {
        return gitfMultiple;
    }

    public void setGitfMultiple(int gitfMultiple) {
        this.gitfMultiple = gitfMultiple;
    }

    public String getOrderDays() {
        return orderDays;
    }

    public void setOrderDays(String orderDays) {
        this.orderDays = orderDays;
    }

    public boolean isVipSign() {
        return vipSign;
    }

    public void setVipSign(boolean vipSign) {
        this.vipSign = vipSign;
    }

    /**
     * Quotes only the String fields and leaves out gitfbagMoney, so two entries that differ only
     * in that field print the same text.
     */
    @Override
    public String toString() {
        return "CalendarInfo{" +
                "year='" + year + '\'' +
                ", month='" + month + '\'' +
                ", day='" + day + '\'' +
                ", dayOfWeek='" + dayOfWeek + '\'' +
                ", weekOfMonth='" + weekOfMonth + '\'' +
                ", currentMonth=" + currentMonth +
                ", currentDay='" + currentDay + '\'' +
                ", currentWeek='" + currentWeek + '\'' +
                ", dateStr='" + dateStr + '\'' +
                ", dateKey='" + dateKey + '\'' +
                ", signDays='" + signDays + '\'' +
                ", signStatus='" + signStatus + '\'' +
                ", vipsigned='" + vipsigned + '\'' +
                ", vipSign=" + vipSign +
                ", gitfbagId='" + gitfbagId + '\'' +
                ", gitfbagName='" + gitfbagName + '\'' +
                ", gitfMultiple=" + gitfMultiple +
                ", orderDays='" + orderDays + '\'' +
                '}';
    }
}
