/*
 * Drives the coach hub through the timetable download entry in its title menu, checking that a
 * marker shows before the download and is hidden after it. The test loads a backend scenario, logs
 * in as a coach and builds the hub from the intent that its redirect method started. It then opens
 * the menu popup and taps the download row. Finally it checks the web screen intent with its URL
 * and title, the saved download date, the hidden marker and the closed popup.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubDownloadTest {

    @Test
    public void coachOpensTheTimetableDownloadFromTheTitleMenu() throws Exception {
        Backend.load("staff-hubs");
        Staff.logIn("coach");
        // The redirect only starts an intent, and Staff.started() hands that intent to the
        // activity builder, so this call has to come first.
        ActivityMyCoach.redirectToActivity(RuntimeEnvironment.getApplication(), "我是教练");
        ActivityMyCoach hub = Robolectric.buildActivity(ActivityMyCoach.class, Staff.started()).setup().get();
        Backend.idle(800);
        // not downloaded today: the title bar marks the menu
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tv_download_course_top_tag).getVisibility());

        hub.findViewById(R.id.ly_title_more).performClick();
        // The popup repeats the marker on the download row while today's download has not
        // happened.
        assertEquals(View.VISIBLE, Staff.popup().findViewById(R.id.tv_download_course_tag).getVisibility());
        Staff.popup().findViewById(R.id.ly_download_course).performClick();

        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.coach.example/app/vue/classTable", web.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals("课程表下载", web.getStringExtra("intent_title"));
        // A date stored today gives zero days; the default of 0L, had nothing been stored, would
        // give a large count instead.
        assertEquals(0, DateUtils.daysFromToday(SPUtils.getInstance().getLong("last_download_course_date", 0L)));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.tv_download_course_top_tag).getVisibility());
        // The tap closes the popup as well as starting the web screen.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
