/*
 * Sends messages to Android logcat behind one static switch that every method checks before it
 * logs. The methods that take an Object log under the fixed tag "READER" and put the simple class
 * name of that object, worked out by getClassName, in front of the message. The Tag variants log
 * under a tag the caller gives and pass the message through unchanged.
 */
package com.cysanor.common.utils;

import android.util.Log;

/**
 * <p>
 * 日志打印对外接口
 * <p>
 */

public class ReaderLogger {
    /**
     * Shared by all callers: setEnabled(false) silences every method here until it is set back to
     * true.
     */
    private static boolean enabled = true;

    /**
     * 打印控制
     */
    public static void setEnabled(boolean enable) {
        ReaderLogger.enabled = enable;
    }

    /**
     * 打印错误log
     *
     * @param msg 要打印的log信息
     */
    public static void logError(Object obj, String msg) {
        // The class name is worked out before the enabled check, so error, info and warn compute
        // it even when logging is off; logDebug computes it only when enabled.
        String className = getClassName(obj);
        if (enabled) {
            Log.e("READER", className + " " + msg);
        }
    }

    /**
     * 打印信息log
     *
     * @param msg 要打印的log信息
     */
    public static void logInfo(Object obj, String msg) {
        String className = getClassName(obj);
        if (enabled) {
            Log.i("READER", className + " " + msg);
        }
    }

    /**
     * 打印警告log
     *
     * @param msg 要打印的log信息
     */
    public static void logWarn(Object obj, String msg) {
        String className = getClassName(obj);
        if (enabled) {
            Log.w("READER", className + " " + msg);
        }
    }

    /**
     * 打印调试log
     *
     * @param msg 要打印的log信息
     */
    public static void logDebug(Object obj, String msg) {
        if (enabled) {
            Log.d("READER", getClassName(obj) + " " + msg);
        }
    }

    /**
     * 获取调用者类名
     *
     * @param obj obj
     * @return 类名称
     */
    private static String getClassName(Object obj) {
        // A null object gives an empty prefix, so the logged line starts with a single space.
        String filterName = "";
        if (obj != null) {
            String className = obj.getClass().getName();
            // Only the last dot-separated segment is kept: "com.x.Foo$Bar" gives "Foo$Bar", so
            // inner classes keep their "$" suffix.
            String[] splits = className.split("\\.");
            filterName = splits[splits.length - 1];
        }

        return filterName;
    }

    public static void logInfoThread(String tag, String msg) {

        if (enabled) {
            // The current thread's name is put in front of the message, which helps separate
            // output logged from several threads.
            Log.i(tag, " Thread : " + Thread.currentThread().getName() + " msg = " + msg);
        }
    }

    public static void logWarnTag(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
    public static void logDebugTag(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
    public static void logErrorTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
