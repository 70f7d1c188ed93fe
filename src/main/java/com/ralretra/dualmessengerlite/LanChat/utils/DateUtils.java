package com.ralretra.dualmessengerlite.LanChat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are kept as "yyyy-MM-dd HH:mm:ss" strings.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getDate() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /**
     * @return the milliseconds from lastDate to date, or -1 when either cannot be read
     */
    public static long passTime(String date, String lastDate) {
        if (date == null || lastDate == null)
            return -1;
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        try {
            return format.parse(date).getTime() - format.parse(lastDate).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
