/*
 * Tests the club timetable: its ViewPager day pages, the per-course reminders kept in the
 * "courseRemind" shared preferences, and the settings screen that writes to the same file. Rows
 * are found by taking the ViewPager page with a given tag and reading that page's ListView
 * children. Reminder state is checked both in the preferences and in the bell's selected state,
 * and the latter is read only after a short idle.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityScheduleTableTest {

    /** The club menu's timetable: today's courses, a reminder set and taken back with the bell, a course page opened. */
    @Test
    public void timetableSetsReminders() throws Exception {
        Backend.load("club-schedule");
        ClubSession.login(7, 3, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityScheduleTable.redirectToActivity(app, "课程表");
        ActivityScheduleTable activity = Robolectric.buildActivity(ActivityScheduleTable.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // 2500 ms of Backend.idle lets the timetable load fill the pages before rows are read.
        Backend.idle(2500);

        assertEquals("课程表", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // findViewWithTag(0) picks the page tagged 0, independent of which item the pager
        // currently shows.
        ListView list = (ListView) ((ViewPager) activity.findViewById(R.id.vp_schedule_table)).findViewWithTag(0);
        assertEquals("动感单车", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_name)).getText().toString());
        SharedPreferences remind = app.getSharedPreferences("courseRemind", Context.MODE_PRIVATE);
        list.getChildAt(0).findViewById(R.id.iv_course_remind).performClick();
        assertEquals("您设置了李教练的<动感单车>课程的提醒。", ShadowToast.getTextOfLatestToast());
        // The key has the form "41&&1", with the course id 41 first. Setting a reminder stores
        // "open" under it, and the second click below removes the key entirely rather than
        // changing its value.
        assertEquals("open", remind.getString("41&&1", ""));
        // The preference is written at click time, but the bell's selected state is only read
        // after 200 ms of idling.
        Backend.idle(200);
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_course_remind).isSelected());
        list.getChildAt(0).findViewById(R.id.iv_course_remind).performClick();
        assertFalse(remind.contains("41&&1"));

        // The course row's click opens ActivityWeb with the page address for course 41.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/course/41", web.getStringExtra(ActivityWeb.INTENT_URL));
    }

    /** The reminder notification names a weekday (0 = Monday): the table opens on that day's page. */
    @Test
    public void reminderOpensOnItsWeekday() throws Exception {
        Backend.load("club-schedule");
        ClubSession.login(7, 3, 0);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so (d + 6) % 7 with 0 =
        // Monday names the day after today. On a Wednesday, 4 + 6 = 10 and 10 % 7 = 3, which is
        // Thursday; on a Saturday, 7 + 6 = 13 and 13 % 7 = 6, which is Sunday.
        int tomorrow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 6) % 7; // 0 = Monday
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityScheduleTable.class);
        // The weekday is passed as a String extra under "index".
        intent.putExtra("index", tomorrow + "");
        ActivityScheduleTable activity = Robolectric.buildActivity(ActivityScheduleTable.class, intent).setup().get();
        // The pager opens on item 1 for tomorrow on any day of the week, so its pages count from
        // today rather than from Monday.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_schedule_table)).getCurrentItem());
    }

    /** The remind settings: switch and hours ahead land where the reminder service reads them. */
    @Test
    public void remindSettingsAreKept() throws Exception {
        // No backend scenario is loaded; the settings screen is checked only through what it
        // writes locally.
        ClubSession.login(7, 3, 0);
        ActivityScheduleTableRemindSetting activity = Robolectric.buildActivity(ActivityScheduleTableRemindSetting.class).setup().get();
        android.widget.LinearLayout hours = (android.widget.LinearLayout) activity.findViewById(R.id.ly_advance_hour_content);
        // Child 2 of the hours row is the third option, which stores 3 hours ahead.
        hours.getChildAt(2).findViewById(R.id.ly_all_item).performClick();
        activity.findViewById(R.id.iv_schedule_remind).performClick();
        SharedPreferences remind = activity.getSharedPreferences("courseRemind", Context.MODE_PRIVATE);
        // The defaults passed to the getters differ from the expected values (1 against 3, true
        // against false), so these asserts fail if nothing was written.
        assertEquals(3, remind.getInt("schedule_table_remind_advance_hour", 1));
        assertFalse(remind.getBoolean("schedule_table_remind_switch", true));
    }
}
