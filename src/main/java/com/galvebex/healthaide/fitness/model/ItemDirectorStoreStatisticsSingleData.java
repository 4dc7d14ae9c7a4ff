/*
 * Holds one row of a store statistics table: a label, its four period counts as text, and a text
 * color.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemDirectorStoreStatisticsSingleData
{
    public String projectName ;
    public String totalCount;
    public String currentMonthCount;
    public String currentWeekCount;
    /**跟当前日期比*/
    public String todayCount;
    public int textColor;
}
