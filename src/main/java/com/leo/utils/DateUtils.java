package com.leo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a time given in SECONDS since the epoch, e.g. 1477936019 with "yyyy-MM-dd" gives
     * 2016-10-31 (in the device time zone).
     */
    public static String getTimeString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000));
    }
}
