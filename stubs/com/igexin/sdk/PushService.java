/*
 * A stand-in for the Getui push SDK's PushService, the service the app subclasses and starts through
 * PushManager.initialize. In place of the push connection, the run starts it with the extras
 * "clientid" (a client id) or "payload" (bytes, with "taskid" and "messageid"); it passes them on to the
 * GTIntentService registered with PushManager.registerPushIntentService.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> target = PushManager.getInstance().getIntentServiceClass();
        if (intent != null && intent.getExtras() != null && target != null) {
            startService(new Intent(this, target).putExtras(intent.getExtras()));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
