/*
 * Parses a timestamp string and checks whether it falls on the current calendar day.
 */
package com.cysanor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期判断
 */
public class DateUtil {

    /**
     * The time is text in TimeFormatUtil.DEFAULT_FORMAT; true when it falls on today's date.
     */
    public static boolean isToday(String time) throws ParseException {
        // Null is rejected as a ParseException at offset 0, so callers handle a single exception
        // type.
        if (time == null) {
            throw new ParseException("null", 0);
        }
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat(TimeFormatUtil.DEFAULT_FORMAT, Locale.getDefault()).parse(time));
        Calendar today = Calendar.getInstance();
        // Year and day-of-year are compared in the default time zone, so the same date in an
        // earlier year gives false.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
