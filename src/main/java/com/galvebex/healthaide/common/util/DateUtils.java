/*
 * Converts between millisecond timestamps, formatted strings and calendar fields, using the
 * device's default time zone through Calendar and SimpleDateFormat. Day and week starts come from
 * truncating a Calendar to midnight and stepping back by the Monday-based weekday that
 * getWeekOfDate returns. Day offsets compare two such midnights. Parse failures become 0 or null
 * instead of exceptions, and getTime turns an age into a short relative label.
 */
package com.galvebex.healthaide.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期时间工具类。时间戳都是毫秒（getTimeByOutput 除外，它收的是秒）。
 * 星期的两种编号：week 数组按 Calendar.DAY_OF_WEEK - 1 排（0 = 周日）；
 * getWeekOfDate、getDayOnWeek 和一周的开始按周一为第一天（0 = 周一 ... 6 = 周日）。
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 下标 0 为周日，与 Calendar.DAY_OF_WEEK - 1 对应
     */
    public static String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getStringByFormat(long milliseconds, String format) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(format).format(new Date(milliseconds));
    }

    public static String formatDate(long milliseconds, String format) {
        return getStringByFormat(milliseconds, format);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的时间转为毫秒时间戳，格式不对时返回 0
     */
    public static long stingIntoTimestamp(String time) {
        return getTimeByFormatString(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按给定格式把时间字符串转为毫秒时间戳，格式不对时返回 0
     */
    public static long getTimeByFormatString(String time, String format) {
        Date date = dateStringToDate(time, format);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 格式不对时返回 null
     */
    public static Date dateStringToDate(String time, String format) {
        try {
            // parse only needs a matching prefix, so extra characters after a valid time still
            // give a date rather than null.
            return new SimpleDateFormat(format).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getDayStartTimeMillis(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartTimeMillis() {
        return getDayStartTimeMillis(System.currentTimeMillis());
    }

    /**
     * 加 days 个自然日，钟点不变（跨夏令时的一天不是 24 小时）
     */
    public static long addDays(long milliseconds, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * 所在这一周周一的零点
     */
    public static long getWeekStartTime(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDayStartTimeMillis(milliseconds));
        // For Thursday, getWeekOfDate gives 3, so going back 3 days lands on Monday. Sunday gives
        // 6, so Sunday belongs to the week that began on the previous Monday.
        calendar.add(Calendar.DAY_OF_MONTH, -getWeekOfDate(calendar.getTime()));
        return calendar.getTimeInMillis();
    }

    public static long getCurrentWeekStartTime() {
        return getWeekStartTime(System.currentTimeMillis());
    }

    /**
     * 星期几，0 = 周一 ... 6 = 周日
     */
    public static int getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding 5 mod 7 maps Monday 2 to 0,
        // Saturday 7 to 5 and Sunday 1 to 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * 从今天起（含今天）下一个星期 index（0 = 周一 ... 6 = 周日）的日期，格式 yyyy-MM-dd
     */
    public static String getDayOnWeek(int index) {
        Calendar calendar = Calendar.getInstance();
        // Adding 7 before the modulo keeps the offset in 0..6 when index falls before today. For
        // example, on a Wednesday (2), index 0 gives (0-2+7)%7 = 5 days ahead, and index 2 gives
        // 0, meaning today.
        calendar.add(Calendar.DAY_OF_MONTH, (index - getWeekOfDate(calendar.getTime()) + 7) % 7);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * 周一 ... 周日
     */
    public static String getWeek(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return week[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 相差的天数：0 为今天，正数为之后，负数为之前
     */
    public static int daysFromToday(long milliseconds) {
        return getOffsetDay(milliseconds, System.currentTimeMillis());
    }

    /**
     * time 比 fromTime 晚的自然天数，例如昨天的 fromTime 得 1
     */
    public static int getOffsetDay(long time, long fromTime) {
        // Rounding the ratio absorbs daylight-saving days of 23 or 25 hours: 23 h / 24 h = 0.96
        // rounds to 1.
        return (int) Math.round((getDayStartTimeMillis(time) - getDayStartTimeMillis(fromTime)) / (double) DAY_MILLIS);
    }

    /**
     * 时间段：0 上午（12 点前），1 下午（18 点前），2 晚上
     */
    public static int judgeTimeSec(int hour, int minute) {
        // Minutes since midnight, so 12:00 (720) already counts as afternoon and 18:00 (1080) as
        // evening.
        int minutes = hour * 60 + minute;
        if (minutes < 12 * 60) {
            return 0;
        } else if (minutes < 18 * 60) {
            return 1;
        }
        return 2;
    }

    /**
     * 相对现在的时间：刚刚、N分钟前、N小时前、N天前，一周以前的显示日期
     */
    public static String getTime(long milliseconds) {
        long diff = System.currentTimeMillis() - milliseconds;
        // A future timestamp makes diff negative and also shows as just now. Counts truncate, so
        // 119 minutes shows as 1 hour.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < DAY_MILLIS) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 7 * DAY_MILLIS) {
            return diff / DAY_MILLIS + "天前";
        }
        return getStringByFormat(milliseconds, "yyyy-MM-dd");
    }

    /**
     * 同 getTime，参数是秒
     */
    public static String getTimeByOutput(int seconds) {
        // The long literal makes the product a long, so large second counts do not overflow int.
        return getTime(seconds * 1000L);
    }

    /**
     * 本应用是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list from the system counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
