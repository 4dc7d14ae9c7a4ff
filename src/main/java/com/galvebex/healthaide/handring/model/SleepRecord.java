/*
 * Holds one day of sleep as a Date plus a list of hour entries, each carrying four raw
 * quarter-hour status bytes; SleepNewRecord.parseSleepRecord reads a list position as the hour of
 * day and the four bytes as successive 15-minute parts.
 */
package com.galvebex.healthaide.handring.model;

import java.util.ArrayList;
import java.util.Date;

public class SleepRecord {

    /**
     * Must be non-null before SleepNewRecord.parseSleepRecord runs, since it calls getTime on it.
     */
    private Date date;
    /**
     * Position i is read as hour i of the day, so entries belong in hour order from midnight.
     */
    private ArrayList<SleepRecordHourItem> record;

    public SleepRecord() {
    }

    public SleepRecord(byte[] bytes) {

    }

    public static SleepRecord parseSleepRecordDayItem(byte[] phoneItem) {
        return null;
    }

    private static SleepRecordHourItem toHourItem(byte data) {
        return null;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public ArrayList<SleepRecordHourItem> getRecord() {
        return record;
    }

    public void setRecord(ArrayList<SleepRecordHourItem> record) {
        this.record = record;
    }

    /**
     * Fields one to four cover minutes 0-15, 15-30, 30-45 and 45-60 of the hour; SleepNewRecord
     * reads 0 as deep, 1 and 2 as light and anything else as take-off.
     */
    public static class SleepRecordHourItem {

        private byte one;
        private byte two;
        private byte three;
        private byte four;

        public byte getOne() {
            return one;
        }

        public void setOne(byte one) {
            this.one = one;
        }

        public byte getTwo() {
            return two;
        }

        public void setTwo(byte two) {
            this.two = two;
        }

        public byte getThree() {
            return three;
        }

        public void setThree(byte three) {
            this.three = three;
        }

        public byte getFour() {
            return four;
        }

        public void setFour(byte four) {
            this.four = four;
        }


    }
}
