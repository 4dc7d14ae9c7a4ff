/*
 * Robolectric tests for the coach's day timetable, each fed one day built by day(). The day has
 * opening hours, a rest and one booking waiting for confirmation, plus canned replies for
 * cancelling a rest and confirming a booking. open() installs that day, opens the timetable and
 * waits. Tests then find today's pager page by the booked member's name and tap, long-press, drag
 * or tap on free space in its grid. Some go on to the booking's edit screen built from the intent
 * the timetable starts, to confirm the booking or add a remark. Requests are checked by the
 * schedule id 61 and by times counted from the start of today in seconds.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ScheduleTest {

    /** Today 08:00-22:00, a rest 09:00-10:00 and a booking waiting for the coach 14:00-15:00. */
    private static String day() {
        // t is the start of today in seconds, and every time in the reply is an offset from it.
        // For example, 8 × 3600 = 28,800 gives 08:00.
        long t = DateUtils.getTodayStartTimeMillis() / 1000;
        return "{\"club/coache/coach-time-new-table\": {\"cn\": 0, \"message\": \"\", \"data\": {"
                + "\"periods\": {\"from\": " + (t + 8 * 3600) + ", \"to\": " + (t + 22 * 3600) + "},"
                + "\"subList\": [{\"time\": " + t + ", \"count\": 2}],"
                + "\"coll\": [{\"type\": 1, \"content\": \"休息\", \"fromTime\": " + (t + 9 * 3600) + ", \"toTime\": " + (t + 10 * 3600) + "},"
                + "{\"id\": 61, \"schedule\": 1, \"fromTime\": " + (t + 14 * 3600) + ", \"toTime\": " + (t + 15 * 3600) + ","
                + "\"user\": {\"vipUserId\": 8, \"realname\": \"张三\"}}]}},"
                + "\"club/coache/cancel-rest\": {\"cn\": 0, \"message\": \"已取消休息\"},"
                + "\"club/coache/confirm-schedule\": {\"cn\": 0, \"message\": \"已确认预约\"}}";
    }

    /**
     * The day's answer is installed before login and before building the screen, so the first
     * timetable load returns it.
     */
    private ActivitySchedule open(BackendServer backend) throws Exception {
        Staff.answer(backend, day());
        Staff.logIn("coach");
        ActivitySchedule.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivitySchedule schedule = Robolectric.buildActivity(ActivitySchedule.class, Staff.started()).setup().get();
        Staff.idle(1500);
        return schedule;
    }

    /** The page of the day pager that shows the text. */
    private static View page(ActivitySchedule schedule, String text) {
        ViewGroup pager = schedule.findViewById(R.id.vp_main_schedule_days);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Staff.withText(pager.getChildAt(i), text) != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void coachSeesTodayAndCancelsARest() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivitySchedule schedule = open(backend);
        // The subList count of 2 shows as "2新预约" in the title.
        assertEquals("2新预约", ((TextView) schedule.findViewById(R.id.tv_schedule_title_confirming_list)).getText().toString());
        View today = page(schedule, "张三");

        // The tap lands on the grid at the rest block's position, which opens the cancel dialog.
        Staff.tapAt(today.findViewById(R.id.sv_schedule_day), Staff.withText(today, "休息"));
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        // Cancelling sends the rest's start, t + 9 × 3600 seconds, as dayFromTime.
        assertEquals(String.valueOf(DateUtils.getTodayStartTimeMillis() / 1000 + 9 * 3600),
                backend.lastRequest("club/coache/cancel-rest").fields.get("dayFromTime"));
        assertEquals("已取消休息", Staff.toast());
    }

    @Test
    public void coachDragsABookingOffTheGridToCancelIt() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivitySchedule schedule = open(backend);
        View today = page(schedule, "张三");
        View grid = today.findViewById(R.id.sv_schedule_day);
        Rect booking = new Rect();
        Staff.withText(today, "张三").getGlobalVisibleRect(booking);

        // The touch goes down on the booking's centre, in the global coordinates that the grid is
        // assumed to share.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, booking.centerX(), booking.centerY(), 0));
        Staff.idle(800);   // long press
        // y = 5000 lies far below the 1600dp screen, so the drag ends outside the grid and the
        // booking is offered for cancelling.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, booking.centerX(), 5000, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, booking.centerX(), 5000, 0));
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        // The cancel request names booking 61 from day().
        assertEquals("61", backend.lastRequest("club/coache/cancel-schedule").fields.get("scheduleId"));
    }

    @Test
    public void coachTapsAFreeSlotOfTomorrowBeforeItIsLoaded() throws Exception {
        ActivitySchedule schedule = open(Backend.load("core-volley"));
        ViewPager pager = schedule.findViewById(R.id.vp_main_schedule_days);
        // false skips the animation so the page is placed at once. The test takes index 2 to be
        // tomorrow.
        pager.setCurrentItem(2, false);
        View tomorrow = null;
        // Every pager child that is at least partly on screen overwrites the variable, so the last
        // such child wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                tomorrow = pager.getChildAt(i);
            }
        }
        View grid = tomorrow.findViewById(R.id.sv_schedule_day);
        Rect area = new Rect();
        grid.getGlobalVisibleRect(area);
        Rect label = new Rect();
        // The tap point is the grid's horizontal centre at the bottom edge of the "15:00" label.
        Staff.withText(tomorrow, "15:00").getGlobalVisibleRect(label);
        // A down and an up at one point make a tap on free space.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, area.centerX(), label.bottom, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, area.centerX(), label.bottom, 0));
        Staff.idle(800);

        Intent add = Staff.started();
        // The tap opens the add-rest screen even though tomorrow's data has not been loaded.
        assertEquals(ActivityScheduleAddRest.class.getName(), add.getComponent().getClassName());
    }

    /** Taps the booking in today's grid and opens the screen the timetable starts for it. */
    private ActivityScheduleEdit openBooking(BackendServer backend) throws Exception {
        ActivitySchedule schedule = open(backend);
        View today = page(schedule, "张三");
        // Tapping the booking opens the edit screen. The intent's class is checked before the
        // screen is built.
        Staff.tapAt(today.findViewById(R.id.sv_schedule_day), Staff.withText(today, "张三"));
        Intent edit = Staff.started();
        assertEquals(ActivityScheduleEdit.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityScheduleEdit.class, edit).setup().get();
    }

    @Test
    public void coachConfirmsABookingWaitingForHim() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivityScheduleEdit edit = openBooking(backend);
        // Booking 61 comes in as waiting for confirmation.
        assertEquals("待确认", ((TextView) edit.findViewById(R.id.tv_schedule_edit_status)).getText().toString());

        edit.findViewById(R.id.tv_schedule_edit_confirm).performClick();
        Staff.idle(800);

        assertEquals("61", backend.lastRequest("club/coache/confirm-schedule").fields.get("scheduleId"));
        assertEquals("已确认预约", Staff.toast());
        // Confirming sends the id, shows the canned message and closes the edit screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void coachWritesARemarkOnTheBooking() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivityScheduleEdit edit = openBooking(backend);

        edit.findViewById(R.id.lay_schedule_edit_remark).performClick();
        Intent remark = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityScheduleEditRemark screen = Robolectric.buildActivity(ActivityScheduleEditRemark.class, remark).setup().get();
        ((EditText) screen.findViewById(R.id.et_schedule_edit_remark)).setText("带护腕");
        screen.findViewById(R.id.tv_title_confirm).performClick();
        Staff.idle(800);
        // The remark screen's result is delivered to the edit screen by hand, as with any two
        // separately built activities.
        shadowOf(edit).receiveResult(remark, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // The remark request must carry booking 61 and the typed text. The edit screen must show
        // the same text once it has the result.
        assertEquals("61", backend.lastRequest("club/coache/scheduleAddRemark").fields.get("scheduleId"));
        assertEquals("带护腕", backend.lastRequest("club/coache/scheduleAddRemark").fields.get("remark"));
        assertEquals("带护腕", ((TextView) edit.findViewById(R.id.tv_schedule_edit_remark)).getText().toString());
    }
}
