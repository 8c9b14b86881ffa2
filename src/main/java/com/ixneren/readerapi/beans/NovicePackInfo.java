/*
 * Holder for one new-user gift pack. Every field has a setter, but only giftid and msg can be read
 * back, and nextGiftTime stays 0 until set.
 */
package com.ixneren.readerapi.beans;

/**
 * 新手礼包：礼包id、描述、弹窗文字、类型及下次领取时间
 */
public class NovicePackInfo {
    private String giftid;
    private String content;
    private String msg;
    private String giftType;
    /**
     * A long, unlike the string fields; this class fixes no unit for it.
     */
    private long nextGiftTime;

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    public void setNextGiftTime(long nextGiftTime) {
        this.nextGiftTime = nextGiftTime;
    }
}
