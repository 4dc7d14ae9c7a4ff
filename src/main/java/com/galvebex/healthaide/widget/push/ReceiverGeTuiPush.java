/*
 * Broadcast receiver for the GeTui push SDK, keyed on the "action" int extra. A pass-through
 * message first sends a feedback receipt, then decodes its payload bytes to a string and hands it
 * to ActivityPushMessageTransitional.notifyToActivity. A client-ID broadcast stores the ID in
 * SPUtils under "user_getui_cid". A static helper cancels the notification with id
 * NOTIFY_ID_PUSH_LIKED.
 */
package com.galvebex.healthaide.widget.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvebex.healthaide.common.activity.ActivityPushMessageTransitional;
import com.galvebex.healthaide.common.util.SPUtils;
import com.igexin.sdk.PushManager;

import org.json.JSONException;

public class ReceiverGeTuiPush extends BroadcastReceiver {


    /**
     * Whatever posts this notification must use this same id for clearLikedNotification to remove
     * it.
     */
    public static final int NOTIFY_ID_PUSH_LIKED = 2333;


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        // Bundle.getInt returns 0 for a missing key, so broadcasts without a known action reach
        // the default branch and are ignored.
        switch (bundle.getInt("action")) {

            case 10001://个推返回透传信息
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The receipt result is only printed; the payload is processed whether it
                // succeeded or failed.
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    Log.i("GeTui push data", data);
                    try {
                        ActivityPushMessageTransitional.notifyToActivity(context, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 10002:// 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // Each new client ID overwrites the previously stored one.
                SPUtils.getInstance().putString("user_getui_cid", cid);
                break;

            default:
                break;
        }
    }

    public static void clearLikedNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with no active notification does nothing.
        manager.cancel(NOTIFY_ID_PUSH_LIKED);
    }
}
