package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;
import java.util.List;

/**
 * 每个开就课时间段的数据模型
 * 
 * 
 */
public class TimeTableInfo implements Serializable {
    /**
     * Unlike TimeTable, the counts here are primitive ints, so an unset value reads as 0 rather
     * than null.
     */
    private static final long serialVersionUID = 1L;
    public String periodId;// id号
    public String from;//时间段开始时间
    public String to;//结束时间
    public int limmit;//限制人数
    public int invalid;//能否约0，1，标识教练请假
    public int off;//离职
    public int booked;//已经预约的人数
    public int userCount;//总人数
    public int handleCount;//处理中的人 
    public List<UserDataInfo> usersData;// 用户信息
}
