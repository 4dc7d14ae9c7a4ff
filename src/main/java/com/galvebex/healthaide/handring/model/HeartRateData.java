/*
 * Carries one heart-rate reading as an int, the time it was updated as a long, and a string flag
 * for whether monitoring is running. The constructor sets all three, and the setters replace them
 * one at a time.
 */
package com.galvebex.healthaide.handring.model;

public class HeartRateData {
    private int heartRate;//心率

    private long updateTime;//更新时间

    private String isMonitor;//是否正在检测

    public HeartRateData(int heartRate, long updateTime, String isMonitor) {
        this.heartRate = heartRate;
        this.updateTime = updateTime;
        this.isMonitor = isMonitor;
    }


    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public String getIsMonitor() {
        return isMonitor;
    }

    public void setIsMonitor(String isMonitor) {
        this.isMonitor = isMonitor;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
