/*
 * Mutable bean for one bookable time slot of a course, with getters and setters over boxed fields
 * and a toString for logging. The static constants are pairs of 0/1 codes for comparing against
 * the slot's status fields; the class itself never checks or enforces them.
 */
package com.galvebex.healthaide.fitness.model;

import java.util.List;

/**
 * 课程的每一个时间段单元的数据模型
 * 
 */
public class TimeTable {
    public final static int close = 0;//关闭
    public final static int open = 1;//开放
    public final static int nobooked = 0;//没预约
    public final static int alreadybooked = 1;//已经预约
    public final static int canOrder = 0;//可以约
    public final static int cantOrder = 1;//不能约
    public final static int coachOn = 0;//教练上班
    public final static int coachOff = 1;//教练请假
    /**
     * orderState is the only field with a default, 0. Every other field stays null until set, so
     * unboxing a getter such as getLimit() into an int before it is set throws
     * NullPointerException.
     */
    Integer orderState = 0;// 0 状态显示,1 已经预约态
    String periodId;// 时间ID
    String from;// 开始时间
    String to;//结束时间
    Integer limit;// 限制人数0，1关闭课程态，2开放课程态
    Integer invalid;// 0 可约，1 不可约
    Integer booked;//预约人数
    Integer userCount;//计数信息
    List<UserDataInfo> usersData;//订课学员信息
    Integer off;//请假

    public Integer getOff() {
        return off;
    }


    public void setOff(Integer off) {
        this.off = off;
    }

    /**
     * The no-arg constructor leaves every field at its declared default, so the bean is filled
     * entirely through the setters.
     */
    public TimeTable() {

    }


    public Integer getOrderState() {
        return orderState;
    }

    public void setOrderState(Integer orderState) {
        this.orderState = orderState;
    }

    public String getPeriodId() {
        return periodId;
    }

    public void setPeriodId(String periodId) {
        this.periodId = periodId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getInvalid() {
        return invalid;
    }

    public void setInvalid(Integer invalid) {
        this.invalid = invalid;
    }

    public Integer getBooked() {
        return booked;
    }

    public void setBooked(Integer booked) {
        this.booked = booked;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * slot.
     */
    public List<UserDataInfo> getUsersData() {
        return usersData;
    }

    /**
     * Keeps the given reference without copying; a null argument makes getUsersData return null.
     */
    public void setUsersData(List<UserDataInfo> usersData) {
        this.usersData = usersData;
    }

    @Override
    public String toString() {
        // Includes usersData, so this calls toString on each UserDataInfo in the list.
        return "TimeTable [orderState=" + orderState + ", periodId=" + periodId + ", from="
                + from + ", to=" + to + ", limit=" + limit + ", invalid=" + invalid
                + ", usersData=" + usersData + ", booked=" + booked + ", userCount="
                + userCount + ", off=" + off + "]";
    }

}
