/*
 * Carries a snapshot of a device's connection state: whether it is connected, held as a string
 * rather than a boolean, plus its SN, battery power as an int, model type and UUID. The
 * constructor sets all five values together, and the setters can later replace them one at a time.
 */
package com.galvebex.healthaide.handring.model;

public class ConnectStatusData {
    private String is_connect;//设备是否连接
    private String lakalaSn;//设备SN号
    private int power;//设备电量
    private String type;//设备型号
    private String UUID;//设备UUID

    /**
     * Assigns the fields in parameter order without checking them, so nulls and any power value
     * are stored as given.
     */
    public ConnectStatusData(String is_connect, String lakalaSn, int power, String type, String UUID) {
        this.is_connect = is_connect;
        this.lakalaSn = lakalaSn;
        this.power = power;
        this.type = type;
        this.UUID = UUID;
    }

    public String getIs_connect() {
        return is_connect;
    }

    public void setIs_connect(String is_connect) {
        this.is_connect = is_connect;
    }

    public String getLakalaSn() {
        return lakalaSn;
    }

    public void setLakalaSn(String lakalaSn) {
        this.lakalaSn = lakalaSn;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
