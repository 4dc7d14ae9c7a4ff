/*
 * Defines, as a pure contract with no state or code, the operations a wearable backend offers the
 * rest of the app. These cover Bluetooth connection and listeners, device and battery queries, and
 * heart-rate, sport and sleep records. They also cover watch settings such as time, reminders,
 * alarms and display, OTA firmware updates, card and payment functions that pass raw APDU, SEL78
 * and PBOC data, and profile file transfer. Concrete subclasses supply the behaviour. Most methods
 * return results directly instead of through callbacks, while connection and OTA progress are
 * reported through listener objects passed in.
 */
package com.galvebex.healthaide.handring.adapter;

import com.galvebex.healthaide.handring.listener.LKLDeviceConnectListener;
import com.galvebex.healthaide.handring.listener.LKLUpdateInOTAListener;
import com.galvebex.healthaide.handring.listener.WatchControllerListener;
import com.galvebex.healthaide.handring.model.AlarmClockRecord;
import com.galvebex.healthaide.handring.model.HeartRateItemBean;
import com.galvebex.healthaide.handring.model.LKLAIDEntry;
import com.galvebex.healthaide.handring.model.LKLConsumeRecord;
import com.galvebex.healthaide.handring.model.LKLDeviceInfo;
import com.galvebex.healthaide.handring.model.LKLFileResult;
import com.galvebex.healthaide.handring.model.LKLFileType;
import com.galvebex.healthaide.handring.model.LKLPBOCAccountInfo;
import com.galvebex.healthaide.handring.model.LKLPersonalInfo;
import com.galvebex.healthaide.handring.model.LKLTradeDetail;
import com.galvebex.healthaide.handring.model.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDHeartRateRecord;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is abstract and no constructor or field is declared, so a subclass must implement
 * all of them and hold any connection state itself. Several results are loosely typed.
 * getInnerController, getHistorySleepRecord and getCurrentSleepRecord return Object, and reminder,
 * tag-list and balance settings travel as raw byte arrays or strings, so both sides must agree on
 * the layout outside this class. Only writeProfile(String, LKLFileType) declares a checked
 * exception. Other methods signal trouble, if at all, through a return value such as the boolean
 * from deviceBinding or setHeartRateWarningValue, or through an unchecked exception.
 */
public abstract class WatchControllerAdapter {

    /**
     * 获取内部控制器
     */
    public abstract Object getInnerController();

    /**
     * 连接设备
     */
    public abstract void connectBLEBlueTooth(LKLDeviceConnectListener lklDeviceConnectListener);

    /**
     * 断开连接
     */
    public abstract void disConnect();

    /**
     * 设置连接参数
     *
     * @param connectParams
     */
    public abstract void setConnectParams(HashMap<String, String> connectParams);
    /**
     * 设置控制器监听
     *
     * @param watchControllerListener
     */
    public abstract void setControllerListener(WatchControllerListener watchControllerListener);

    /** 设备绑定 */
    public abstract boolean deviceBinding(String userId);

    /** 获取设备信息 */
    public abstract LKLDeviceInfo getDeviceInfo();

    /** 设置系统时间 */
    public abstract void setSysTime(Date date);

    /** 发送短信提醒 */
    public abstract void setShortMsgRemind(byte[] content);

    /** 发送来电提醒 */
    public abstract void setCallRemind(byte[] remindInfo);

    /** 获取设备电量 */
    public abstract int getBattery();

    /** 开始实时心率 */
    public abstract boolean startRealTimeHeartRate();

    /** 停止实时心率 */
    public abstract boolean stopRealTimeHeartRate();

    /** 获取心率监测数据 */
    public abstract List<LDHeartRateRecord> getHeartRateRecords();

    /** 获取当前心率 */
    public abstract int getHeartRate();

    /** 获取历史运动记录索引(0-n) */
    public abstract SportsRecord getHistorySportRecord(int index);

    /** 获取当前运动记录 */
    public abstract SportsRecord getCurrentSportRecord();

    /** 获取历史睡眠记录索引(0-n) */
    public abstract Object getHistorySleepRecord(int index);

    /** 获取当前睡眠记录 */
    public abstract Object getCurrentSleepRecord();

    /** 清除历史运动记录 */
    public abstract void clearHistorySportRecord(int index);

    /** 清除历史睡眠记录 */
    public abstract void clearHistorySleepRecord(int index);

    /** 获取有效的运动记录标签列表 */
    public abstract byte[] effectiveSprotTaglist();

    /** 获取有效的睡眠记录标签列表 */
    public abstract byte[] effectiveSleepTaglist();

    /** 设置蓝牙速度 */
    public abstract void setBtSpeed(byte seconds);

    /** 获取个人信息 */
    public abstract LKLPersonalInfo getPersonalParams();

    /** 设置个人信息 */
    public abstract void setPersonalParams(LKLPersonalInfo lklPersonalInfo);

    /** 设置运动模式目标值 */
    public abstract void setCurrentSportTarget(int km);

    /** 获取运动模式目标值 */
    public abstract int getCurrentSportTarget();

    /** 设置自动蓝牙速度 */
    public abstract void setAutoBtSpeed(boolean on);

    /** 手表端显示控制 */
    public abstract void setDisplayOptions(String contentOptions);

    /** 手表端显示控制 */
    public abstract String getDisplayOptions();

    /** 获取亮屏时间 */
    public abstract int getLightScreenTime();

    /** 设置亮屏时间 */
    public abstract void setLightScreenTime(int second);

    /** 运动模式下页面显示控制 */
    public abstract void setRunningDisplayFlag(String flag);

    /** 运动模式下页面显示控制 */
    public abstract String getRunningDisplayFlag();

    /** 抬手亮屏设置 */
    public abstract void setRaise2WakeOptions(int startHour, int startMinute, int endHour);

    /** 抬手亮屏设置 */
    public abstract int[] getRaise2WakeOptions();

    /**
     * 主动提醒
     *
     * @param remindInfo
     */
    public abstract void setRemind(byte[] remindInfo);

    /**
     * 主动提醒
     */
    public abstract byte[] getRemind();

    /**
     * 久坐提醒
     *
     * @param options
     */
    public abstract void setSittingRemind(byte[] options);

    /**
     * 久坐提醒
     */
    public abstract byte[] getSittingRemind();

    /** 设置久坐提醒 */
    public abstract void setSittingRemindOptions(int startHour, int startMinute, int endHour, int endMinute, int interval, int weeks);

    /** 获取久坐提醒 */
    public abstract int[] getSittingRemindOptions();

    /** 获取闹钟 */
    public abstract AlarmClockRecord getAlarmClock(int index);

    /** 设置闹钟 */
    public abstract void setAlarmClock(int index, AlarmClockRecord alarmClockRecord);

    /**
     * 设置OTA模式
     *
     * @param type 模式
     */
    public abstract void changeOTAMode(byte type);

    /**
     * OTA升级
     */
    public abstract void updateInOTAMode(String PkgFilePath, String sn, LKLUpdateInOTAListener lklUpdateInOTAListener);


    /** 发送第二次发卡信息 */
    public abstract void doSecondIssuance(String secondIssuance, String aid);

    /**
     * 告诉设备应用的账户信息有改变
     */
    public abstract void flushBalance(List<LKLAIDEntry> aidEntryLis);
    /**
     * Overload of flushBalance with no account list; the documentation above belongs to the list
     * form. Because it passes no LKLAIDEntry values, the implementing class decides which accounts
     * it tells the device about. Callers that know the changed AIDs can pass them through the list
     * form.
     */
    public abstract void flushBalance();

    /**
     * 获取PBOC交易记录
     *
     * @param pboclog
     */
    public abstract List<LKLTradeDetail> fetchPbocLog(String pboclog);

    /** 恢复出厂设置 */
    public abstract void restoreFactory();

    /**
     * 获取电子账户
     *
     * @param aid
     * @return
     */
    public abstract LKLPBOCAccountInfo getPBOCAccountInfo(String aid);

    /**
     * 获取余额提醒设置
     *
     * @return
     */
    public abstract byte[] getBalanceRemind();

    /**
     * 电子账户余额提醒参数设置
     *
     * @param balanceRemind
     */
    public abstract void setBalanceRemind(byte[] balanceRemind);
    /**
     * 传选中的aid
     *
     * @param aid
     */
    public abstract void setSelectApplicationAid(String aid);

    /**
     * 控制发卡器电源 （上电）
     */
    public abstract void powerOn();

    /**
     * 控制发卡器电源 （下电）
     */
    public abstract void powerOff();

    /** 结束EMV流程 */
    public abstract void emvFinish(boolean io);

    /**
     * 获取批次号
     *
     * @return
     */
    public abstract String getBatchNum();

    /**
     * 设置批次号
     *
     * @param batchnum
     */
    public abstract void setBatchNum(String batchnum);

    /**
     * 获取设备SE ID
     *
     * @return
     */
    public abstract String getDeviceSeId();

    /** 获取心率警告值 */
    public abstract int getHeartRateWarningValue();

    /** 修改心率警告值 */
    public abstract boolean setHeartRateWarningValue(int duration);

    /** 获取心率历史数据 */
    public abstract List<HeartRateItemBean> getHistoryHeartRateRecords();

    /** 清除心率记录 */
    public abstract boolean clearHeartRateRecords();

    /**
     * 写入SEL78数据
     *
     * @param encode
     * @return
     */
    public abstract byte[] writeSEL78(byte[] encode);


    /**
     * 读取SEL78数据
     *
     * @return
     */
    public abstract byte[] readSEL78(byte[] electronicPaymentList,int flag);


    /**
     * 电子卡转账功能
     *
     * @param account_1 转出卡
     * @param account_2 转入卡
     */
    public abstract void icTransfer(String account_1, String account_2);

    /**
     * 设置商户名称
     */
    public abstract void setMerchantName(String name);

    /**
     * 执行APDU指令
     *
     * @param apdu
     * @return
     */
    public abstract byte[] execAPDU(byte[] apdu);


    /**
     * 对附加数据进行读写操作
     *
     * @param appData
     */
    public abstract void setAppData(String appData);

    /**
     * Read half of the pair whose documentation sits on setAppData. It returns the attached data
     * as a String, and nothing here fixes its format, so the format is whatever the implementing
     * class and setAppData agree on.
     */
    public abstract String getAppData();

    /**
     * 获取本地消费记录
     *
     * @return
     */
    public abstract List<LKLConsumeRecord> fetchLocalConsumeRecords();

    /**
     * 删除本地消费记录
     */
    public abstract void clearLocalConsumeRecords();

    /**
     * 获取系统版本
     *
     * @return
     */
    public abstract String getOSVersion();


    /**
     * 计算卡路里
     *
     * @param age     年龄
     * @param weight  体重
     * @param height  身高
     * @param sex     性别
     * @param step    步数
     * @param heart   HRV
     * @return
     */
    public abstract int getCalorie(int age, int weight, int height, int sex, int step, int heart);

    /** 读取profile文件 */
    public abstract LKLFileResult fetchProfile(LKLFileType lklFileType);

    /**
     * 写入profile文件
     *
     * @param content
     */
    public abstract void writeProfile(String content,final LKLFileType profile) throws Exception;


    /** 写入profile文件 */
    public abstract void writeProfile(InputStream inputStream, String filePath, LKLFileType lklFileType);

    /**
     * Counterpart to updateInOTAMode. It takes no argument and returns nothing, so a caller cannot
     * learn from this call whether an update was running or has stopped, and any report of the
     * outcome is left to the implementation.
     */
    public abstract void stopOTAUpdate();

    /**
     * 振动马达
     *
     * @param cmdType
     */
    public abstract void vibrate(byte[] cmdType);

    /**
     * 是否已初始化连接监听
     */
    public abstract boolean isInitConnectListener();
}
