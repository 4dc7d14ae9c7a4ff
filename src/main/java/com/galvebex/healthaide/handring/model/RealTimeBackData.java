/*
 * Holds one real-time heart-rate upload. It has setters only and no getters, so its values leave
 * the object through field access, such as the Gson conversion.
 */
package com.galvebex.healthaide.handring.model;

import java.util.List;

/**
 * 实时心率上传数据，由Gson转成JSON，字段名即上传的键名
 */
public class RealTimeBackData {
    private String lakala_sn;//设备SN号
    private String app_build;//应用包名
    private String type;//数据类型
    private long index;//开始测量时间(秒)
    private int user_id;//用户id
    private List<List<Long>> data;//[[时间, 心率], ...]

    public void setLakala_sn(String lakala_sn) {
        this.lakala_sn = lakala_sn;
    }

    public void setApp_build(String app_build) {
        this.app_build = app_build;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it appear in the upload.
     */
    public void setData(List<List<Long>> data) {
        this.data = data;
    }
}
