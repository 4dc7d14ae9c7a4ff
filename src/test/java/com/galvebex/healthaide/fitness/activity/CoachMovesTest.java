/*
 * Drives booking moves and cancellations with finger gestures built from raw touch events, on the
 * coach's timetable and on a member's booking of a coach. The week-view tests answer with the
 * one-booking week from week(), open the timetable in week mode through openWeek, then either drag
 * the booking with drag or tap it through openBooking. Each test checks the request fields sent
 * and the toast. All times derive from the field week, so the expected timestamps follow the real
 * current week.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.fitness.fragment.FragmentScheduleWeeks;
import com.galvebex.healthaide.fitness.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CoachMovesTest {
    /**
     * Start of the current week in seconds, since DateUtils gives milliseconds; Saturday sits 5
     * days after it and Sunday 6, so the week starts on Monday.
     */
    private final long week = DateUtils.getCurrentWeekStartTime() / 1000;

    /** A finger turns the wheel by rows (positive: to later rows) and lets go. */
    private static void turn(WheelView wheel, int rows) throws InterruptedException {
        // The height of the first row in the wheel's content sets the distance moved per row.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Half a row in the turning direction is moved first, then the counted rows on top; e.g.
        // with 40 px rows and rows = -4 the finger goes to y + 20, then y + 180, dragging down to
        // reach earlier rows.
        float slop = (row / 2f) * Math.signum(rows);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - slop, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - slop - rows * row, 0));
        // The release comes 980 ms after the last move, so it should carry no speed and the wheel
        // stops on the dragged row instead of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - slop - rows * row, 0));
        Staff.idle(500);
    }

    @Test
    public void memberMovesAWaitingBookingToAnEarlierTime() throws Exception {
        Backend.load("staff-coach-order");
        Staff.logIn("");
        SPUtils.getInstance().putString("user_phone", "13800000000");
        ItemCoach coach = new ItemCoach();
        coach.id = 5;
        coach.userId = 50;
        ActivityCoachOrder.redirectToActivity(RuntimeEnvironment.getApplication(), coach, ActivityCoachOrder.TYPE_MAIN_FITNESS);
        ActivityCoachOrder activity = Robolectric.buildActivity(ActivityCoachOrder.class, Staff.started()).setup().get();
        Backend.idle(800);
        RecyclerView slots = activity.findViewById(R.id.recycle_view_content);

        // the member's waiting booking at 12:00 (row 6): change it to 10:00
        Staff.row(slots, 6).findViewById(R.id.all_item).performClick();
        Staff.popup().findViewById(R.id.lay_order_popup_item_change).performClick();
        Staff.idle(300);
        // Four rows earlier, at half an hour per row, takes the 12:00 booking to 10:00.
        turn((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_start_time), -4);
        // The scenario is swapped before confirming, so the reload after the move reads a day with
        // the booking at its new time.
        BackendServer backend = Backend.load("staff-moves");
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Backend.idle(1000);

        Map<String, String> sent = backend.lastRequest("club/coache/update-book").fields;
        assertEquals("41", sent.get("scheduleId"));
        assertEquals("1704103200", sent.get("dayFromTime"));
        assertEquals("改约成功", Staff.toast());
        // the day is loaded again and shows the booking at 10:00
        assertEquals("小王", ((TextView) Staff.row(slots, 2).findViewById(R.id.tv_name)).getText().toString());
    }

    /** This week 08:00-22:00 each day, a booking of 张三 waiting for the coach on Saturday 14:00-15:00. */
    private String week() {
        // The booking runs 14:00 to 15:00 on Saturday; periods spans 08:00 to 22:00, given with
        // Sunday's date.
        long saturday = week + 5 * 86400;
        // coll holds one list per day from Monday, and only the sixth, Saturday, has the booking;
        // the update and cancel answers carry the toast texts the tests assert.
        return "{\"club/coache/coach-time-week-table\": {\"cn\": 0, \"message\": \"\", \"data\": {"
                + "\"periods\": {\"from\": " + (week + 6 * 86400 + 8 * 3600) + ", \"to\": " + (week + 6 * 86400 + 22 * 3600) + "},"
                + "\"coll\": [[], [], [], [], [], [{\"id\": 61, \"schedule\": 1, \"fromTime\": " + (saturday + 14 * 3600) + ", \"toTime\": " + (saturday + 15 * 3600) + ","
                + "\"user\": {\"id\": 80, \"vipUserId\": 8, \"realname\": \"张三\"}}], []]}},"
                + "\"club/coache/coach-update-schedule\": {\"cn\": 0, \"message\": \"已改时间\", \"data\": {\"id\": 61, \"schedule\": 1}},"
                + "\"club/coache/cancel-schedule\": {\"cn\": 0, \"message\": \"已取消预约\"}}";
    }

    /** The coach's timetable switched to the week view; gives this week's page. */
    private View openWeek(BackendServer backend) throws Exception {
        Staff.answer(backend, week());
        Staff.logIn("coach");
        ActivitySchedule.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivitySchedule schedule = Robolectric.buildActivity(ActivitySchedule.class, Staff.started()).setup().get();
        Staff.idle(500);
        schedule.findViewById(R.id.tv_schedule_switch_week).performClick();
        Staff.idle(2000);
        // The pager keeps several pages as children, not only the visible one, so each is searched
        // for the member's name and the first page that has it is returned.
        for (Fragment fragment : schedule.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentScheduleWeeks) {
                ViewGroup pager = fragment.getView().findViewById(R.id.vp_main_schedule_days);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (Staff.withText(pager.getChildAt(i), "张三") != null) {
                        return pager.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no week page shows the booking");
    }

    /** Long-presses the booking in the week grid and drags it by columns and half hours, then lets go. */
    private void drag(View page, int columns, float halfHours) throws InterruptedException {
        View grid = page.findViewById(R.id.sv_main_schedule_week_days);
        Rect booking = new Rect();
        Staff.withText(page, "张三").getGlobalVisibleRect(booking);
        // x moves one booking width per column, so columns = 1 lands in the next day.
        int x = booking.centerX() + columns * booking.width();
        // e.g. 4.75 half hours at density 2 gives 4.75 × 22 × 2 = 209 px below the booking's top;
        // counted from 14:00 that is 142.5 minutes later, 16:22:30.
        int y = (int) (booking.top + halfHours * 22 * page.getResources().getDisplayMetrics().density);   // 22dp a half hour
        // The press lands on the booking's centre, while the move and the release go straight to
        // the target.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, booking.centerX(), booking.centerY(), 0));
        Staff.idle(800);   // long press
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void coachDragsABookingToSundayInTheWeekView() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        View page = openWeek(backend);

        drag(page, 1, 4.75f);   // lower half of the 16:00 slot on Sunday, the last column
        Staff.idle(1000);

        Map<String, String> sent = backend.lastRequest("club/coache/coach-update-schedule").fields;
        assertEquals("61", sent.get("scheduleId"));
        // Sunday 16:00 in seconds: 6 days and 16 hours after the week start.
        assertEquals(String.valueOf(week + 6 * 86400 + 16 * 3600), sent.get("dayFromTime"));
        assertEquals("已改时间", Staff.toast());
    }

    @Test
    public void coachDragsABookingOutOfTheWeekToCancelIt() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        View page = openWeek(backend);

        // 400 half hours, 200 hours, lies far below the grid, and dropping there asks to cancel
        // instead of moving.
        drag(page, 0, 400);
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(1000);

        assertEquals("61", backend.lastRequest("club/coache/cancel-schedule").fields.get("scheduleId"));
        assertEquals("已取消预约", Staff.toast());
    }

    /** Taps the booking in the week grid and opens the one-booking screen the timetable starts for it. */
    private ActivityScheduleEdit openBooking(BackendServer backend) throws Exception {
        View page = openWeek(backend);
        // The tap is aimed at the grid with the booking view as its target, so it goes through the
        // grid's own touch handling.
        Staff.tapAt(page.findViewById(R.id.sv_main_schedule_week_days), Staff.withText(page, "张三"));
        Intent edit = Staff.started();
        assertEquals(ActivityScheduleEdit.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityScheduleEdit.class, edit).setup().get();
    }

    @Test
    public void coachMovesTheBookingToTheNextDayOnItsScreen() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivityScheduleEdit edit = openBooking(backend);

        edit.findViewById(R.id.lay_schedule_edit_time).performClick();
        Staff.idle(300);
        turn((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_schedule_edit_time_picker_date), 1);
        // One day later, then four rows later on the time wheel; the assertion expects Sunday
        // 16:00, two hours after the booking's 14:00 start.
        turn((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_schedule_edit_time_picker_time), 4);
        Staff.clickInDialog(R.id.tv_schedule_edit_time_picker_confirm);
        Staff.idle(1000);

        Map<String, String> sent = backend.lastRequest("club/coache/coach-update-schedule").fields;
        assertEquals("61", sent.get("scheduleId"));
        assertEquals(String.valueOf(week + 6 * 86400 + 16 * 3600), sent.get("dayFromTime"));
        assertEquals("已改时间", Staff.toast());
        // The move here and the cancel below both finish the one-booking screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void coachCancelsTheBookingOnItsScreenAfterConfirming() throws Exception {
        BackendServer backend = Backend.load("core-volley");
        ActivityScheduleEdit edit = openBooking(backend);

        edit.findViewById(R.id.tv_schedule_edit_cancel).performClick();
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(1000);

        assertEquals("61", backend.lastRequest("club/coache/cancel-schedule").fields.get("scheduleId"));
        assertEquals("已取消预约", Staff.toast());
        assertTrue(edit.isFinishing());
    }
}
