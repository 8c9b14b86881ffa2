/*
 * Immutable pair of a failure code and message, both public final Strings.
 */
package com.ixneren.readerapi.network;

/**
 * @decratio 请求失败的错误码与提示
 */
public class ErrorInfo {
    public final String code;
    public final String msg;

    public ErrorInfo(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
