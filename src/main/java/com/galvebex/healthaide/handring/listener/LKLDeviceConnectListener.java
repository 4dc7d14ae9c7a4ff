package com.galvebex.healthaide.handring.listener;

/**
 * 手环连接结果
 */
public interface LKLDeviceConnectListener {
    /**
     * @param result    是否连接成功
     * @param errorCode 失败时的错误码
     */
    void connectResult(boolean result, int errorCode);
}
