/*
 * Holds the fields of one payment order, each written by its own setter without checks or
 * conversion. price is the only numeric field; timeOut, orderParam and the URLs stay plain
 * Strings. Empty or null values pass through unchanged.
 */
package com.ixneren.readerapi.payment;

/**
 * 支付订单：下单接口返回的支付参数
 */
public class PaymentOrder {
    private String payment;
    private String subject;
    private String orderNo;
    private double price;
    private String notifyUrl;
    /**
     * A String, not a number or duration, and no format is enforced here.
     */
    private String timeOut;
    private String description;
    private String succRespUrl;
    private String orderParam;

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSuccRespUrl(String succRespUrl) {
        this.succRespUrl = succRespUrl;
    }

    public void setOrderParam(String orderParam) {
        this.orderParam = orderParam;
    }
}
