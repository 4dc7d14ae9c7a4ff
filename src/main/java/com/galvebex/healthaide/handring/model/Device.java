/*
 * Describes a paired band device as the app stores it: identifiers, owner, sync time, an
 * authorization flag, a bind flag and version strings. An instance is built empty, from a database
 * Cursor row or from a Parcel, and it goes out as a Parcel, a JSONObject or that JSON's text.
 * Identity rests on the address alone, so equals and hashCode treat two records with the same
 * address as one device whatever their other fields hold. The Parcel constructor and writeToParcel
 * share one fixed field order that must stay in step.
 */
package com.galvebex.healthaide.handring.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Parcelable {

    /**
     * Android uses this to rebuild Device objects from a Parcel. createFromParcel delegates to the
     * protected Parcel constructor, and newArray only allocates the typed array.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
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
     * Kept as an int. isAuthoritied reads only the value 1 as true.
     */
    private int isAuthoritied; //是否有中国银联认证

    /**
     * 解绑标识 1：已解绑  2：未解绑
     */
    private String bindFlag = "0";

    private String typeCode = "";  // 1->没有屏幕 2->有屏幕

    private String organization = ""; // 1->lakala

    private String profileVer; // Profile内部版本号

    private String firmwareVersion;

    private String value0; // SOFT_VER_LCD 用来获取屏幕的硬件版本;
    private String value1; // SOFT_VER_NO_LCD 用来确定不同的指令;
    private String value2;
    private String value3;
    private String value4;

    /**
     * Leaves seid, sn, typeCode and organization at "", bindFlag at "0", isAuthoritied at 0 and
     * the other fields null. This means available() returns false until name, address and userId
     * are set.
     */
    public Device() {
    }

    /**
     * The cursor must already be positioned on a row, and each field is read from the column with
     * the same name. The exception is seid, which is reset to "" instead of being read. Values
     * from the row, null included, replace the string defaults set in the field declarations.
     */
    public Device(Cursor cursor) {
        sn = cursor.getString(cursor.getColumnIndex("sn"));
        seid = "";
        name = cursor.getString(cursor.getColumnIndex("name"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        syncTime = cursor.getString(cursor.getColumnIndex("syncTime"));
        ksn = cursor.getString(cursor.getColumnIndex("ksn"));
        typeCode = cursor.getString(cursor.getColumnIndex("typeCode"));
        organization = cursor.getString(cursor.getColumnIndex("organization"));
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

    /**
     * Reads fields in exactly the order writeToParcel writes them: address before name,
     * isAuthoritied as an int, firmwareVersion last. Changing the order on one side without the
     * other shifts every later value into the wrong field.
     */
    protected Device(Parcel in) {
        seid = in.readString();
        sn = in.readString();
        address = in.readString();
        name = in.readString();
        userId = in.readString();
        syncTime = in.readString();
        ksn = in.readString();
        isAuthoritied = in.readInt();
        bindFlag = in.readString();
        typeCode = in.readString();
        organization = in.readString();
        profileVer = in.readString();
        value0 = in.readString();
        value1 = in.readString();
        value2 = in.readString();
        value3 = in.readString();
        value4 = in.readString();
        firmwareVersion = in.readString();
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * Returns true only for the stored value 1, so 0 or any other number, such as 2 taken from a
     * row, reads as false.
     */
    public boolean isAuthoritied() {
        return isAuthoritied == 1 ? true : false;
    }

    /**
     * Stores true as 1 and false as 0, the same int that goes into the Parcel and into the JSON.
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

    public String getSN() {
        return sn;
    }

    public void setSN(String sN) {
        sn = sN;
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

    /**
     * Returns true only when name, address and userId are all non-null; empty strings still count
     * as present.
     */
    public synchronized boolean available() {
        return name != null && address != null && userId != null;
    }

    /**
     * Copies every field into a JSON object under its own name, with isAuthoritied as the raw int
     * 0 or 1 rather than a boolean. org.json removes a key whose value is null, so unset fields
     * are missing from the result instead of holding null. A JSONException is printed and
     * swallowed, so an object is always returned, possibly holding only the keys put before the
     * failure.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("address", address);
            json.put("sn", sn);
            json.put("seid", seid);
            json.put("userId", userId);
            json.put("syncTime", syncTime);
            json.put("ksn", ksn);
            json.put("isAuthoritied", isAuthoritied);
            json.put("bindFlag", bindFlag);
            json.put("typeCode", typeCode);
            json.put("organization", organization);
            json.put("profileVer", profileVer);
            json.put("firmwareVersion", firmwareVersion);
            json.put("value0",value0);
            json.put("value1",value1);
            json.put("value2",value2);
            json.put("value3",value3);
            json.put("value4",value4);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        // Renders the toJSON form, so the text shows the same keys and leaves out the same null
        // fields.
        return toJSON().toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the address: two devices with the same address are equal even if their
        // name, SN or user differ. TextUtils.equals also counts two null addresses as equal.
        return (o instanceof Device) && TextUtils.equals(((Device) o).getAddress(), this.address);
    }

    @Override
    public int hashCode() {
        // Hashes the address alone, with a null address giving 0. This keeps it consistent with
        // equals, so hash-based collections treat records with the same address as one entry.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field for field; isAuthoritied is the
        // only int in the sequence.
        dest.writeString(seid);
        dest.writeString(sn);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(syncTime);
        dest.writeString(ksn);
        dest.writeInt(isAuthoritied);
        dest.writeString(bindFlag);
        dest.writeString(typeCode);
        dest.writeString(organization);
        dest.writeString(profileVer);
        dest.writeString(value0);
        dest.writeString(value1);
        dest.writeString(value2);
        dest.writeString(value3);
        dest.writeString(value4);
        dest.writeString(firmwareVersion);
    }
}
