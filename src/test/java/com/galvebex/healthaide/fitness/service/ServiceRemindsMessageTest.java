/*
 * Checks the training reminder service against a plan setting written straight into the cache for
 * today at the current minute. With no running processes reported, the service posts one
 * notification, also when restarted with a null intent. With the process list left as Robolectric
 * reports it and the home fixture loaded, it shows a dialog whose confirm opens ActivityWeb. Each
 * test builds the service, idles the backend, asserts, then destroys the service.
 */
package com.galvebex.healthaide.fitness.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.db.DBCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceRemindsMessageTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        FitnessSession.login(3);
        app = RuntimeEnvironment.getApplication();
        // today is a training day and now is the reminder time (not across a minute change)
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            // After second 50 the test waits 11s into the next minute, so the HH:mm written below
            // still matches when the service checks.
            Thread.sleep(11000);
        }
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; minus one gives 0 to 6, and 0 is
        // stored as 7, so Monday is 1 and Sunday 7; Wednesday gives 4 - 1 = 3.
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        // The time is zero-padded, so 9:05 is written as 09:05.
        DBCacheUtils.saveData("my_plan_setting", "{\"cn\":0,\"data\":{\"setting\":{\"enabled\":1,\"time\":\""
                + String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
                + "\",\"days\":[" + (day == 0 ? 7 : day) + "]}}}");
        Backend.idle(100);
    }

    @Test
    public void aTrainingDayRingsAReminderWhileTheAppIsAway() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list means no app process is reported running, which leads to the
        // notification.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<ServiceRemindsMessage> service = Robolectric.buildService(ServiceRemindsMessage.class,
                new Intent(app, ServiceRemindsMessage.class)).create().startCommand(0, 1);
        Backend.idle(1600);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected for the single day and time written in setUp.
        assertEquals(1, shown.size());
        assertEquals("训练时间到了，快去训练吧！", shadowOf(shown.get(0)).getContentText());
        // The service is destroyed so it does not outlive the test.
        service.destroy();
    }

    @Test
    public void aStickyRestartWithNoIntentStillRings() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        ServiceController<ServiceRemindsMessage> service = Robolectric.buildService(ServiceRemindsMessage.class).create();
        // onStartCommand gets a null intent, as Android passes when it restarts a sticky service.
        service.get().onStartCommand(null, 0, 1);
        Backend.idle(1600);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        service.destroy();
    }

    @Test
    public void inTheAppTheReminderAsksAndOpensTheCurrentPlan() throws Exception {
        // Here the process list is not replaced, and the service shows a dialog.
        Backend.load("fitness-home");
        ServiceController<ServiceRemindsMessage> service = Robolectric.buildService(ServiceRemindsMessage.class,
                new Intent(app, ServiceRemindsMessage.class)).create().startCommand(0, 1);
        Backend.idle(1600);

        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming starts the plan screen from the application context, so it is read from the
        // application shadow.
        ask.findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(500);
        Intent plan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), plan.getComponent().getClassName());
        service.destroy();
    }
}
