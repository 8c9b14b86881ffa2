/*
 * Mutable holder for a reply's code, msg and data. The constructors set none, two or all three
 * fields. data is an untyped Object, so a caller must know which class was parsed into it before
 * casting.
 */
package com.ixneren.readerapi.network;

/**
 * @decratio 接口返回的 code、msg 及解析后的 data
 */
public class ResponseBean {
    private String code;
    private String msg;
    private Object data;

    /**
     * Leaves all three fields null, for filling through the setters.
     */
    public ResponseBean() {
    }

    public ResponseBean(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ResponseBean(String code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
