/*
 * Holds one reminder row: an id, a coach id and name, a date, a start time and an alreadyWarn
 * flag. All fields are filled through setters, but only id and fromTime can be read back.
 */
package com.galvebex.healthaide.fitness.model;

/**
 * 预约私教时间的提醒记录（order_coach_table 的一行）。
 */
public class WarnCoachOrderTime {

    private int id;
    private String coachId;
    private String coachName;
    /**
     * "HH:mm"
     */
    private String fromTime;
    private String date;
    private int alreadyWarn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoachId(String coachId) {
        this.coachId = coachId;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAlreadyWarn(int alreadyWarn) {
        this.alreadyWarn = alreadyWarn;
    }
}
