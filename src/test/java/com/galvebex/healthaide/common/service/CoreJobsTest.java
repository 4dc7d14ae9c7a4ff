/*
 * Sends two pushes through the app's push services while a user is signed in and the main screen
 * is open, then checks what each push changes and where its notification leads. push runs
 * ServiceGetuiPush and then the intent service it started, and waits for the backend. tap takes
 * the single posted notification, cancels it and replays its intent through the transitional
 * activity to get the screen it opens. A like push must refresh the unread badge and open the
 * received-praise screen. A coach message must open the chat with that coach.
 */
package com.galvebex.healthaide.common.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.ActivityPushMessageTransitional;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.activity.ActivityReceivedPraise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Core jobs no other test ran: pushes that refresh the main screen or open a chat from their notification. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /**
     * The test application, whose shadow records the services, activities and notifications
     * started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push message as the push connection hands it to the app's services. */
    private void push(String json) throws Exception {
        Intent extras = new Intent(app, ServiceGetuiPush.class).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        // Clears earlier started services, so that getNextStartedService below returns the intent
        // service that ServiceGetuiPush starts for this message.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(ServiceGetuiPush.class, extras).create().startCommand(0, 1);
        // Builds the intent service from the exact intent ServiceGetuiPush started, so the payload
        // extras it forwarded are the ones processed.
        Robolectric.buildService(ServiceGetuiPushIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Gives the work the push sets off, such as the badge refresh request, 1500 ms to come
        // back.
        Backend.idle(1500);
    }

    /** The user taps the notification the push posted; the screen it leads to. */
    private Intent tap() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must exist. The cancelAll below keeps that count true for the
        // next push in the same test.
        assertEquals(1, posted.size());
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        manager.cancelAll();
        // Forgets activities started earlier, such as by the main screen, so the next started
        // activity read below is the one the transitional screen starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityPushMessageTransitional transit = Robolectric.buildActivity(ActivityPushMessageTransitional.class, tapped)
                .setup().get();
        return shadowOf(transit).getNextStartedActivity();
    }

    @Test
    public void aLikeRefreshesTheBadgeAndACoachMessageOpensTheChat() throws Exception {
        Backend.load("core-jobs-empty");
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putString("user_sess", "s-7");
        // Any bindService for ServicePostMessage now receives the binder of a service set up here,
        // before the main screen is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                Robolectric.setupService(ServicePostMessage.class).onBind(new Intent(app, ServicePostMessage.class)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(1500);
        // Kept from before the push, so the assertion after the push sees the same view being
        // updated.
        TextView badge = (TextView) main.findViewById(R.id.unread_msg_count);

        // 有人点赞：主界面重新取未读数，通知点开是收到的赞
        Backend.load("core-jobs-push");
        // The payload carries upCount 3, and the badge must read "3" once the push has been
        // handled.
        push("{\"type\":\"someUp\",\"title\":\"新的赞\",\"message\":\"小红 给你点赞\",\"data\":{\"upCount\":3}}");
        assertEquals("3", badge.getText().toString());
        Intent praise = tap();
        assertEquals(ActivityReceivedPraise.class.getName(), praise.getComponent().getClassName());

        // 教练发来消息：通知点开是和教练的聊天
        push("{\"type\":\"coachChat\",\"title\":\"教练消息\",\"message\":\"明天见\",\"data\":{\"coachUserId\":\"12\"}}");
        Intent chat = tap();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // The chat target is the payload's coachUserId, 12, with the prefix "healthaide_".
        assertEquals("healthaide_12", chat.getStringExtra("intent_to_id"));
    }
}
