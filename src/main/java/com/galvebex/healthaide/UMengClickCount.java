/*
 * Holds the event identifier strings used for click and stay-time counts. Each field's value is
 * spelled exactly like the field's name, so the identifier sent is the field name itself.
 */
package com.galvebex.healthaide;

/**
 * The fields are public static but not final, so any code can reassign one and every later reader
 * sees the new value. They are plain strings with no grouping of their own; only the prefixes
 * (Fit, Discovery, Club) and the login names divide them by screen.
 */
public class UMengClickCount {


    /**
     * 微信登陆
     */
    public static String WeixinLogin = "WeixinLogin";
    /**
     * QQ登陆
     */
    public static String QQLogin = "QQLogin";
    /**
     * 微博登陆
     */
    public static String WeiboLogin = "WeiboLogin";
    /**
     * 进入活动详情
     */
    public static String IndexActivityClick = "IndexActivityClick";

    /**
     * 课程分类查看
     */
    public static String FitCategoryClick = "FitCategoryClick";
    /**
     * 活动点击报名
     */
    public static String FitHotActivities = "FitHotActivities";
    /**
     * 点击帮帮我页面
     */
    public static String FitBookClick = "FitBookClick";
    /**
     * 点击健身打卡
     */
    public static String FitDakaClick = "FitDakaClick";
    /**
     * 进入打卡圈
     */
    public static String FitCircleViewController = "FitCircleViewController";
    /**
     * 查看newsdetail时间段
     */
    public static String FitNewsReadTime = "FitNewsReadTime";
    /**
     * 查看newsdetail次数
     */
    public static String FitNewsRead = "FitNewsRead";
    /**
     * 课表发送
     */
    public static String ClassTableShareClick = "ClassTableShareClick";
    /**
     * 学问点击次数
     */
    public static String DiscoveryQuestionsOpen = "DiscoveryQuestionsOpen";
    /**
     * 进入学问
     */
    public static String DiscoveryQuestionsClick = "DiscoveryQuestionsClick";
    /**
     * 发现活动，网页
     */
    public static String DiscoveryActivitiesClick = "DiscoveryActivitiesClick";
    /**
     * 进入俱乐部
     */
    public static String ClubOpen = "ClubOpen";
    /**
     * 俱乐部约教练
     */
    public static String ClubYueClick = "ClubYueClick";
    /**
     * 俱乐部卡约
     */
    public static String ClubYueCardClick = "ClubYueCardClick";
    /**
     * 俱乐部教练
     */
    public static String ClubCoachClick = "ClubCoachClick";
    /**
     * 俱乐部商城
     */
    public static String ClubMallClick = "ClubMallClick";
    /**
     * 俱乐部活动
     */
    public static String ClubActivityClick = "ClubActivityClick";
    /**
     * 俱乐部公告
     */
    public static String ClubNewsClick = "ClubNewsClick";
    /**
     * 俱乐部阅读公告
     */
    public static String ClubNewsRead = "ClubNewsRead";
    // 俱乐部打卡圈点击
    public static String ClubCircleClick = "ClubCircleClick";
    // 俱乐部打卡圈停留时间
    public static String ClubCircleStaytime = "ClubCircleStaytime";

}
