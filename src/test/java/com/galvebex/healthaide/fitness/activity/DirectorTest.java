/*
 * Walks a club director's screens using the "staff-director" answers and a "charge" login. Each
 * test opens one entry screen and taps through to the next one via a list row or a dialog item. It
 * then builds that next activity from the intent just started and checks either the intent extras
 * or the fields of the last backend request. No test depends on another: each loads its own
 * backend and logs in again.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class DirectorTest {

    @Test
    public void directorOpensTodaysVisitorsFromTheHubAndThenAMember() throws Exception {
        Backend.load("staff-director");
        Staff.logIn("charge");
        // The string passed here is the hub's title.
        ActivityMyDirector.redirectToActivity(RuntimeEnvironment.getApplication(), "我是主管");
        ActivityMyDirector hub = Robolectric.buildActivity(ActivityMyDirector.class, Staff.started()).setup().get();
        Staff.idle(1000);
        // The label is searched for in the whole window. The clickable item is a sibling layout,
        // reached through the label's parent.
        View visitors = Staff.withText(hub.getWindow().getDecorView(), "今日进店");
        ((View) visitors.getParent()).findViewById(R.id.ly_top_content_all_item).performClick();

        // Staff.started() supplies the intent the click just fired, so the record screen is built
        // the way the tap opened it.
        ActivityDirectorQueryStatisticsRecord record = Robolectric.buildActivity(ActivityDirectorQueryStatisticsRecord.class, Staff.started()).setup().get();
        Staff.idle(1500);
        assertEquals("今日进店", ((TextView) record.findViewById(R.id.tv_title)).getText().toString());
        ListView list = record.findViewById(R.id.foot_lv_director_query_statistics_record);
        list.performItemClick(Staff.row(list, 0), 0, 0);
        Intent detail = Staff.started();
        assertEquals(ActivityMemberDetail.class.getName(), detail.getComponent().getClassName());
        // The member id comes from the first record row. getIntExtra falls back to 0, so a missing
        // extra fails against 80.
        assertEquals(80, detail.getIntExtra("vipUserId", 0));
    }

    @Test
    public void directorOpensACoachsTimetableInWeekView() throws Exception {
        BackendServer backend = Backend.load("staff-director");
        Staff.logIn("charge");
        ActivityDirectorCoachManage.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityDirectorCoachManage coaches = Robolectric.buildActivity(ActivityDirectorCoachManage.class, Staff.started()).setup().get();
        Staff.idle(1000);
        ListView list = coaches.findViewById(R.id.foot_lv);
        list.performItemClick(Staff.row(list, 0), 0, 0);
        // The first item of the coach's action dialog opens the timetable.
        Staff.clickInDialog(R.id.ly_first_item);   // 课程表

        ActivitySchedule schedule = Robolectric.buildActivity(ActivitySchedule.class, Staff.started()).setup().get();
        Staff.idle(1500);
        // The button reading "本周" and the week-table request show that the director sees the week
        // view. That request names coach 5, from the tapped row.
        assertEquals("本周", ((TextView) schedule.findViewById(R.id.tv_schedule_today)).getText().toString());
        assertEquals("5", backend.lastRequest("club/coache/coach-time-week-table").fields.get("coachId"));
    }

    @Test
    public void directorOpensAMembershipStaffsMembers() throws Exception {
        BackendServer backend = Backend.load("staff-director");
        Staff.logIn("charge");
        // Unlike the other screens here, this one is built without an intent, so it starts with
        // its defaults.
        ActivityDirectorMemberShipManage staff = Robolectric.buildActivity(ActivityDirectorMemberShipManage.class).setup().get();
        Staff.idle(1000);
        ListView list = staff.findViewById(R.id.foot_lv);
        list.performItemClick(Staff.row(list, 0), 0, 0);
        // The dialog's first item is titled after the tapped staff member, and clicking it opens
        // that member list.
        assertEquals("王会籍的会员维护", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_first_item)).getText().toString());
        Staff.clickInDialog(R.id.ly_first_item);

        ActivityMemberMaintenance members = Robolectric.buildActivity(ActivityMemberMaintenance.class, Staff.started()).setup().get();
        Staff.idle(1500);
        // The member-list request asks for staff id 6, taken from the tapped row.
        assertEquals("6", backend.lastRequest("club/membership/maintain/get-vip-user-list").fields.get("id"));
    }

    @Test
    public void directorReadsStoreStatistics() throws Exception {
        Backend.load("staff-director");
        Staff.logIn("charge");
        ActivityDirectorStoreStatistics.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityDirectorStoreStatistics stats = Robolectric.buildActivity(ActivityDirectorStoreStatistics.class, Staff.started()).setup().get();
        Staff.idle(1000);
        LinearLayout content = stats.findViewById(R.id.ly_main_content);
        assertNotNull(Staff.withText(content, "进店人数"));
        // Both the label and its value must appear somewhere inside the content layout.
        assertNotNull(Staff.withText(content, "900"));
    }

    @Test
    public void directorListsAllMembersOfTheClub() throws Exception {
        BackendServer backend = Backend.load("staff-director");
        Staff.logIn("charge");
        ActivityMemberMaintenance.redirectToActivityShowAllMember(RuntimeEnvironment.getApplication(), "所有会员");
        ActivityMemberMaintenance all = Robolectric.buildActivity(ActivityMemberMaintenance.class, Staff.started()).setup().get();
        Staff.idle(1500);
        assertEquals("所有会员", ((TextView) all.findViewById(R.id.tv_title)).getText().toString());
        // This only checks that the all-members request was sent. The first row's name below shows
        // its answer was bound to the list.
        assertNotNull(backend.lastRequest("Club/Charge/getAllVipUser"));
        ListView list = all.findViewById(R.id.foot_lv);
        assertNotNull(Staff.withText(Staff.row(list, 0), "张三"));
    }
}
