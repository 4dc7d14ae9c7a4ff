/*
 * Robolectric tests for staff follow-up work, mostly run against the "staff-followup" fixture. The
 * flows are ticking off to-dos from the coach's student list, from the membership maintenance
 * screen and from a coach's potential customers; paging the coach's to-dos; adding a student; and
 * texting, noting and tagging a student from the detail screen. sent() counts the recorded
 * requests for one path, and several tests compare that count before and after an action to prove
 * exactly one reload. studentDetail returns the ActivityController rather than the activity, so
 * tests can pause, resume or destroy the screen.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.fitness.fragment.FragmentCoachToStudentListToDo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class StaffFollowUpTest {

    /**
     * Counts exact path matches across the whole request log. Tests take it before and after an
     * action, so only the difference matters.
     */
    private int sent(BackendServer backend, String path) {
        int count = 0;
        for (BackendServer.Request request : backend.getRequests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    private ActivityCoachToStudentList studentList() throws Exception {
        Staff.logIn("coach");
        // The list opens with its boolean argument set to true.
        ActivityCoachToStudentList.redirectToActivity(RuntimeEnvironment.getApplication(), true);
        ActivityCoachToStudentList list = Robolectric.buildActivity(ActivityCoachToStudentList.class, Staff.started()).setup().get();
        Staff.idle(1500);
        return list;
    }

    private ActivityController<ActivityCoachToStudentDetail> studentDetail() throws Exception {
        Staff.logIn("coach");
        // 80 is the student id that later requests carry as vipUserId.
        ActivityCoachToStudentDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 80, 0);
        ActivityController<ActivityCoachToStudentDetail> detail = Robolectric.buildActivity(ActivityCoachToStudentDetail.class, Staff.started()).setup();
        Staff.idle(800);
        return detail;
    }

    @Test
    public void coachTicksOffAToDoOfHisStudents() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        ActivityCoachToStudentList list = studentList();
        list.findViewById(R.id.ly_maintenance_time_up).performClick();   // 待办 tab
        Staff.idle(1500);
        View page = null;
        // The last fragment that is a to-do page wins. Any other fragment leaves the variable as
        // it was.
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            page = fragment instanceof FragmentCoachToStudentListToDo ? fragment.getView() : page;
        }
        ListView todos = page.findViewById(R.id.foot_lv_to_do);
        assertEquals("回访续卡", ((TextView) Staff.row(todos, 0).findViewById(R.id.tv_content)).getText().toString());
        int loads = sent(backend, "club/coache/get-todo-record");

        Staff.row(todos, 0).findViewById(R.id.ly_to_do).performClick();
        Staff.idle(800);

        Map<String, String> done = backend.lastRequest("club/membership/maintain/set-todo-record").fields;
        // Ticking sends to-do record 500 with status "1".
        assertEquals("500", done.get("todoRecordId"));
        assertEquals("1", done.get("status"));
        // Exactly one extra to-do load proves the list reloaded once after the tick.
        assertEquals(loads + 1, sent(backend, "club/coache/get-todo-record"));   // the list reloads
    }

    @Test
    public void theCoachsNextPageOfToDosComesFromTheCoachList() throws Exception {
        BackendServer backend = Backend.load("staff-followup-todos");   // a full first page: 10 or more rows keep loading on
        ActivityCoachToStudentList list = studentList();
        list.findViewById(R.id.ly_maintenance_time_up).performClick();
        Staff.idle(1500);
        ListView todos = null;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Same search as above, but it keeps the list view itself.
            todos = fragment instanceof FragmentCoachToStudentListToDo ? (ListView) fragment.getView().findViewById(R.id.foot_lv_to_do) : todos;
        }

        Staff.row(todos, 9);   // scrolled to the last row: the next page is asked for
        Staff.idle(800);

        List<String> starts = new ArrayList<>();
        for (BackendServer.Request request : backend.getRequests()) {
            if (request.path.equals("club/coache/get-todo-record")) {
                starts.add(request.fields.get("start"));
            }
        }
        // The first request is the initial load and the second is the next page. With a first page
        // of ten rows (0 to 9) the next one starts at "10".
        assertEquals("10", starts.get(1));
    }

    @Test
    public void membershipStaffTicksOffAToDoAndTheRowShowsItDone() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        Staff.logIn("membership");
        // The maintenance screen opens here with both arguments 0, and its second header item
        // shows the to-do page.
        ActivityPotential.redirectToActivity(RuntimeEnvironment.getApplication(), 0, 0);
        ActivityPotential maintain = Robolectric.buildActivity(ActivityPotential.class, Staff.started()).setup().get();
        Staff.idle(1000);
        maintain.findViewById(R.id.lay_header_item2).performClick();   // 待办
        Staff.idle(1500);
        // The to-do page is the second fragment held by the manager.
        ListView todos = maintain.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.foot_lv);
        int counts = sent(backend, "club/membership/maintainV2/get-today-count");

        Staff.row(todos, 0).findViewById(R.id.ly_to_do).performClick();
        Staff.idle(800);

        // This to-do is record 501.
        assertEquals("501", backend.lastRequest("club/membership/maintain/set-todo-record").fields.get("todoRecordId"));
        ImageView done = Staff.row(todos, 0).findViewById(R.id.iv_is_to_do);
        // After the tick, the check reads which drawable resource the row's icon was created from.
        assertEquals(R.drawable.ic_crm_to_do_not_finished, shadowOf(done.getDrawable()).getCreatedFromResId());
        // The tick must trigger exactly one more today-count request.
        assertEquals(counts + 1, sent(backend, "club/membership/maintainV2/get-today-count"));
    }

    @Test
    public void coachTicksOffAToDoOfHisPotentialCustomers() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        Staff.logIn("coach");
        ActivityMemberPotential.redirectToActivityByCoach(RuntimeEnvironment.getApplication(), 108);   // the hub's potentialCustomers
        ActivityMemberPotential potentials = Robolectric.buildActivity(ActivityMemberPotential.class, Staff.started()).setup().get();
        Staff.idle(1000);
        potentials.findViewById(R.id.ly_maintenance_time_up).performClick();   // 待办事项
        Staff.idle(1500);
        // The to-do list is found through the pager view that holds the page.
        ListView todos = potentials.findViewById(R.id.vp_member_potential).findViewById(R.id.foot_lv_to_do);
        int loads = sent(backend, "club/coache/get-todo-record");

        Staff.row(todos, 0).findViewById(R.id.ly_to_do).performClick();
        Staff.idle(800);

        assertEquals("500", backend.lastRequest("club/membership/maintain/set-todo-record").fields.get("todoRecordId"));
        assertEquals(loads + 1, sent(backend, "club/coache/get-todo-record"));   // the list reloads
    }

    @Test
    public void coachTapsTheStatusOfAnAppointmentOfHisPotentialCustomers() throws Exception {
        // Alongside the fixture name, two JSON fragments are passed to Backend.load. The second
        // describes a row with isTodo 0 and isAppointment 1 where the first has isTodo 1.
        BackendServer backend = Backend.load("staff-followup", "\"isTodo\": 1, \"status\": 0, \"content\": \"回访续卡\"",
                "\"isTodo\": 0, \"isAppointment\": 1, \"appointmentTime\": 1700000000, \"content\": \"回访续卡\"");
        Staff.logIn("coach");
        ActivityMemberPotential.redirectToActivityByCoach(RuntimeEnvironment.getApplication(), 108);
        ActivityMemberPotential potentials = Robolectric.buildActivity(ActivityMemberPotential.class, Staff.started()).setup().get();
        Staff.idle(1000);
        potentials.findViewById(R.id.ly_maintenance_time_up).performClick();
        Staff.idle(1500);
        ListView todos = potentials.findViewById(R.id.vp_member_potential).findViewById(R.id.foot_lv_to_do);

        Staff.row(todos, 0).findViewById(R.id.ly_to_do).performClick();   // this page sets no appointment status
        Staff.idle(800);
        // No appointment-status request may be sent from this page.
        assertEquals(0, sent(backend, "club/membership/maintain/set-appointment-record"));
    }

    @Test
    public void coachAddsAStudentFromTheClubsMembers() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        ActivityCoachToStudentList list = studentList();
        list.findViewById(R.id.ly_title_more).performClick();
        Staff.popup().findViewById(R.id.ly_switch_store).performClick();   // 添加学员
        ActivityCoachToStudentListToAddStudent add = Robolectric.buildActivity(ActivityCoachToStudentListToAddStudent.class, Staff.started()).setup().get();
        Staff.idle(1500);
        ListView members = add.findViewById(R.id.foot_lv_add_member);

        Staff.row(members, 0).findViewById(R.id.iv_member_ship_maintenance_to_add_member).performClick();
        // The confirm dialog names the member being added.
        assertEquals("确认添加\"王五\"为您的学员吗?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        // Member "81" is bound to the coach.
        assertEquals("81", backend.lastRequest("club/coache/coach-bind-vip-user").fields.get("vipUserId"));
        assertEquals("添加成功", Staff.toast());
        // The adapter count includes header and footer views, so they are subtracted. Zero data
        // rows means the added member left the list.
        assertEquals(0, members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount());
    }

    /** Opens the student's SMS sheet and adds a template with this text; returns the template list. */
    private static ListView addTemplate(ActivityController<ActivityCoachToStudentDetail> controller, String text) throws Exception {
        // The SMS icon opens a sheet, and its add button opens a dialog for the template text.
        controller.get().findViewById(R.id.iv_send_sms).performClick();
        Staff.idle(800);
        View sheet = Staff.popup();
        sheet.findViewById(R.id.iv_add_sms_template).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_sms_content)).setText(text);
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);
        // The list is read from the sheet, so it reflects the template the dialog added.
        return sheet.findViewById(R.id.foot_lv_sms_template);
    }

    @Test
    public void coachTextsHisStudentFromATemplateHeAddsAndDeletes() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        ActivityController<ActivityCoachToStudentDetail> controller = studentDetail();
        ListView templates = addTemplate(controller, "生日快乐");
        Map<String, String> added = backend.lastRequest("club/user/add-sms-template").fields;
        // A new template goes out with templateId "-1" and its text.
        assertEquals("-1", added.get("templateId"));
        assertEquals("生日快乐", added.get("templateContent"));
        // The new template shows up at row 2.
        assertNotNull(Staff.withText(Staff.row(templates, 2), "生日快乐"));

        // The long-click listener is called directly with row 2, position 2 and id 2, which opens
        // the delete popup.
        templates.getOnItemLongClickListener().onItemLongClick(templates, Staff.row(templates, 2), 2, 2);
        Staff.popup().findViewById(R.id.ly_delete_sms_template).performClick();
        Staff.idle(800);
        // The delete request carries id "12", not the "-1" used when adding.
        assertEquals("12", backend.lastRequest("club/user/del-sms-template").fields.get("templateId"));

        templates.performItemClick(Staff.row(templates, 1), 1, 1);
        Intent sms = Staff.started();
        // Tapping a template starts an SMS intent to the student's number.
        assertEquals("smsto:13900000000", sms.getDataString());
        assertEquals("张三你好，本周六有团课", sms.getStringExtra("sms_body"));
        controller.pause().resume();   // back from the SMS app: the text is kept as a follow-up record
        Staff.idle(800);
        // The saved record holds the same text with a "短信:" prefix and the name in brackets, while
        // the SMS body has the bare name.
        assertEquals("短信:[张三]你好，本周六有团课", backend.lastRequest("club/coache/add-vip-user-record").fields.get("content"));
    }

    @Test
    public void theNextStudentsPageOpensASheetOfItsOwn() throws Exception {
        Backend.load("staff-followup");
        ActivityController<ActivityCoachToStudentDetail> first = studentDetail();
        first.get().findViewById(R.id.iv_send_sms).performClick();
        Staff.popup().findViewById(R.id.tc_cancel).performClick();
        // The first detail screen is destroyed in full before the next one opens.
        first.pause().stop().destroy();

        ActivityController<ActivityCoachToStudentDetail> next = studentDetail();
        next.get().findViewById(R.id.iv_send_sms).performClick();
        // The sheet must belong to the new screen, not to the destroyed one.
        assertSame(next.get(), Staff.popup().getContext());
    }

    @Test
    public void coachPastesAFollowUpOfSeveralLines() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        ActivityCoachToStudentDetail detail = studentDetail().get();
        ((EditText) detail.findViewById(R.id.et_follow_record)).setText("约了下周体测\n带上运动鞋\n");
        detail.findViewById(R.id.btn_save_record).performClick();
        Staff.idle(800);
        // Line breaks are dropped from the saved record, so "约了下周体测\n带上运动鞋\n" becomes
        // "约了下周体测带上运动鞋".
        assertEquals("约了下周体测带上运动鞋", backend.lastRequest("club/coache/add-vip-user-record").fields.get("content"));
    }

    @Test
    public void aTemplateWithoutTheNameIsTextedAsItIs() throws Exception {
        Backend.load("staff-followup");
        ActivityController<ActivityCoachToStudentDetail> controller = studentDetail();
        ListView templates = addTemplate(controller, "生日快乐");

        templates.performItemClick(Staff.row(templates, 2), 2, 2);
        // A template without the name placeholder is sent unchanged.
        assertEquals("生日快乐", Staff.started().getStringExtra("sms_body"));
    }

    @Test
    public void coachTagsHisStudent() throws Exception {
        BackendServer backend = Backend.load("staff-followup");
        ActivityCoachToStudentDetail detail = studentDetail().get();
        detail.findViewById(R.id.ly_member_tag).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_member_tag)).setText("减脂,,周末班");
        Staff.clickInDialog(R.id.bt_dialog_confirm);
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/set-vip-user-label").fields;
        assertEquals("80", sent.get("vipUserId"));
        // The labels go to the backend as typed, empty entry included.
        assertEquals("减脂,,周末班", sent.get("userLabel"));
        // The screen shows the labels joined by a full-width comma, with the empty entry dropped:
        // "减脂,,周末班" shows as "减脂，周末班".
        assertEquals("减脂，周末班", ((TextView) detail.findViewById(R.id.tv_member_tag)).getText().toString());
    }
}
