package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ToDoAndVisitTest {

    /** Picks the first person the chooser lists and hands the choice back to the screen. */
    private void choose(Activity screen) throws Exception {
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityAddTodoChoose chooser = Robolectric.buildActivity(ActivityAddTodoChoose.class, pick).setup().get();
        Staff.idle(1500);
        ListView people = chooser.findViewById(R.id.lv_members_search);
        people.performItemClick(Staff.row(people, 0), 0, 0);
        // receiveResult hands the chooser's result to the form's onActivityResult, which is how
        // the chosen name reaches the form.
        shadowOf(screen).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void membershipStaffAddsAToDoForAMember() throws Exception {
        BackendServer backend = Backend.load("staff-todo");
        Staff.logIn("membership");
        // With arguments 0, 0 the test switches to the second header tab and takes the search
        // entry from the fragment at index 1, which opens the add form.
        ActivityPotential.redirectToActivity(RuntimeEnvironment.getApplication(), 0, 0);
        ActivityPotential maintain = Robolectric.buildActivity(ActivityPotential.class, Staff.started()).setup().get();
        Staff.idle(1000);
        maintain.findViewById(R.id.lay_header_item2).performClick();   // 待办
        Staff.idle(1000);
        maintain.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.ly_search).performClick();
        ActivityAddTodo add = Robolectric.buildActivity(ActivityAddTodo.class, Staff.started()).setup().get();

        // Submitting before a member is chosen stops at a toast.
        add.findViewById(R.id.ly_submit).performClick();
        assertEquals("请选择会员", Staff.toast());
        add.findViewById(R.id.ly_select).performClick();
        choose(add);
        assertEquals("张三", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) add.findViewById(R.id.et_content)).setText("提醒续卡");
        add.findViewById(R.id.ly_submit).performClick();
        Staff.idle(800);

        // The chosen member's id 80 goes out as vipUserId, isTodo is 1 and the typed text is the
        // content; after the submit the form is finishing.
        Map<String, String> sent = backend.lastRequest("club/membership/maintain/add-vip-user-record").fields;
        assertEquals("80", sent.get("vipUserId"));
        assertEquals("1", sent.get("isTodo"));
        assertEquals("提醒续卡", sent.get("content"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void theChooserSearchesByTheTypedName() throws Exception {
        BackendServer backend = Backend.load("staff-todo");
        Staff.logIn("membership");
        ActivityAddTodoChoose chooser = Robolectric.buildActivity(ActivityAddTodoChoose.class).setup().get();
        Staff.idle(300);
        ((EditText) chooser.findViewById(R.id.et_search)).setText("张");
        Staff.idle(800);
        assertEquals("张", backend.lastRequest("club/membership/maintainV2/get-vip-user-maintain-list").fields.get("realname"));
    }

    @Test
    public void membershipStaffRecordsAVisitOnlyWhenStatusAndTypeAreSet() throws Exception {
        BackendServer backend = Backend.load("staff-todo");
        Staff.logIn("membership");
        ActivityPotential.redirectToActivity(RuntimeEnvironment.getApplication(), 1, 0);
        ActivityPotential potentials = Robolectric.buildActivity(ActivityPotential.class, Staff.started()).setup().get();
        Staff.idle(1000);
        potentials.findViewById(R.id.lay_header_item3).performClick();
        // The visits tab is the third header item, and its add icon opens the visit form.
        potentials.findViewById(R.id.iv_member_potential_add).performClick();   // "+" on the visits tab
        ActivityAddComeStore visit = Robolectric.buildActivity(ActivityAddComeStore.class, Staff.started()).setup().get();

        visit.findViewById(R.id.ly_select).performClick();
        choose(visit);
        // Validation checks the visit status first and the visit type second, so each submit below
        // clears one toast at a time.
        visit.findViewById(R.id.ly_submit).performClick();
        assertEquals("请设置到店状态", Staff.toast());
        // Picking the done status and then the appointment entry in the type dialog leads to
        // arriveStatus 2 and arriveType 2 in the request.
        visit.findViewById(R.id.tv_come_status_done).performClick();
        visit.findViewById(R.id.ly_submit).performClick();
        assertEquals("请选择到店类型", Staff.toast());
        visit.findViewById(R.id.ly_come_type).performClick();
        Staff.clickInDialog(R.id.ly_come_type_appointment);
        visit.findViewById(R.id.ly_submit).performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/add-potential-user-record").fields;
        assertEquals("90", sent.get("potentialUserId"));
        assertEquals("2", sent.get("arriveStatus"));
        assertEquals("2", sent.get("arriveType"));
        // The form finishes only after tv_done is clicked in the dialog that follows a successful
        // submit.
        Staff.clickInDialog(R.id.tv_done);
        assertTrue(visit.isFinishing());
    }
}
