/*
 * A stand-in for the Landi band B3 SDK's LDSleepRecord: one night's sleep periods as the band reports them.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.List;

public class LDSleepRecord {

    public enum LDSleepStatus {
        SLEEP_STATUS_START, SLEEP_STATUS_LIGHT, SLEEP_STATUS_DEEP, SLEEP_STATUS_TAKE_OFF
    }

    private final int year;
    private final int month;
    private final int dayOfMonth;
    private final List<LDSleepRecordItem> sleepRecordItems;

    public LDSleepRecord(int year, int month, int dayOfMonth, List<LDSleepRecordItem> sleepRecordItems) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.sleepRecordItems = sleepRecordItems;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public List<LDSleepRecordItem> getSleepRecordItems() {
        return sleepRecordItems;
    }

    public static class LDSleepRecordItem {

        private final byte startHour;
        private final byte startMinute;
        private final byte endHour;
        private final byte endMinute;
        private final LDSleepStatus sleepStatus;

        public LDSleepRecordItem(byte startHour, byte startMinute, byte endHour, byte endMinute,
                                 LDSleepStatus sleepStatus) {
            this.startHour = startHour;
            this.startMinute = startMinute;
            this.endHour = endHour;
            this.endMinute = endMinute;
            this.sleepStatus = sleepStatus;
        }

        public byte getStartHour() {
            return startHour;
        }

        public byte getStartMinute() {
            return startMinute;
        }

        public byte getEndHour() {
            return endHour;
        }

        public byte getEndMinute() {
            return endMinute;
        }

        public LDSleepStatus getSleepStatus() {
            return sleepStatus;
        }
    }
}
