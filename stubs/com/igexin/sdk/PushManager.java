/*
 * A stand-in for the Getui push SDK's PushManager. There is no push server: the run hands client ids and
 * pass-through messages to the app's PushService subclass (see PushService), which passes them on to the
 * GTIntentService registered here.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private volatile Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return instance;
    }

    /** 启动应用自己的推送服务 */
    public void initialize(Context context, Class<?> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }

    /**
     * 第三方回执：没有推送服务器可回报，回执只在指明了任务和消息时成立
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return taskId != null && messageId != null;
    }
}
