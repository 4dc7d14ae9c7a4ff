package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.common.model.ItemUser;

import java.io.Serializable;

public class ItemBaseOrder implements Serializable{

    //INT
    /**
     * 订单类型
     * 1,2  开放预约
     * 3,4  购买预约
     * 5,6  到场预约
     */
    public int orderType;
    //INT
    /**
     * 到场预约的订单Id
     */
    public int recordId;
    //Long
    /**
     * 教练在课程结束后的可工作时间
     */
    public long taskStartTime;
    /**
     * ItemCoachOrder fills this pair from fromTime and toTime.
     */
    public long taskEndTime;
    //Int
    /**
     * 每个订单的排课情况 0 待排课  others 已排课
     */
    public int orderSchedule;
    //String
    /**
     * 课程备注
     */
    public String content;
    /**
     * 排班时间
     */
    public String date;


    public int coachId;
    public int coachUserId;


    /**
     * Read from the order's status key.
     */
    public int finishStatus;

    public int itemType;
    /**
     * Stays null when the order JSON has no user object.
     */
    public ItemUser user;

}
