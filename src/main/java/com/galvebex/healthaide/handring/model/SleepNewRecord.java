/*
 * Turns one day of sleep data from either of two sources into a common form: a date string plus an
 * ordered list of spans, each with a start time, an end time and a status code. parseRowData takes
 * a band SDK record, copies each item's times and maps its enum status. parseSleepRecord takes a
 * SleepRecord of hourly entries and expands each hour into four 15-minute spans, using
 * formatRecordTime for the times. Both parsers build a fresh instance, fill the date first, then
 * attach the finished list with setRecord.
 */
package com.galvebex.healthaide.handring.model;

import android.util.Log;

import com.galvebex.healthaide.handring.util.DateUtil;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one day of sleep; the STATUS_ constants are the only codes the two parsers write, and
 * neither of them ever writes STATUS_AWARE.
 */
public class SleepNewRecord {

    /**
     * 深睡 0
     */
    public static final int STATUS_DEEP = 0;
    /**
     * 浅睡 1
     */
    public static final int STATUS_LIGHT = 1;
    /**
     * 清醒 2
     */
    public static final int STATUS_AWARE = 2;
    /**
     * 被监测到脱掉了手环
     */
    public static final int STATUS_TAKE_OFF = 3;


    /**
     * date : 2017-10-09
     * record : [{"startTime":"00:00","endTime":"00:15","status":"0"}]
     */
    private String date;

    /**
     * Spans in the order the parser produced them; stays null on an instance made by the
     * no-argument constructor until setRecord is called.
     */
    private ArrayList<SleepDetailItem> record;

    @Override
    public String toString() {
        return "SleepNewRecord{" +
                "date='" + date + '\'' +
                ", record=" + record +
                '}';
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<SleepDetailItem> getRecord() {
        return record;
    }

    public void setRecord(ArrayList<SleepDetailItem> record) {
        this.record = record;
    }

    public String getDate() {
        return date;
    }

    public SleepNewRecord() {
    }

    /**
     * Builds one day from a band SDK record: the date comes from its year, month and day via
     * DateUtil.formatDateYMD, and each SDK item becomes one detail item with times from
     * DateUtil.formatDateHM. The time text therefore follows DateUtil's format, not the "HH:m:00"
     * form used by parseSleepRecord.
     */
    public static SleepNewRecord parseRowData(LDSleepRecord data) {
        SleepNewRecord record = new SleepNewRecord();

        record.setDate(DateUtil.formatDateYMD(data.getYear(), data.getMonth(), data.getDayOfMonth()));

        List<LDSleepRecord.LDSleepRecordItem> recordItems = data.getSleepRecordItems();
        ArrayList<SleepDetailItem> items = new ArrayList<>();

        // One detail item per SDK item, in the same order; an empty item list yields an empty,
        // non-null record list.
        for (int i = 0; i < recordItems.size(); i++) {
            SleepDetailItem item = new SleepDetailItem();

            byte startHour = recordItems.get(i).getStartHour();
            byte startMinute = recordItems.get(i).getStartMinute();
            byte endHour = recordItems.get(i).getEndHour();
            byte endMinute = recordItems.get(i).getEndMinute();
            LDSleepRecord.LDSleepStatus sleepStatus = recordItems.get(i).getSleepStatus();

            item.setStartTime( DateUtil.formatDateHM(startHour, startMinute));

            item.setEndTime(DateUtil.formatDateHM(endHour, endMinute));

            // SLEEP_STATUS_START is counted as light sleep; any enum constant not listed here is
            // stored as STATUS_TAKE_OFF, and a null status makes this switch throw
            // NullPointerException.
            switch (sleepStatus) {
                case SLEEP_STATUS_DEEP:
                    item.setStatus( STATUS_DEEP);
                    break;
                case SLEEP_STATUS_LIGHT:
                    item.setStatus(STATUS_LIGHT);
                    break;
                case SLEEP_STATUS_START:
                    item.setStatus(STATUS_LIGHT);
                    break;
                default:
                    item.setStatus(STATUS_TAKE_OFF);
                    break;
            }

            items.add(item);
        }


        record.setRecord(items);
        return record;
    }

    /**
     * Builds one day from hourly entries: the date's epoch milliseconds are formatted with the
     * "yyyy-MM-dd" pattern, and the hour of each span is the entry's position in the list, not a
     * value read from it. getDate must be non-null, as getTime is called on it directly.
     */
    public static SleepNewRecord parseSleepRecord(SleepRecord sleepRecord) {

        SleepNewRecord record = new SleepNewRecord();
        record.setDate(DateUtil.parseString(sleepRecord.getDate().getTime(), "yyyy-MM-dd"));

        Log.e("sleepDATE", record.getDate() + "");

        ArrayList<SleepRecord.SleepRecordHourItem> recordItems = sleepRecord.getRecord();
        ArrayList<SleepDetailItem> items = new ArrayList<>();

        // With 24 hour entries this yields 96 items, from "00:0:00"-"00:15:00" through
        // "23:45:00"-"23:60:00"; a shorter list just ends the day earlier.
        for (int i = 0; i < recordItems.size(); i++) {
            // each hour is split into four quarter-hour parts
            for (int j = 0; j < 4; j++) {
                SleepDetailItem item = new SleepDetailItem();
                item.setStartTime(formatRecordTime(i, j, true));
                item.setEndTime(formatRecordTime(i, j, false));
                // The 0 start value only satisfies definite assignment; j runs 0 to 3, so one case
                // always overwrites it.
                byte partStatus = 0;
                switch (j) {
                    case 0:
                        partStatus = recordItems.get(i).getOne();
                        break;
                    case 1:
                        partStatus = recordItems.get(i).getTwo();
                        break;
                    case 2:
                        partStatus = recordItems.get(i).getThree();
                        break;
                    case 3:
                        partStatus = recordItems.get(i).getFour();
                        break;
                }
                // Raw byte to status: 0 is deep, 1 and 2 both count as light, and any other value,
                // negatives included, is take-off; a quarter stored as 2 becomes STATUS_LIGHT and
                // one stored as 3 becomes STATUS_TAKE_OFF.
                switch (partStatus) {
                    case 0:
                        item.setStatus(STATUS_DEEP);
                        break;
                    case 1:
                        item.setStatus(STATUS_LIGHT);
                        break;
                    case 2:
                        item.setStatus(STATUS_LIGHT);
                        break;
                    default:
                        item.setStatus(STATUS_TAKE_OFF);
                        break;
                }
                items.add(item);
                Log.e("sleepdaydetail", item.getStartTime() + " " + item.getEndTime() + " " + item.getStatus() + " " + record.getDate());
            }
        }
        record.setRecord(items);
        return record;
    }

    /**
     * Builds an "HH:m:00" string. The hour is zero-padded below 10 and the minute is not. For i =
     * 3, j = 2 the period runs from "03:30:00" to "03:45:00"; the last quarter ends at minute 60.
     */
    private static String formatRecordTime(int i, int j, boolean isStart) {
        StringBuilder builder = new StringBuilder();
        builder = i < 10 ? builder.append("0") : builder;
        builder.append(i + ":");
        // The end of quarter j equals the start of quarter j + 1, so consecutive items meet
        // without a gap.
        if (isStart) {
            builder.append("" + j * 15);
        } else {
            builder.append("" + (j + 1) * 15);
        }
        builder.append(":00");
        return builder.toString();
    }

    /**
     * One span of a night with a code from the STATUS_ constants; the time strings keep whatever
     * format the parser produced, so they differ between the two sources.
     */
    public static class SleepDetailItem {

        /*** 开始时间* */
        private String startTime;
        /*** 结束时间* */
        private String endTime;
        /*** 睡眠状态：0->深睡  1->浅睡  2->清醒  3->脱掉手环* */
        private int status;

        /**
         * The trailing newline makes a printed list show one item per line.
         */
        @Override
        public String toString() {
            return "SleepDetailItem{" +
                    "startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", status=" + status +
                    '}' + "\n";
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }
}
