/*
 * Keeps the local records that drive reminders for private-coach bookings and booked courses.
 * Coach bookings go to the coach order table through DBHelper. Course bookings live in the order
 * course table: rows with a nonzero courseId come from the booking schedule, and rows with
 * courseId 0 come from the older timetable. Most methods post their work to the shared Handler, so
 * writes land later, in posting order, and reads answer through a listener. Times are Unix
 * seconds, and a weekly course is moved forward by 604800 seconds (one week) instead of being
 * added again.
 */
package com.galvebex.healthaide.fitness.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.galvebex.healthaide.HealthAideApplication;
import com.galvebex.healthaide.club.model.ItemCourseTimeTable;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.model.WarnCoachOrderTime;

import java.util.ArrayList;
import java.util.List;

public class DBCoachOrderUtils {

    /**
     * One queue for every post in this class, so a save posted before a read is applied before
     * that read runs.
     */
    public static Handler mHandler = new Handler();

    /**
     * Every course method opens the database here, and the create-if-not-exists statement makes
     * sure the order course table exists before any course query; each caller closes the returned
     * handle through DBHelper.close.
     */
    private static SQLiteDatabase getDatabase() {
        SQLiteDatabase database = DBHelper.getInstance(HealthAideApplication.getInstance()).getWritableDatabase();
        DBHelper.getInstance(HealthAideApplication.getInstance()).createOrderCourseTable(database);
        return database;
    }

    /**
     * 保存购买的私教时间
     *
     * @param coachId
     * @param fromTime 开始时间
     * @param coachName
     */
    public static void saveOrderTime(final String coachId, final String fromTime, final String coachName, final String date) {
        // Posted, so the row is written after this method returns; alreadyWarn starts at the
        // column default 0.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance(HealthAideApplication.getInstance()).insertOrderTime(coachId, fromTime, coachName, date);

            }
        });
    }


    /**
     * Runs at once on the caller's thread, unlike the posted methods, and returns only that date's
     * coach bookings still waiting for a reminder (alreadyWarn 0).
     */
    public static List<WarnCoachOrderTime> getDatasByFromTime(String date) {
        return DBHelper.getInstance(HealthAideApplication.getInstance()).getDataByFromTime(date);
    }

    /**
     * 私教时间已经提醒过
     */
    public static void alreadyWarnOrderTime(final int id) {
        // Sets alreadyWarn to 1 on the coach order row with this id, which drops it from the
        // results of getDatasByFromTime.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance(HealthAideApplication.getInstance()).alreadyWarnOrderTime(id);
            }
        });
    }

    /**
     * 删除已经提醒过的时间
     *
     * @param coachId
     * @param fromTime
     * @param coachName
     * @param date
     */
    public static void deleteOrderTime(final String coachId, final String fromTime, final String coachName, final String date) {
        // Deletes only coach order rows that match all four values exactly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance(HealthAideApplication.getInstance()).deleteOrderTime(coachId, fromTime, coachName, date);

            }
        });

    }

    /**
     * saveScheduleTable
     *
     * @param courseTitle
     * @param coachName
     * @param courseStartTime
     * @param courseEndTime
     * @param courseWeekIndex
     */
    public static void saveScheduleTableOrderedCourse(final String courseTitle, final String coachName,
                                                      final int courseStartTime, final int courseEndTime,
                                                      final int courseWeekIndex, final int possibleCourseId, final boolean isGroupCourse) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looks up an existing row for possibleCourseId; if several match, the last one's
                // values are kept. Column 7 is courseId, 3 is start and 4 is end, and courseId
                // stays 0 when nothing matches, which selects the insert branch below.
                SQLiteDatabase database = getDatabase();
                Cursor cursor = database.rawQuery("select * from " + DBHelper.TABLE_ORDER_COURSE + " where courseId = ?", new String[]{String.valueOf(possibleCourseId)});
                int courseId = 0;
                int dataCourseStartTime = 0;
                int dataCourseEndTime = 0;
                while (cursor.moveToNext()) {
                    courseId = cursor.getInt(7);
                    dataCourseStartTime = cursor.getInt(3);
                    dataCourseEndTime = cursor.getInt(4);
                }
                ContentValues values = new ContentValues();

                values.put("courseTitle", courseTitle);
                values.put("coachName", coachName);
                // alreadyWarn is written on both insert and update, so a course that turns from
                // group to private, or back, takes the new flag.
                values.put("alreadyWarn", isGroupCourse ? 1 : 0);
                values.put("courseWeekIndex", courseWeekIndex);

                if (courseId == 0) {
                    int nowTimestamp = (int) (System.currentTimeMillis() / 1000);
                    //当前时间已经过了预约课程时间，那么预约的课程时间需要加上7天
                    values.put("courseId", possibleCourseId);
                    // Example: booking a private course whose start was an hour ago stores start +
                    // 604800, so the reminder targets next week's session; group courses keep the
                    // given times.
                    if (nowTimestamp > courseStartTime && !isGroupCourse) {
                        values.put("courseStartTime", courseStartTime + 7 * 24 * 60 * 60);
                        values.put("courseEndTime", courseEndTime + 7 * 24 * 60 * 60);
                    } else {
                        values.put("courseStartTime", courseStartTime);
                        values.put("courseEndTime", courseEndTime);
                    }
                    database.insert(DBHelper.TABLE_ORDER_COURSE , null, values);
                } else {
                    // The remainders are zero when stored and given times differ by whole weeks.
                    // For example, a stored start pushed one week ahead gives 604800 % 604800 = 0,
                    // so the pushed time is kept rather than rolled back. Java's % keeps the sign,
                    // and a negative whole-week difference also gives 0.
                    int startTimeSub = (dataCourseStartTime - courseStartTime) % (7 * 24 * 60 * 60);
                    int endTimeSub = (dataCourseEndTime - courseEndTime) % (7 * 24 * 60 * 60);

                    if (!isGroupCourse) {
                        //如果课程id 已经存在那么需要判断与本地数据库中的开始和结束时间的差值，如果相差为0，那么不需要更新时间
                        if (startTimeSub != 0 || endTimeSub != 0) {
                            values.put("courseStartTime", courseStartTime);
                            values.put("courseEndTime", courseEndTime);
                        }
                    }else {
                        // A group row whose start and end both equal today's midnight was parked
                        // there by updateScheduleTableAlreadyWarnOrderedCourseTime, so its times
                        // stay; any other stored times are replaced with the given ones.
                        if (dataCourseStartTime != (int) (DateUtils.getTodayStartTimeMillis() / 1000) || dataCourseEndTime != (int) (DateUtils.getTodayStartTimeMillis() / 1000)) {
                            values.put("courseStartTime", courseStartTime);
                            values.put("courseEndTime", courseEndTime);
                        }
                    }
                    // When no time was put, only title, coach, flag and week index change.
                    database.update(DBHelper.TABLE_ORDER_COURSE, values, "courseId = ?", new String[]{String.valueOf(possibleCourseId)});

                }
                DBHelper.close(database , cursor);
            }
        });

    }

    /**
     * 更改数据库中课程开始和结束时间，私教课时间加一周，团课时间设为当天零点
     */
    public static void updateScheduleTableAlreadyWarnOrderedCourseTime(final int courseId, final int courseStartTime, final int courseEndTime, final boolean isGroupCourse) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                ContentValues values = new ContentValues();
                if(!isGroupCourse){
                    // Example: a private course starting at S moves to S + 604800. A group course
                    // gets today's midnight for both start and end, which
                    // saveScheduleTableOrderedCourse reads as already reminded today.
                    values.put("courseStartTime", courseStartTime + 7 * 24 * 60 * 60);
                    values.put("courseEndTime", courseEndTime + 7 * 24 * 60 * 60);
                }else {
                    values.put("courseStartTime", (int)(DateUtils.getTodayStartTimeMillis() / 1000));
                    values.put("courseEndTime", (int)(DateUtils.getTodayStartTimeMillis() / 1000));
                }
                // The start time picks out the one row, since old-style rows all have courseId 0.
                database.update(DBHelper.TABLE_ORDER_COURSE, values, "courseId = ? and courseStartTime = ?", new String[]{String.valueOf(courseId), String.valueOf(courseStartTime)});
                DBHelper.close(database , null);
            }
        });


    }

    /**
     * getScheduleTable 拿到时间范围内的已订课程
     */
    public static void getScheduleTableOrderedCourseInToDay(final int courseStartTime, final int endTimeToday, final OnScheduleTableOrderedCourseListener onScheduleTableOrderedCourseListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The range is half-open: courseStartTime >= the first argument and <
                // endTimeToday, earliest first. The listener is called on the handler's looper,
                // with an empty list when nothing matches, and the database is closed even if the
                // listener throws.
                List<ItemCourseTimeTable> listTable = new ArrayList<>();
                SQLiteDatabase database = getDatabase();
                Cursor cursor = database.rawQuery("select * from " + DBHelper.TABLE_ORDER_COURSE
                        + " where  courseStartTime >= ?" + " and  courseStartTime < ? " + " order by courseStartTime  asc", new String[]{String.valueOf(courseStartTime), String.valueOf(endTimeToday)});
                try {
                    while (cursor.moveToNext()) {
                        ItemCourseTimeTable bean = new ItemCourseTimeTable();
                        bean.courseName = cursor.getString(1);
                        bean.coachName = cursor.getString(2);
                        bean.courseStartTime = String.valueOf(cursor.getInt(3));
                        bean.courseEndTime = String.valueOf(cursor.getInt(4));
                        bean.courseWeekIndex = cursor.getInt(5);
                        // Column 6 holds alreadyWarn, which the save path sets to 1 exactly for
                        // group courses; old-style rows (courseId 0) use it as their reminder switch.
                        bean.isGroupCourse = cursor.getInt(6) == 1 && cursor.getInt(7) != 0;
                        bean.courseId = cursor.getInt(7);
                        listTable.add(bean);
                    }
                    onScheduleTableOrderedCourseListener.backOrderedCourse(listTable);
                } finally {
                    DBHelper.close(database,cursor);
                }

            }
        });
    }

    /**
     * Receives the rows found by getScheduleTableOrderedCourseInToDay.
     */
    public interface OnScheduleTableOrderedCourseListener {
        void backOrderedCourse(List<ItemCourseTimeTable> courseTimes);
    }


    /**
     * 取消预约课程删除记录
     */
    public static void cancelScheduleTableOrderedCourse(final int courseId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                // Removes every row with this courseId; passing 0 would also remove every
                // old-timetable row.
                database.delete(DBHelper.TABLE_ORDER_COURSE, "courseId = ? ", new String[]{String.valueOf(courseId)});
                DBHelper.close(database , null);
            }
        });

    }

    /**
     * 删除当天以前的课程时间
     *
     * @param curTime 当天零点时间戳
     */
    public static void deleteOrderCourseTimeBeforeToday(final int curTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                // The select uses the current time, not curTime. Rows that have already started
                // and have alreadyWarn 0 (private bookings, and old-timetable rows with reminders
                // on) are moved one week ahead, and then rows starting before curTime are deleted.
                // Example: a private course yesterday at 10:00 becomes next week's 10:00 and
                // survives the delete.
                Cursor cursor = database.rawQuery("select *, rowid from " + DBHelper.TABLE_ORDER_COURSE + " where courseStartTime <= ? and alreadyWarn==0 ", new String[]{"" + (int) (System.currentTimeMillis() / 1000)});
                try {

                    List<ItemCourseTimeTable> timeTables = new ArrayList<>();
                    List<Long> rowIds = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // rowid is appended as the last selected column and identifies each row
                        // for the update, since every old-timetable row shares courseId 0.
                        rowIds.add(cursor.getLong(cursor.getColumnCount() - 1));
                        ItemCourseTimeTable item = new ItemCourseTimeTable();
                        item.courseId = cursor.getInt(7);
                        item.courseStartTime = String.valueOf(cursor.getInt(3));
                        item.courseEndTime = String.valueOf(cursor.getInt(4));
                        timeTables.add(item);
                    }
                    // Updates run after the cursor loop finishes, one for each collected row.
                    for (int i = 0; i < timeTables.size(); i++) {
                        ContentValues values = new ContentValues();
                        values.put("courseStartTime", Integer.parseInt(timeTables.get(i).courseStartTime) + 7 * 24 * 60 * 60);
                        values.put("courseEndTime", Integer.parseInt(timeTables.get(i).courseEndTime) + 7 * 24 * 60 * 60);
                        database.update(DBHelper.TABLE_ORDER_COURSE, values, "rowid = ?", new String[]{String.valueOf(rowIds.get(i))});
                    }
                    // Group rows (alreadyWarn 1) are never pushed forward, so this delete removes
                    // them once their start is before curTime; a group row parked at today's
                    // midnight stays when curTime is that same midnight.
                    database.delete(DBHelper.TABLE_ORDER_COURSE, "courseStartTime < ? ", new String[]{String.valueOf(curTime)});
                } finally {
                    DBHelper.close(database , cursor);
                }
            }
        });


    }


    /**
     * deleteAllOrderedCourse 清空已订课程
     */
    public static void deleteAllOrderedCourse(final Context context) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                List<ItemCourseTimeTable> list = new ArrayList<>();
                Cursor cursor = database.rawQuery("select * from " + DBHelper.TABLE_ORDER_COURSE, null);
                try {
                    while (cursor.moveToNext()) {
                        ItemCourseTimeTable courseTimeTable = new ItemCourseTimeTable();
                        courseTimeTable.isGroupCourse = cursor.getInt(6) == 1;
                        courseTimeTable.courseId = cursor.getInt(7);
                        list.add(courseTimeTable);
                    }
                    // Clears the "courseRemind" entry for every row before the rows are deleted.
                    // Example key: courseId 12 of a group course gives "12&&1". Here the group
                    // flag is alreadyWarn alone, so an old-timetable row with reminders off gives
                    // "0&&1".
                    SharedPreferences sharedPreferences = context.getSharedPreferences("courseRemind", Context.MODE_MULTI_PROCESS);
                    for (int i = 0; i < list.size(); i++) {
                        ItemCourseTimeTable table = list.get(i);
                        String key = String.format("%d&&%d", table.courseId, table.isGroupCourse ? 1 : 0);
                        sharedPreferences.edit().remove(key).apply();
                    }
                    // Matches every row whose courseId is 0 or more; a row whose courseId is NULL
                    // would not match.
                    database.delete(DBHelper.TABLE_ORDER_COURSE, "courseId >= ? ", new String[]{String.valueOf(0)});
                } finally {
                    DBHelper.close(database , cursor);
                }
            }
        });

    }

    /**
     * 旧版课程表（AdapterClassTable）设置一节课的提醒：记在已订课程表里，courseId 为 0，开始和结束
     * 时间都是上课时间（秒）。
     */
    public static void saveOrderedCourseTime(final String courseTitle, final String coachName, final String courseDifficulty,
                                             final String courseStartTime, final int courseTime, final int courseWeekIndex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                ContentValues values = new ContentValues();
                values.put("courseTitle", courseTitle);
                values.put("coachName", coachName);
                // alreadyWarn is left at its default 0, so a new row starts with reminders on.
                values.put("courseStartTime", courseTime);
                values.put("courseEndTime", courseTime);
                values.put("courseWeekIndex", courseWeekIndex);
                values.put("courseId", 0);
                database.insert(DBHelper.TABLE_ORDER_COURSE, null, values);
                DBHelper.close(database, null);
            }
        });
    }

    /**
     * 旧版课程表取消一节课的提醒，按上课时间（秒）删除。
     */
    public static void deleteOrderedCourseTime(final int courseTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                // Deletes every old-timetable row at that second, duplicates included.
                database.delete(DBHelper.TABLE_ORDER_COURSE, "courseId = 0 and courseStartTime = ?", new String[]{String.valueOf(courseTime)});
                DBHelper.close(database, null);
            }
        });
    }

    /**
     * 旧版课程表的提醒开关：0 打开，1 关闭，写进它那些课程的 alreadyWarn。
     */
    public static void closeWarnOrderCourseTime(final int alreadyWarn) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getDatabase();
                ContentValues values = new ContentValues();
                values.put("alreadyWarn", alreadyWarn);
                // Applies to every courseId 0 row at once, so there is a single switch for the
                // whole old timetable.
                database.update(DBHelper.TABLE_ORDER_COURSE, values, "courseId = 0", null);
                DBHelper.close(database, null);
            }
        });
    }

    /**
     * 提前几小时提醒，存在提醒服务读取的 "courseRemind" 设置里。
     */
    public static void updateOrderedCourseAdvanceTime(int hours) {
        // Written on the caller's thread without posting; apply() persists the change in the
        // background.
        HealthAideApplication.getInstance().getSharedPreferences("courseRemind", Context.MODE_MULTI_PROCESS)
                .edit().putInt("schedule_table_remind_advance_hour", hours).apply();
    }

}
