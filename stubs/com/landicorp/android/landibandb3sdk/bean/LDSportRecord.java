/*
 * A stand-in for the Landi band B3 SDK's LDSportRecord: one day of step counts in 5-minute items, as the
 * band reports it, with the day's distance and calories.
 */
package com.landicorp.android.landibandb3sdk.bean;

import java.util.List;

public class LDSportRecord {

    private final short year;
    private final byte month;
    private final byte dayOfMonth;
    private final List<LDSportRecordItem> sportRecordItems;
    private final int distance;
    private final int calorie;

    public LDSportRecord(short year, byte month, byte dayOfMonth, List<LDSportRecordItem> sportRecordItems,
                         int distance, int calorie) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.sportRecordItems = sportRecordItems;
        this.distance = distance;
        this.calorie = calorie;
    }

    public short getYear() {
        return year;
    }

    public byte getMonth() {
        return month;
    }

    public byte getDayOfMonth() {
        return dayOfMonth;
    }

    public List<LDSportRecordItem> getSportRecordItems() {
        return sportRecordItems;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public static class LDSportRecordItem {

        private final int walkStep;

        public LDSportRecordItem(int walkStep) {
            this.walkStep = walkStep;
        }

        public int getWalkStep() {
            return walkStep;
        }
    }
}
