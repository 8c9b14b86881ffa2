package com.cysanor.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeFormatUtil {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A null or empty format uses DEFAULT_FORMAT, the format DateUtil parses.
     */
    public static String formatTime(long time, String format) {
        if (format == null || format.length() == 0) {
            format = DEFAULT_FORMAT;
        }
        // A new formatter per call, so calls from any thread are independent. It uses the default
        // locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }
}
