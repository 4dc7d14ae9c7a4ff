/*
 * Serializable record of one user booked into a time slot, with public fields that callers fill
 * directly.
 */
package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;

public class UserDataInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public int role;// 2会员首页
    public String avatar;// 头像
    public String nickName;// 名称
    public int id;// 对应表Vip的ID
    public int bookId;// 预约ID
    public int schedule;// 预约状态
    public String phone;// 电话
    
}
