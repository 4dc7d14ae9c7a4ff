/*
 * Checks the "my data" figure screens for a coach and for membership staff, and how the coach
 * screen handles a future date. Each test loads a backend scenario, logs in with the role, and
 * builds the screen from the intent its redirect started. It then reads the first row of the
 * figures container. The coach test also picks a date in next year through the date dialog and
 * checks that the screen falls back to today's figures.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

    @Test
    public void coachSeesTodaysFiguresAndAFutureDayFallsBackToToday() throws Exception {
        BackendServer backend = Backend.load("staff-my-data");
        Staff.logIn("coach");
        ActivityMyCoachToMyData.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityMyCoachToMyData screen = Robolectric.buildActivity(ActivityMyCoachToMyData.class, Staff.started()).setup().get();
        Staff.idle(800);
        LinearLayout rows = screen.findViewById(R.id.ly_second_part);
        // The first row shows the label and value from the scenario.
        assertEquals("私教课", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_first_data)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_second_data)).getText().toString());
        // The coach figures request carries type "1".
        assertEquals("1", backend.lastRequest("club/charge/getSomeCoache").fields.get("type"));

        screen.findViewById(R.id.ly_my_coach_search_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so 0 is January; January 1 of next year is always in
        // the future.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Staff.idle(800);

        // The future date is refused with a toast, and today's figures are requested instead.
        assertEquals("已切换到今日", Staff.toast());
        // The time field holds the start of today in seconds, which is the milliseconds value
        // divided by 1000 with integer division.
        assertEquals(String.valueOf(DateUtils.getTodayStartTimeMillis() / 1000),
                backend.lastRequest("club/charge/getSomeCoache").fields.get("time"));
    }

    @Test
    public void membershipStaffSeesTheirFigures() throws Exception {
        Backend.load("staff-my-data");
        Staff.logIn("membership");
        ActivityMyMemberShipToMyData.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityMyMemberShipToMyData screen = Robolectric.buildActivity(ActivityMyMemberShipToMyData.class, Staff.started()).setup().get();
        Staff.idle(800);
        LinearLayout rows = screen.findViewById(R.id.ly_second_part);
        assertEquals("新增会员", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_first_data)).getText().toString());
        // In the membership layout the value sits in the last column of the row rather than the
        // second.
        assertEquals("30", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_last_data)).getText().toString());
    }
}
