package com.galvebex.healthaide.fitness.model;

/**
 * One time slot row. timeType uses the 0 to 6 codes listed on the field.
 */
public class ItemBaseOrderTime {

    /**
     * 时间段
     */
    public String time;
    /**
     * 额外的提示
     */
    public String timeExtra;
    /**
     * 段落状态
     * 0 教练休息 1 已预约 2待预约 3可预约 4不可预约 5已结束 6非工作时间
     */
    public int timeType;

}
