/*
 * Holds the same device record that Device holds, with identifiers, owner, sync time, flags and
 * version strings, but as plain state only. It is filled either through setters after the empty
 * constructor or from a database Cursor row, and it has no Parcel, JSON or equality support. Its
 * cursor column names match the ones Device reads one for one, so a row either class can read, the
 * other can read as well.
 */
package com.galvebex.healthaide.handring.model;

import android.database.Cursor;

/**
 * 拉卡拉设备信息
 */
public class LKLDeviceInfo {

    /**
     * 产品SEID
     */
    private String seid = "";

    /**
     * SN码
     */
    private String sn = "";

    /**
     * 设备名称
     */
    private String name;

    /**
     * 设备地址
     */
    private String address;
    /**
     * 用户id
     */
    private String userId;

    /**
     * 数据同步时间
     */
    private String syncTime;

    /**
     * 密钥ksn
     */
    private String ksn;

    /**
     * Kept as an int; isAuthoritied treats only 1 as true.
     */
    private int isAuthoritied; //是否有中国银联认证

    /**
     * 解绑标识 1：已解绑  2：未解绑
     */
    private String bindFlag = "0";

    private String typeCode = "";       // 1->没有屏幕 2->有屏幕

    private String organization = "";    // 1->lakala

    private String profileVer;          // Profile内部版本号
    private String firmwareVersion;     // 固件版本号

    private String value0; // SOFT_VER_LCD 用来获取屏幕的硬件版本;
    private String value1; // SOFT_VER_NO_LCD 用来确定不同的指令;
    private String value2;
    private String value3;
    private String value4;


    /**
     * Leaves seid, sn, typeCode and organization at "", bindFlag at "0", isAuthoritied at 0 and
     * the other strings null.
     */
    public LKLDeviceInfo() {
    }

    /**
     * Expects the cursor to be positioned on a row, and fills each field from the column with the
     * same name. The exception is seid, which is reset to "", so no stored value reaches it. Row
     * values, null included, replace the string defaults from the field declarations.
     */
    public LKLDeviceInfo(Cursor cursor) {
        sn = cursor.getString(cursor.getColumnIndex("sn"));
        seid = "";
        name = cursor.getString(cursor.getColumnIndex("name"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        syncTime = cursor.getString(cursor.getColumnIndex("syncTime"));
        ksn = cursor.getString(cursor.getColumnIndex("ksn"));
        typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
        organization = cursor.getString(cursor.getColumnIndex("organization"));
        // This is the only field read as an int; all the others are read as strings.
        isAuthoritied = cursor.getInt(cursor.getColumnIndex("isAuthoritied"));
        bindFlag = cursor.getString(cursor.getColumnIndex("bindFlag"));
        firmwareVersion = cursor.getString(cursor.getColumnIndex("firmwareVersion"));
        profileVer = cursor.getString(cursor.getColumnIndex("profileVer"));
        value0 = cursor.getString(cursor.getColumnIndex("value0"));
        value1 = cursor.getString(cursor.getColumnIndex("value1"));
        value2 = cursor.getString(cursor.getColumnIndex("value2"));
        value3 = cursor.getString(cursor.getColumnIndex("value3"));
        value4 = cursor.getString(cursor.getColumnIndex("value4"));
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Returns true only when the stored int is exactly 1; 0 or any other value, for example 2,
     * gives false.
     */
    public boolean isAuthoritied() {
        return isAuthoritied == 1 ? true : false;
    }

    /**
     * Stores 1 for true and 0 for false, so a round trip through isAuthoritied returns the same
     * boolean.
     */
    public void setIsAuthoritied(boolean isAuthoritied) {
        this.isAuthoritied = isAuthoritied ? 1 : 0;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    /**
     * Returns "" rather than null until setSN or a cursor row supplies another value.
     */
    public String getSN() {
        return sn;
    }

    public void setSN(String SN) {
        this.sn = SN;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileVer() {
        return profileVer;
    }

    public void setProfileVer(String profileVer) {
        this.profileVer = profileVer;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(String bindFlag) {
        this.bindFlag = bindFlag;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getValue0() {
        return value0;
    }

    public void setValue0(String value0) {
        this.value0 = value0;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }
}
