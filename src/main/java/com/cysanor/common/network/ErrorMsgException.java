/*
 * Checked exception that carries only a message; its subclasses narrow the cause.
 */
package com.cysanor.common.network;

/**
 * 带有可直接展示给用户的错误信息的异常
 */
public class ErrorMsgException extends Exception {

    public ErrorMsgException(String msg) {
        super(msg);
    }
}
