/*
 * Describes one session of a group course as shown in the detail schedule: times, date labels,
 * booking count and flags.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemGroupCourseDetailPeriodInfo
{
    public String courseStartTimeStr;
    public String courseEndTimeStr;
    public boolean isOverdue;
    public String courseDayTime;/**上课的日期*/
    public String courseWeekTime;
    public int courseOrderedPersonCount;
    public boolean isNeedOrder;
    public int courseId;
}
