/*
 * Formats one log line from the calling thread's name, a method label and the params, then hands
 * it to ReaderLogger.logInfoThread.
 */
package com.ixneren.readerapi.network;

import com.cysanor.common.utils.ReaderLogger;

/**
 * @decratio 网络请求日志
 */

public class NetLogger {

    public static void logMessage(String TAG, String methodName, String... params) {
        StringBuilder log = new StringBuilder();
        log.append("Thread:" + Thread.currentThread().getName());
        log.append("\t\t");
        log.append("methodName:" + methodName);
        log.append("\t\t");
        log.append("params:");
        // Params are joined with no separator between them.
        for (String param : params) {
            log.append(param);
        }

        ReaderLogger.logInfoThread(TAG, log.toString());
    }
}
