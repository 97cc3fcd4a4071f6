/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone. A new
 * formatter is made on each call, so none is shared between threads.
 */
package com.daltalix.tenstherapy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * date tool
 */

public class DateUtils {

    /**
     * 返回当前的年
     *
     * @return String
     */
    public static String currentYear() {
        // The current-year, month and day methods read the clock at call time; month and day come
        // back as two zero-padded digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting a long treats it as milliseconds since the epoch.
        return sdf.format(time);
    }

    /**
     * 返回当前的月
     *
     * @return String
     */
    public static String currentMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return sdf.format(Calendar.getInstance().getTime());
    }


    /**
     * 时间戳转化为String类型的时间  yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(timestamp);
    }

    /**
     * 把String类型的时间转化为Long类型时间 yyyy-MM-dd
     */
    public static long parseDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            // A string that does not parse yields 0.
            return 0;
        }
        // The result is midnight at the start of the parsed day in the default time zone, in
        // milliseconds.
        return date.getTime();
    }

    /**
     * 返回当前的日
     *
     * @return String
     */
    public static String currentDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

}
