/*
 * Callback pair for a request for connection details: success receives the combined status data,
 * and faile receives an error message.
 */
package com.galvebex.healthaide.handring.listener;

import com.galvebex.healthaide.handring.model.ConnectStatusData;

/**
 * 获取手环连接详情(设备信息 + 电量)的结果
 */
public interface OnGetInfoListener {
    void success(ConnectStatusData data);

    void faile(String errMsg);
}
