/*
 * Robolectric tests for two message screens: the received-likes list and the notification list.
 * Each test loads the "mine-messages" backend fixture, logs in through MineSession, calls the
 * screen's static redirectToActivity to fire its intent, then builds the activity from that
 * captured intent through start(). The assertions read the views the screen filled in and the
 * requests the fake BackendServer recorded. Item clicks are checked by the next request sent or
 * the next activity started.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMessageListsTest {

    /**
     * Builds the activity from the intent that redirectToActivity just started, so the extras it
     * set reach the screen. getNextStartedActivity takes that intent off Robolectric's queue, so
     * each redirect must come before exactly one start call. After setup it idles the backend and
     * settles the session, so the first list request has been answered before the caller asserts.
     */
    private static Activity start(Class<? extends Activity> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.idle(1000);
        MineSession.settle();
        return activity;
    }

    @Test
    public void receivedLikesOpenTheLikedPost() throws Exception {
        BackendServer backend = Backend.load("mine-messages");
        MineSession.login(7, 3);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the screen's push id first, so the later assertNull shows
        // that opening the screen cancels it.
        notifications.notify(ActivityReceivedPraise.NOTIFY_ID_PUSH_LIKED, new Notification());
        // The 2 passed here is the count the title shows in parentheses.
        ActivityReceivedPraise.redirectToActivity(RuntimeEnvironment.getApplication(), 2);
        Activity activity = start(ActivityReceivedPraise.class);
        assertNull(shadowOf(notifications).getNotification(ActivityReceivedPraise.NOTIFY_ID_PUSH_LIKED));
        assertEquals("收到的赞（2）", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The first page of likes is requested with start 0.
        assertEquals("0", backend.lastRequest("users/get-up-list").fields.get("start"));

        ListView list = (ListView) activity.findViewById(R.id.lv_receive_praise);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tv_clicker_name)).getText().toString());
        // Tapping row 0 fetches an activity entry (entryId 88), while row 1 fetches a circle trend
        // with both its trend id and its circle id. The endpoint called therefore depends on the
        // row's item, not on one fixed request.
        list.performItemClick(first, 0, 0);
        Backend.idle(500);
        assertEquals("88", backend.lastRequest("Activitys/getActivityOneDynamic").fields.get("entryId"));
        // A null view is enough here, because the screen's reaction is driven by the position and
        // id passed to the click.
        list.performItemClick(null, 1, 1);
        Backend.idle(500);
        BackendServer.Request trend = backend.lastRequest("interestCircles/get-cirlce-one-dynamic");
        assertEquals("99", trend.fields.get("trendsId"));
        assertEquals("5", trend.fields.get("circleId"));
    }

    @Test
    public void notificationsOpenWhatTheyPointAt() throws Exception {
        BackendServer backend = Backend.load("mine-messages");
        MineSession.login(7, 3);
        // The screen is opened with a title, the club type and club id 3. On open it marks those
        // messages read, with type and clubId taken from these extras.
        ActivityNotificationList.redirectToActivity(RuntimeEnvironment.getApplication(), "俱乐部通知", "club", 3);
        Activity activity = start(ActivityNotificationList.class);
        BackendServer.Request read = backend.lastRequest("users/read-message");
        assertEquals("club", read.fields.get("type"));
        assertEquals("3", read.fields.get("clubId"));
        ListView list = (ListView) activity.findViewById(R.id.foot_lv_notify);
        assertEquals("周六团课", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_notification_content)).getText().toString());
        // Row 0 carries a link, so it opens the web activity with that URL. Row 1 opens the
        // member-card screen instead.
        list.performItemClick(null, 0, 0);
        assertEquals("http://127.0.0.1/notice/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(ActivityWeb.INTENT_URL));
        list.performItemClick(null, 1, 1);
        assertEquals(ActivityMemberCard.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getClassName());
    }
}
