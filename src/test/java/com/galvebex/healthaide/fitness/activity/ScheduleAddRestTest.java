/*
 * Robolectric tests for the coach adding work to a timetable slot, run against the
 * "staff-schedule-add" fixture. There are three cases: booking a picked member from the add-rest
 * screen, booking one from the add-order screen, and adding rest time. pickFirstMember starts the
 * member picker for a result, picks the first row and delivers the picker's result back by hand.
 * Every slot starts at twoPm, and the tests expect it to reach the backend in seconds as
 * dayFromTime.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.fitness.model.ItemBaseOrder;
import com.galvebex.healthaide.fitness.model.ItemTimeSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ScheduleAddRestTest {
    /**
     * This is 14 hours after today's start, in milliseconds. That is 14 × 3600 × 1000 = 50,400,000
     * ms, and the long suffix keeps the arithmetic in long. Requests carry it divided by 1000, in
     * seconds.
     */
    private final long twoPm = DateUtils.getTodayStartTimeMillis() + 14 * 3600 * 1000L;

    /** As FragmentScheduleDay opens it for a tap on an empty slot of a 08:00-22:00 day. */
    private ActivityScheduleAddRest open() throws Exception {
        Staff.logIn("coach");
        // The start time goes in as milliseconds, together with the two further values the screen
        // takes.
        ActivityScheduleAddRest.redirectToActivity(RuntimeEnvironment.getApplication(), twoPm, 16, 44);
        ActivityScheduleAddRest add = Robolectric.buildActivity(ActivityScheduleAddRest.class, Staff.started()).setup().get();
        Staff.idle(300);
        return add;
    }

    /** The coach taps the screen's choose-member row and picks the first member the picker lists. */
    private static void pickFirstMember(Activity screen, int rowId) throws Exception {
        screen.findViewById(rowId).performClick();
        // The screen starts the picker for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityScheduleAddChooseMember picker = Robolectric.buildActivity(ActivityScheduleAddChooseMember.class, pick).setup().get();
        Staff.idle(800);
        ListView students = picker.findViewById(R.id.lv_members_search);
        // This clicks the first row view at position 0 with id 0, the same as a tap on the list.
        students.performItemClick(Staff.row(students, 0), 0, 0);
        // Activities built separately by Robolectric do not pass results to each other. The
        // picker's result intent is therefore delivered to the screen by hand, which fills in the
        // chosen member.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void coachBooksAPickedStudentIntoTheSlot() throws Exception {
        BackendServer backend = Backend.load("staff-schedule-add");
        ActivityScheduleAddRest add = open();

        // Saving before a member is picked must give the choose-student toast and send nothing.
        add.findViewById(R.id.tv_title_save).performClick();
        assertEquals("请选择学员", Staff.toast());
        pickFirstMember(add, R.id.lay_schedule_add_student);
        assertEquals("张三", ((TextView) add.findViewById(R.id.tv_schedule_add_student)).getText().toString());
        add.findViewById(R.id.tv_title_save).performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/coache/add-schedule").fields;
        // "80" is the id of the picker's first member, and the slot time must arrive in seconds.
        assertEquals("80", sent.get("vipUserId"));
        assertEquals(String.valueOf(twoPm / 1000), sent.get("dayFromTime"));
        assertEquals("代约成功", Staff.toast());
        // After the booking request the screen closes.
        assertTrue(add.isFinishing());
    }

    @Test
    public void coachPicksTheMemberToBookOnTheAddOrderScreen() throws Exception {
        BackendServer backend = Backend.load("staff-schedule-add");
        Staff.logIn("coach");
        // A one-slot schedule is built by hand, with the slot start in seconds and a matching
        // "14:00" time label.
        ItemBaseOrder slot = new ItemBaseOrder();
        slot.taskStartTime = twoPm / 1000;
        ItemTimeSchedule schedule = new ItemTimeSchedule();
        schedule.orderInfoItems = Collections.singletonList(slot);
        schedule.timeStringList = Collections.singletonList("14:00");
        ActivityCoachAddOrder.redirectToActivity(RuntimeEnvironment.getApplication(), schedule);
        ActivityCoachAddOrder order = Robolectric.buildActivity(ActivityCoachAddOrder.class, Staff.started()).setup().get();

        // On this screen the picker is opened from a different row.
        pickFirstMember(order, R.id.ry_choose_members);
        assertEquals("张三", ((TextView) order.findViewById(R.id.tv_ordered_person_name)).getText().toString());
        order.findViewById(R.id.ly_sure).performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/coache/add-schedule").fields;
        assertEquals("80", sent.get("vipUserId"));
        // Besides the id, this screen also sends the member's name.
        assertEquals("张三", sent.get("realname"));
        assertEquals(String.valueOf(twoPm / 1000), sent.get("dayFromTime"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void coachRestsHalfAnHourAndOtherWorkNeedsText() throws Exception {
        BackendServer backend = Backend.load("staff-schedule-add");
        ActivityScheduleAddRest add = open();
        Spinner type = add.findViewById(R.id.sp_work_type);

        // The existing note gives what index 4 selects. Saving without text for it must show the
        // fill-in toast.
        type.setSelection(4);   // 其他, nothing typed
        Staff.idle(300);
        add.findViewById(R.id.tv_title_save).performClick();
        // That toast blocks the save, and only the later rest save sends a request.
        assertEquals("请填写完整", Staff.toast());
        type.setSelection(1);   // 休息
        Staff.idle(300);
        add.findViewById(R.id.tv_title_save).performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/coache/add-rest").fields;
        assertEquals("休息", sent.get("content"));
        assertEquals(String.valueOf(twoPm / 1000), sent.get("dayFromTime"));
        // The rest lasts 1800 seconds, which is half an hour.
        assertEquals("1800", sent.get("durationTime"));
        assertEquals("已添加休息", Staff.toast());
    }
}
