package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        students.performItemClick(Staff.row(students, 0), 0, 0);

        Intent detail = Staff.started();
        ActivityCoachToStudentDetail screen = Robolectric.buildActivity(ActivityCoachToStudentDetail.class, detail).setup().get();
        Staff.idle(800);
        assertEquals("80", backend.lastRequest("club/coache/get-vip-user-info-and-record").fields.get("vipUserId"));
        assertEquals("张三", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        screen.findViewById(R.id.btn_save_record).performClick();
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
}
