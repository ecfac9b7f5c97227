/*
 * Gets the current time in Unix seconds and formats Unix seconds as local date and time.
 */
package com.ixberen.sunmipos.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 当前时间，Unix秒
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Unix秒 转 yyyy-MM-dd HH:mm:ss
     */
    public static String parseTimeYMDhms(String time) {
        // Whitespace is trimmed before parsing; a non-numeric string throws NumberFormatException.
        long seconds = Long.parseLong(time.trim());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Seconds are scaled to milliseconds and formatted in the device's time zone, so 0 shows
        // 1970-01-01 08:00:00 at UTC+8.
        return format.format(new Date(seconds * 1000));
    }
}
