package com.galvebex.healthaide.fitness.activity;

import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ScheduleTest {

    /** Today 08:00-22:00, a rest 09:00-10:00 and a booking waiting for the coach 14:00-15:00. */
    private static String day() {
        long t = DateUtils.getTodayStartTimeMillis() / 1000;
        return "{\"club/coache/coach-time-new-table\": {\"cn\": 0, \"message\": \"\", \"data\": {"
                + "\"periods\": {\"from\": " + (t + 8 * 3600) + ", \"to\": " + (t + 22 * 3600) + "},"
                + "\"subList\": [{\"time\": " + t + ", \"count\": 2}],"
                + "\"coll\": [{\"type\": 1, \"content\": \"休息\", \"fromTime\": " + (t + 9 * 3600) + ", \"toTime\": " + (t + 10 * 3600) + "},"
                + "{\"id\": 61, \"schedule\": 1, \"fromTime\": " + (t + 14 * 3600) + ", \"toTime\": " + (t + 15 * 3600) + ","
                + "\"user\": {\"vipUserId\": 8, \"realname\": \"张三\"}}]}},"
                + "\"club/coache/cancel-rest\": {\"cn\": 0, \"message\": \"已取消休息\"}}";
    }

    @Test
    public void coachSeesTodayAndCancelsARest() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        Staff.answer(backend, day());
        Staff.logIn("coach");
        ActivitySchedule.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivitySchedule schedule = Robolectric.buildActivity(ActivitySchedule.class, Staff.started()).setup().get();
        Backend.idle(1500);

        assertEquals("2新预约", ((TextView) schedule.findViewById(R.id.tv_schedule_title_confirming_list)).getText().toString());
        View day = schedule.findViewById(R.id.vp_main_schedule_days);
        View grid = null;
        View rest = null;
        for (View v : day.getTouchables()) {
            // the shown page's grid holds the rest block
        }
        android.view.ViewGroup pager = (android.view.ViewGroup) day;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View found = Staff.withText(page, "休息");
            if (found != null && Staff.withText(page, "张三") != null) {
                grid = page.findViewById(R.id.sv_schedule_day);
                rest = found;
            }
        }
        assertNotNull(rest);
        Staff.tapAt(grid, rest);
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Backend.idle(800);

        assertEquals(String.valueOf(DateUtils.getTodayStartTimeMillis() / 1000 + 9 * 3600),
                backend.lastRequest("club/coache/cancel-rest").fields.get("dayFromTime"));
        assertEquals("已取消休息", Staff.toast());
    }
}
