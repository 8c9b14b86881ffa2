/*
 * Subtype of ErrorMsgException, so its handlers also catch network failures.
 */
package com.cysanor.common.network;

/**
 * 网络错误：网络不可用、连接失败或服务器没有正常应答
 */
public class NetErrorException extends ErrorMsgException {

    public NetErrorException(String msg) {
        super(msg);
    }
}
