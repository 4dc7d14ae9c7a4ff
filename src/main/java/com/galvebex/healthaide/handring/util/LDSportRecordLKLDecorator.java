/*
 * Turns one day's device sport record into per-hour items that separate walking from running. The
 * constructor does all the work once: it builds the record's day as a Date, splits the record's
 * items into consecutive groups of twelve, classifies each item by its step count, and sums steps,
 * minutes and distance per group. The getters then hand out the stored date and the hour items in
 * group order.
 */
package com.galvebex.healthaide.handring.util;

import com.galvebex.healthaide.handring.model.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 由于SDK中运动信息包括所有运动方式(走跑)
 * 将其拆开成为 跑步 / 走路 两种方式
 */

public class LDSportRecordLKLDecorator {

    private final String TAG = getClass().getSimpleName();

    private LDSportRecord mLDSportRecord;

    private Date mDate;

    private List<SportsRecord.SportsRecordHourItem> mSportRecordHourItems;

    private LDStepSize mLDStepSize;

    public LDSportRecordLKLDecorator(LDSportRecord record, LDStepSize stepSize) {

        this.mLDSportRecord = record;
        this.mLDStepSize = stepSize;

        short year = record.getYear();
        byte month = record.getMonth();
        byte dayOfMonth = record.getDayOfMonth();

        // Zero-pads to an eight-digit string, e.g. month 3 and day 7 become 0307, so it matches
        // the yyyyMMdd pattern used to parse it.
        String dateString = String.format("%04d%02d%02d", year, month, dayOfMonth);
        mDate = DateUtils.stringToDate(dateString, "yyyyMMdd");

        ArrayList<SportsRecord.SportsRecordHourItem> recordHourItems = new ArrayList<>();

        // Each counted item adds 5 minutes below, so a group of twelve spans 60 minutes and
        // becomes one hour item.
        int grouSize = 12 ;
        int recordSize = mLDSportRecord.getSportRecordItems().size();
        for (int i = 0; i < recordSize; i=i+grouSize) {

            List<LDSportRecord.LDSportRecordItem> subList = mLDSportRecord.getSportRecordItems().subList(i, i+grouSize);

            int runStep = 0;
            int runTime = 0;
            int runDistence = 0;
            int walkStep = 0;
            int walkTime = 0;
            int walkDistence = 0;
            for (int j = 0; j < subList.size(); j++) {
                LDSportRecord.LDSportRecordItem recordItem = subList.get(j);
                // Step count alone decides the kind: 1 to 600 steps is walking, above 600 is
                // running, and 0 adds nothing. Distance is steps times that kind's step length,
                // e.g. 700 steps at a run length of 80 adds 56000.
                if (recordItem.getWalkStep() > 0 && recordItem.getWalkStep() <= 600){
                    walkStep += recordItem.getWalkStep();
                    walkTime += 5;
                    walkDistence += (recordItem.getWalkStep() * mLDStepSize.getWalkStep());

                }else if (recordItem.getWalkStep() > 600){
                    runStep += recordItem.getWalkStep();
                    runTime += 5;
                    runDistence += (recordItem.getWalkStep() * mLDStepSize.getRunStep());

                }
            }

            SportsRecord.SportsRecordHourItem hourItem = new SportsRecord.SportsRecordHourItem();
            hourItem.setRunCount(runStep);
            hourItem.setRunTime(runTime);
            // The sum is divided by 100 only after all items are added, with integer division, so
            // 56150 becomes 561.
            hourItem.setRunDistance(runDistence/100);

            hourItem.setWalkCount(walkStep);
            hourItem.setWalkTime(walkTime);
            hourItem.setWalkDistance(walkDistence/100);

            // These are the whole record's totals, so every hour item of the day carries the same
            // two values.
            hourItem.setDistance(mLDSportRecord.getDistance());
            hourItem.setCalorie(mLDSportRecord.getCalorie());

            recordHourItems.add(hourItem);

        }

        mSportRecordHourItems = recordHourItems;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in later calls.
     */
    public List<SportsRecord.SportsRecordHourItem> getRecord() {
        return mSportRecordHourItems;
    }
}
