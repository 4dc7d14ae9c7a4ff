/*
 * Receives pass-through messages and the client id from the push SDK. For each message it first
 * sends a receipt back through PushManager and prints whether that call succeeded. It then decodes
 * the payload bytes with the platform default charset and hands the text to
 * ActivityPushMessageTransitional. The client id is stored in preferences under user_getui_cid,
 * replacing any earlier value.
 */
package com.galvebex.healthaide.common.service;

import android.content.Context;
import android.util.Log;

import com.galvebex.healthaide.common.activity.ActivityPushMessageTransitional;
import com.galvebex.healthaide.common.util.SPUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;

/**
 * 接收个推的透传消息和 ClientID，做 ReceiverGeTuiPush 收到广播时做的事。
 */
public class ServiceGetuiPushIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, msg.getTaskId(), msg.getMessageId(), 90001);
        System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

        if (payload != null) {
            String data = new String(payload);
            Log.i("GeTui push data", data);
            try {
                ActivityPushMessageTransitional.notifyToActivity(context, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        SPUtils.getInstance().putString("user_getui_cid", clientid);
    }
}
