/*
 * Follows pushes from app start to the screen a notification opens. push starts ServiceGetuiPush
 * with the given extras, checks that it forwards them to ServiceGetuiPushIntentService, runs that
 * service, and polls until a condition holds. message builds the extras of a payload message,
 * notified reports whether any notification is posted, and tap returns the intent behind the
 * latest notification. The tests cover storing the client id, opening a pushed web page, showing a
 * club notice and marking it read, and storing the client id from a broadcast.
 */
package com.galvebex.healthaide.common.service;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.SuperPush.SuperPushDialogActivity;
import com.galvebex.healthaide.common.activity.ActivityPushMessageTransitional;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.ActivityEntry;
import com.galvebex.healthaide.widget.push.ReceiverGeTuiPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getui push: the launcher registers the services, the push connection hands over a client id and messages. */
@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The push connection hands the extras to the app's push service, which passes them to the intent service;
     * waits until its worker thread has done.
     */
    private void push(Intent extras, BooleanSupplier done) throws Exception {
        // setClass changes the caller's Intent in place and points it at ServiceGetuiPush.
        Intent started = extras.setClass(app, ServiceGetuiPush.class);
        Robolectric.buildService(ServiceGetuiPush.class, started).create().startCommand(0, 1);
        Intent passed = shadowOf(app).getNextStartedService();
        // The push service must hand the work to the intent service. Any other target fails here,
        // before any waiting.
        assertEquals(ServiceGetuiPushIntentService.class.getName(), passed.getComponent().getClassName());
        ServiceController<ServiceGetuiPushIntentService> worker =
                Robolectric.buildService(ServiceGetuiPushIntentService.class, passed).create().startCommand(0, 1);
        // Runs at most 100 rounds of Backend.idle(20) and stops as soon as done returns true. If
        // done never turns true, the caller's own assertions fail afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Backend.idle(20);
        }
        // Destroys the intent service once the wait is over.
        worker.destroy();
    }

    private boolean notified() {
        // True once the notification manager holds any notification. The message pushes use this
        // as their done condition.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0;
    }

    private static Intent message(String json) {
        // The extras of a payload message: fixed task and message ids, plus the JSON encoded as
        // UTF-8 bytes.
        return new Intent().putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The user taps the latest notification. */
    private Intent tap() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Takes the last notification, because notifications from earlier pushes in the same test
        // are not cleared.
        Notification notification = posted.get(posted.size() - 1);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushedWebPagesOpenFromTheirNotification() throws Exception {
        Robolectric.buildActivity(ActivityEntry.class).setup();
        // Setting up the entry screen must start ServiceGetuiPush. Reading it here also removes it
        // from the queue before push reads the next started service.
        assertEquals(ServiceGetuiPush.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A push carrying only a clientid must end up stored under user_getui_cid. The wait ends
        // once that key is non-null.
        push(new Intent().putExtra("clientid", "cid-1"), () -> SPUtils.getInstance().getString("user_getui_cid") != null);
        assertEquals("cid-1", SPUtils.getInstance().getString("user_getui_cid"));

        push(message("{\"type\":\"pushNewWebview\",\"title\":\"新活动\",\"message\":\"周末团课开放报名\","
                + "\"data\":{\"url\":\"127.0.0.1:1/event\"}}"), this::notified);
        Intent tapped = tap();
        assertEquals(ActivityPushMessageTransitional.class.getName(), tapped.getComponent().getClassName());
        ActivityPushMessageTransitional transit = Robolectric.buildActivity(ActivityPushMessageTransitional.class, tapped)
                .setup().get();
        Intent web = shadowOf(transit).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/event", web.getStringExtra(ActivityWeb.INTENT_URL));
        // The transitional screen finishes after forwarding.
        assertTrue(transit.isFinishing());
    }

    @Test
    public void clubNoticesShowAndAreMarkedRead() throws Exception {
        BackendServer backend = Backend.load("web-page");
        Robolectric.buildActivity(ActivityEntry.class).setup();
        // Consumes the ServiceGetuiPush start from the entry screen. Otherwise push would read
        // that start instead of the intent service start and fail its check.
        shadowOf(app).getNextStartedService();
        push(message("{\"type\":\"superPush\",\"title\":\"星光俱乐部\",\"message\":\"本周六闭馆一天\","
                + "\"data\":{\"clubId\":12,\"pushId\":5}}"), this::notified);
        Robolectric.buildActivity(ActivityPushMessageTransitional.class, tap()).setup();
        // The notice screen is read from the application's record of started activities.
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(SuperPushDialogActivity.class.getName(), notice.getComponent().getClassName());

        SuperPushDialogActivity screen = Robolectric.buildActivity(SuperPushDialogActivity.class, notice).setup().get();
        // Gives the read-mark request and the dialog time to happen before the checks.
        Backend.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("星光俱乐部", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("本周六闭馆一天", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The payload's pushId, 5, is sent as the id field of club/push/put-read.
        assertEquals("5", backend.lastRequest("club/push/put-read").fields.get("id"));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming the dialog finishes the notice screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBroadcastDeliveryStoresTheClientId() {
        Bundle extras = new Bundle();
        // Sends the client id as a broadcast with action code 10002 in its extras, without any
        // service. The receiver must store it under the same key as the service path does.
        extras.putInt("action", 10002);
        extras.putString("clientid", "cid-2");
        new ReceiverGeTuiPush().onReceive(app, new Intent("com.igexin.sdk.action.com.galvebex.healthaide").putExtras(extras));
        assertEquals("cid-2", SPUtils.getInstance().getString("user_getui_cid"));
    }
}
