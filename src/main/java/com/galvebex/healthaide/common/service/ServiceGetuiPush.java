package com.galvebex.healthaide.common.service;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务，由 PushManager.initialize 启动。
 */
public class ServiceGetuiPush extends PushService {

}
