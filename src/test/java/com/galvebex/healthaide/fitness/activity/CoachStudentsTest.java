/*
 * Follows a coach's work on his students. The first test goes from the student list into one
 * student's detail to save a follow-up note. The second goes from the detail into booking a
 * session for that student. That test answers the detail request itself with a one-day span
 * starting today, so the preselected slot can be checked against the real clock.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.Calendar;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CoachStudentsTest {

    @Test
    public void coachOpensAStudentFromTheListAndRecordsAFollowUp() throws Exception {
        BackendServer backend = Backend.load("staff-students");
        Staff.logIn("coach");
        // the hub's MemberList entry
        ActivityCoachToStudentList.redirectToActivity(RuntimeEnvironment.getApplication(), true);
        ActivityCoachToStudentList list = Robolectric.buildActivity(ActivityCoachToStudentList.class, Staff.started()).setup().get();
        Staff.idle(1500);
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_to_do_count)).getText().toString());
        ListView students = list.findViewById(R.id.foot_lv);   // first tab: by maintenance time
        // performItemClick takes the row view, its position and an id; row 0 is the first student
        // of the first tab.
        students.performItemClick(Staff.row(students, 0), 0, 0);

        Intent detail = Staff.started();
        ActivityCoachToStudentDetail screen = Robolectric.buildActivity(ActivityCoachToStudentDetail.class, detail).setup().get();
        Staff.idle(800);
        // The detail requests the student's info and records with vipUserId 80, taken from the
        // tapped row.
        assertEquals("80", backend.lastRequest("club/coache/get-vip-user-info-and-record").fields.get("vipUserId"));
        assertEquals("张三", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        screen.findViewById(R.id.btn_save_record).performClick();
        // An empty note draws a toast instead of being saved.
        assertEquals("请填写跟进记录", Staff.toast());
        ((EditText) screen.findViewById(R.id.et_follow_record)).setText("约了下周体测");
        Staff.idle(1600);   // the save button ignores a second tap within 1.5 s
        screen.findViewById(R.id.btn_save_record).performClick();
        Staff.idle(800);

        Map<String, String> record = backend.lastRequest("club/coache/add-vip-user-record").fields;
        assertEquals("80", record.get("vipUserId"));
        assertEquals("约了下周体测", record.get("content"));
        assertEquals("0", record.get("isTodo"));
    }

    @Test
    public void coachBooksHisStudentFromTheDetailAtTheCurrentHour() throws Exception {
        BackendServer backend = Backend.load("staff-students");
        long today = DateUtils.getTodayStartTimeMillis() / 1000;
        // The canned detail carries the student, no records and a periods span from today's start
        // to 86400 seconds later.
        Staff.answer(backend, "{\"club/coache/get-vip-user-info-and-record\": {\"cn\": 0, \"data\": {"
                + "\"user\": {\"vipUserId\": 80, \"userId\": 8, \"realname\": \"张三\", \"phone\": \"13900000000\"}, \"record\": [],"
                + "\"periods\": {\"from\": " + today + ", \"to\": " + (today + 86400) + "}}},"
                + "\"club/coache/add-schedule\": {\"cn\": 0, \"message\": \"代约成功\"}}");
        Staff.logIn("coach");
        // 80 is the vipUserId the detail is opened for; it comes back in the add-schedule request.
        ActivityCoachToStudentDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 80, 0);
        ActivityCoachToStudentDetail detail = Robolectric.buildActivity(ActivityCoachToStudentDetail.class, Staff.started()).setup().get();
        Staff.idle(800);

        detail.findViewById(R.id.ly_add_student_order).performClick();
        ActivityCoachAddMemberToOrder order = Robolectric.buildActivity(ActivityCoachAddMemberToOrder.class, Staff.started()).setup().get();
        Staff.idle(300);
        // The booking screen opens with the student already chosen, so confirming needs no pick.
        assertEquals("已选择学员", ((TextView) order.findViewById(R.id.tv_has_choose_person_name)).getText().toString());
        order.findViewById(R.id.btn_sure_add).performClick();
        Staff.idle(800);

        // the later half hour of the current hour is preselected
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Map<String, String> sent = backend.lastRequest("club/coache/add-schedule").fields;
        assertEquals("80", sent.get("vipUserId"));
        // e.g. at 15:20 the hour is 15, so the start is today + 54000 + 1800, which is 15:30.
        assertEquals(String.valueOf(today + hour * 3600 + 1800), sent.get("dayFromTime"));
        assertEquals("代约成功", Staff.toast());
    }
}
