/*
 * A small replacement of the Hyphenate IM SDK (com.hyphenate): the time label of a chat row,
 * shorter the nearer the time is to now.
 */
package com.hyphenate.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 今天: "HH:mm"; 昨天: "昨天 HH:mm"; 今年: "M月d日 HH:mm"; 更早: "yyyy年M月d日 HH:mm"
     */
    public static String getTimestampString(Date date) {
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String pattern;
        if (isSameDay(time, today)) {
            pattern = "HH:mm";
        } else if (isSameDay(time, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
