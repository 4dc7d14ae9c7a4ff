/*
 * Holds one day's two schedule counts and two flags; nothing here parses.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemOrderEveryDayCounts {
    public int scheduleCount;
    public int pendingScheduleCount;
    public boolean isUserOrdered;
    public boolean isCoachRest;
}
