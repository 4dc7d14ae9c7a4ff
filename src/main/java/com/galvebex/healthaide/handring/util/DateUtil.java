/*
 * Formats the current time or a given epoch-millisecond value into fixed patterns, parses such
 * strings back into milliseconds, pads numbers into dash or colon strings, and measures whole-day
 * or whole-hour gaps between two strings. Every formatting and parsing method builds its own
 * SimpleDateFormat per call, so no formatter is shared between calls or threads, and all of them
 * work in the device's default time zone. Parse errors are caught and printed, and the method
 * returns 0 instead of throwing.
 */
package com.galvebex.healthaide.handring.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理类
 */

public final class DateUtil {

    private DateUtil() {

    }

    public static String date() {

        String format = String.format("yyyyMMdd");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

        String date = simpleDateFormat.format(new Date());

        return date;
    }

    public static String time() {

        String format = String.format("HHmmss");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

        String time = simpleDateFormat.format(new Date());

        return time;
    }

    /**
     * Same fields as date() but joined by the given character, so '/' yields the pattern
     * yyyy/MM/dd; the splitter must not be a pattern letter, since SimpleDateFormat would read it
     * as a field.
     */
    public static String date(char splitter) {

        String format = String.format("yyyy%cMM%cdd", splitter, splitter);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

        String date = simpleDateFormat.format(new Date());

        return date;
    }

    public static String datetime() {

        String format = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        String datetime = simpleDateFormat.format(new Date());

        return datetime;
    }

    /**
     * Uses the same pattern as datetime(), so its output can be read back with parseLong(String).
     */
    public static String parseDatetime(long time) {

        String format = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        String datetime = simpleDateFormat.format(new Date(time));

        return datetime;
    }

    public static String parseTime(long time) {

        String format = "HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        String datetime = simpleDateFormat.format(new Date(time));

        return datetime;
    }

    public static String parseDate(long time) {

        String format = "yyyyMMdd";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        String date = simpleDateFormat.format(new Date(time));

        return date;
    }

    /**
     * format is any SimpleDateFormat pattern; an invalid one makes the constructor throw
     * IllegalArgumentException.
     */
    public static String parseString(long time, String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        String date = simpleDateFormat.format(new Date(time));

        return date;
    }

    public static String dateTime() {

        String format = "yyyyMMddHHmmss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);

        String date = simpleDateFormat.format(new Date());

        return date;
    }

    /**
     * Reverse of parseDatetime. When the text does not match the pattern, the exception is printed
     * and 0 is returned, so callers cannot tell a failure from the epoch itself.
     */
    public static long parseLong(String datetime) {

        String format = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        long time = 0;

        try {
            time = simpleDateFormat.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static long parseLong(String datetime, String format) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);

        long time = 0;

        try {
            time = simpleDateFormat.parse(datetime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Subtracts the remainder modulo 1000 to drop the millisecond part, e.g. 12345 becomes 12000.
     */
    public static long getCurrentTimeMillis(){

        long currentTimeMillis = System.currentTimeMillis();

        currentTimeMillis = currentTimeMillis - (currentTimeMillis % (1000));

        return currentTimeMillis;
    }

    /**
     * 根据年月日格式化时间
     *
     * @param year
     * @param month
     * @param day
     */
    public static String formatDateYMD(int year, int month, int day) {
        // Month and day are padded to two digits but the year is appended as is, e.g. (7, 3, 12)
        // gives 7-03-12.
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        if (month <= 9)
            builder.append("-0" + month);
        else
            builder.append("-" + month);

        if (day <= 9)
            builder.append("-0" + day);
        else
            builder.append("-" + day);

        return builder.toString();
    }

    /**
     * 根据时分格式化时间,秒固定为00
     * @param hour
     * @param minute
     */
    public static String formatDateHM(int hour, int minute) {
        // Each field is padded to two digits and seconds are always 00, e.g. (9, 5) gives 09:05:00
        // and (14, 30) gives 14:30:00.
        StringBuilder builder = new StringBuilder();
        if (hour <=9) {
            builder.append("0" + hour);
        } else {
            builder.append(hour);
        }
        builder.append(":");

        if (minute <=9) {
            builder.append("0" + minute);
        } else {
            builder.append(minute);
        }

        builder.append(":00");

        return builder.toString();
    }

    /**
     * 计算 time1 减去 time2 的差值
     * @param time1 时间1
     * @param time2 时间2
     * @param formatDate 时间格式化
     * @return 相差时间差值,参数为空或格式不支持时返回-1
     */
    public static long timeOffSet(String time1, String time2, String formatDate){
        long result = -1;
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)
                || TextUtils.isEmpty(formatDate)){
            return result;
        }

        // Only these two exact pattern strings are handled, and any other pattern keeps -1; a
        // parse error inside either helper yields 0, not -1.
        if (formatDate.equals("yyyy-MM-dd")){
            result = getDayOffSet(time1, time2, formatDate);
        } else if (formatDate.equals("HH:mm:ss")){
            result = getHourOffSet(time1, time2, formatDate);
        }

        return result;
    }

    /**
     * Both strings parse to local midnights, so the gap is normally whole days. Integer division
     * truncates toward zero, so a 23-hour gap across a daylight-saving change gives 0, and the
     * result is negative when time1 is earlier.
     */
    private static long getDayOffSet(String time1, String time2, String formatDate) {
        long days = 0;
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)
                || TextUtils.isEmpty(formatDate)){
            return days;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatDate);
        try {
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);

            days = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;

    }

    /**
     * Both times parse onto the same base day, so the result is the clock gap truncated to whole
     * hours: 10:30:00 minus 08:45:00 is 105 minutes, giving 1, and the reverse gives -1.
     */
    private static long getHourOffSet(String time1, String time2, String formatDate) {
        long hours = 0;
        if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)
                || TextUtils.isEmpty(formatDate)){
            return hours;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatDate);
        try {
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);

            // A parse failure leaves hours at 0, the same as equal times.
            hours = (date1.getTime() - date2.getTime()) / (1000 * 60 * 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hours;

    }
}
