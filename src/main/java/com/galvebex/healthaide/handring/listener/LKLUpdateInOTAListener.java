package com.galvebex.healthaide.handring.listener;

/**
 * OTA 升级监听（只作为类型使用）
 */
public interface LKLUpdateInOTAListener {
}
