package com.galvebex.healthaide.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void weekIndexConventions() {
        long monday = DateUtils.stingIntoTimestamp("2024-01-01 10:00:00");
        long sunday = DateUtils.stingIntoTimestamp("2024-01-07 23:30:00");
        // week[] and getWeek: index 0 is Sunday
        assertEquals("周一", DateUtils.getWeek(monday));
        assertEquals("周日", DateUtils.week[0]);
        // course table pages and week starts: 0 is Monday, Sunday ends the week
        assertEquals(0, DateUtils.getWeekOfDate(new Date(monday)));
        assertEquals(6, DateUtils.getWeekOfDate(new Date(sunday)));
        assertEquals(DateUtils.stingIntoTimestamp("2024-01-01 00:00:00"), DateUtils.getWeekStartTime(sunday));
        // a course reminder for page i (AdapterClassTable) falls on that weekday, today or within the next six days
        for (int i = 0; i < 7; i++) {
            long reminder = DateUtils.stingIntoTimestamp(DateUtils.getDayOnWeek(i) + " 09:30:00");
            assertEquals(i, DateUtils.getWeekOfDate(new Date(reminder)));
            int days = DateUtils.daysFromToday(reminder);
            assertTrue(days >= 0 && days < 7);
        }
    }

    @Test
    public void dayOffsetsCountCalendarDays() {
        long todayStart = DateUtils.getTodayStartTimeMillis();
        assertEquals(0, DateUtils.daysFromToday(todayStart));
        assertEquals(1, DateUtils.daysFromToday(todayStart + DAY + 1));
        // bound a minute before midnight reads as 昨天 (AdapterMemberUser)
        assertEquals(1, DateUtils.getOffsetDay(todayStart + 60 * 1000L, todayStart - 60 * 1000L));
        assertEquals(0L, DateUtils.stingIntoTimestamp("2024-01-01"));
    }

    @Test
    public void timeSectionsAndRelativeTimes() {
        assertEquals(0, DateUtils.judgeTimeSec(9, 0));
        assertEquals(1, DateUtils.judgeTimeSec(14, 30));
        assertEquals(2, DateUtils.judgeTimeSec(20, 0));

        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.getTime(now - 5000));
        // circle topics give seconds
        assertEquals("3小时前", DateUtils.getTimeByOutput((int) ((now - 3 * 3600 * 1000L - 60 * 1000L) / 1000)));
        assertEquals(DateUtils.getStringByFormat(now - 30 * DAY, "yyyy-MM-dd"), DateUtils.getTime(now - 30 * DAY));
    }
}
