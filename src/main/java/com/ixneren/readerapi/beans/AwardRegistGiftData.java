/*
 * Carries a reply made of a code, a message and one nested gift record, with a getter and setter
 * for each field and toString methods that print the gift inside the outer text. The gift record
 * groups a gift type, a VIP end time and text, a popup title, button text and URL, a list of
 * PopMallData and a next-gift time.
 */
package com.ixneren.readerapi.beans;

import java.io.Serializable;
import java.util.List;

public class AwardRegistGiftData implements Serializable{
    private String code;
    private String msg;
    private AwardRegistGift data;

    /**
     * Declared as a non-static inner class, so every instance holds a reference to an enclosing
     * AwardRegistGiftData. Creating one from outside needs outer.new AwardRegistGift(), and Java
     * serialization writes that enclosing object as well.
     */
    public class AwardRegistGift implements Serializable{
        private String giftType;
        private String vipEndTime;
        private String vipEndDesc;
        private String popTitle;
        private String popButtonDesc;
        private String popUrl;
        /**
         * Stays null until it is set, and toString then prints "popMall=null" rather than an empty
         * list.
         */
        private List<PopMallData> popMall;
        /**
         * Boxed Long, so it may be null, and unboxing it into a long without a check throws
         * NullPointerException.
         */
        private Long nextGiftTime;

        public String getGiftType() {
            return giftType;
        }

        public void setGiftType(String giftType) {
            this.giftType = giftType;
        }

        public String getVipEndTime() {
            return vipEndTime;
        }

        public void setVipEndTime(String vipEndTime) {
            this.vipEndTime = vipEndTime;
        }

        public String getVipEndDesc() {
            return vipEndDesc;
        }

        public void setVipEndDesc(String vipEndDesc) {
            this.vipEndDesc = vipEndDesc;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public void setPopTitle(String popTitle) {
            this.popTitle = popTitle;
        }

        public String getPopButtonDesc() {
            return popButtonDesc;
        }

        public void setPopButtonDesc(String popButtonDesc) {
            this.popButtonDesc = popButtonDesc;
        }

        public String getPopUrl() {
            return popUrl;
        }

        public void setPopUrl(String popUrl) {
            this.popUrl = popUrl;
        }

        public List<PopMallData> getPopMall() {
            return popMall;
        }

        public void setPopMall(List<PopMallData> popMall) {
            this.popMall = popMall;
        }

        public Long getNextGiftTime() {
            return nextGiftTime;
        }

        public void setNextGiftTime(Long nextGiftTime) {
            this.nextGiftTime = nextGiftTime;
        }

        @Override
        public String toString() {
            // Prints nextGiftTime before popMall, which differs from the field order, and quotes
            // only the String fields. The popMall text comes from the list's own toString.
            return "AwardRegistGift{" +
                    "giftType='" + giftType + '\'' +
                    ", vipEndTime='" + vipEndTime + '\'' +
                    ", vipEndDesc='" + vipEndDesc + '\'' +
                    ", popTitle='" + popTitle + '\'' +
                    ", popButtonDesc='" + popButtonDesc + '\'' +
                    ", popUrl='" + popUrl + '\'' +
                    ", nextGiftTime=" + nextGiftTime +
                    ", popMall=" + popMall +
                    '}';
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AwardRegistGift getData() {
        return data;
    }

    public void setData(AwardRegistGift data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AwardRegistGiftData{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
