/*
 * Robolectric tests for the membership staff's potential-customer screen, each run against the
 * "staff-potential" fixture that Backend.load returns as a BackendServer. A test loads the
 * fixture, opens the screen through open(), taps through a flow, then checks the form fields of
 * the last request recorded for one endpoint, along with on-screen text or a toast. The screen
 * itself, the add-customer form and the customer-pool list are each built by hand from the intent
 * that Staff.started() or the shadow activity hands back. In every test the fixture is loaded
 * before anything is opened.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/**
 * Each test runs under a 480dp-wide, 1600dp-high configuration, so size-dependent layouts resolve
 * the same way on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PotentialTest {

    /**
     * Logs in as membership staff, has the screen build its own start intent, builds the activity
     * from that intent, then waits 1.5 s before the screen is handed to the test.
     */
    private ActivityPotential open() throws Exception {
        Staff.logIn("membership");
        // Going through redirectToActivity starts the screen with the extras the app itself
        // passes, so the test does not build the intent by hand.
        ActivityPotential.redirectToActivity(RuntimeEnvironment.getApplication(), 1, 0);
        ActivityPotential screen = Robolectric.buildActivity(ActivityPotential.class, Staff.started()).setup().get();
        Staff.idle(1500);
        return screen;
    }

    @Test
    public void membershipStaffMarksABookedVisitAsArrived() throws Exception {
        BackendServer backend = Backend.load("staff-potential");
        ActivityPotential screen = open();
        assertEquals("潜在客户", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_tag_appointment_count)).getText().toString());

        screen.findViewById(R.id.lay_header_item3).performClick();
        Staff.idle(1500);
        // Tapping header item 3 shows the page held by the third fragment. The index depends on
        // the order in which the fragment manager holds the pages.
        View page = screen.getSupportFragmentManager().getFragments().get(2).getView();
        ListView visits = page.findViewById(R.id.foot_lv);
        View row = Staff.row(visits, 0);
        // Before the tap the booked visit's status reads as not set.
        assertEquals("未设置", ((TextView) row.findViewById(R.id.tv_appointment_status)).getText().toString());
        // Tapping the status opens a dialog, and the "come" option in it sets the visit as
        // arrived.
        row.findViewById(R.id.tv_appointment_status).performClick();
        Staff.clickInDialog(R.id.ly_appointment_status_come);
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/set-appointment-record").fields;
        // Status "2" and record id "700" must come from the arrived choice and from the first
        // visit row in the fixture.
        assertEquals("2", sent.get("appointmentStatus"));
        assertEquals("700", sent.get("appointmentRecordId"));
        // Row 0 is fetched again instead of reusing the earlier view, so the check reads the row
        // as laid out after the update.
        assertEquals("已到店", ((TextView) Staff.row(visits, 0).findViewById(R.id.tv_appointment_status)).getText().toString());
    }

    @Test
    public void membershipStaffAddsAPotentialCustomer() throws Exception {
        BackendServer backend = Backend.load("staff-potential");
        ActivityPotential screen = open();
        // The add icon starts the form for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        screen.findViewById(R.id.iv_member_potential_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityAddPotentialMember form = Robolectric.buildActivity(ActivityAddPotentialMember.class, add).setup().get();

        // Submitting with an empty name must show the name-required toast.
        form.findViewById(R.id.btn_sure).performClick();
        assertEquals("姓名不能为空", Staff.toast());
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_phone_number)).setText("137 0000 1111");
        form.findViewById(R.id.ly_focus_on_tag).performClick();
        Staff.clickInDialog(R.id.ly_vip);
        Staff.idle(1600);   // a second tap within 1.5 s is ignored
        form.findViewById(R.id.btn_sure).performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/add-edit-potential-user").fields;
        assertEquals("王五", sent.get("realname"));
        // The phone was typed with spaces, "137 0000 1111", and must reach the backend as
        // "13700001111".
        assertEquals("13700001111", sent.get("phone"));
        // Choosing the VIP tag in the dialog must send label level "2".
        assertEquals("2", sent.get("potentialUserLabelLevel"));
        // On success the form finishes and returns RESULT_OK to the screen that started it.
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void membershipStaffTakesACustomerFromThePool() throws Exception {
        BackendServer backend = Backend.load("staff-potential");
        ActivityPotential screen = open();
        // The title menu opens a popup, and its first entry opens the customer pool.
        screen.findViewById(R.id.iv_menu).performClick();
        Staff.popup().findViewById(R.id.ly_first_blank).performClick();   // 潜客池
        ActivityAddMemberOrPotentialMember pool = Robolectric.buildActivity(ActivityAddMemberOrPotentialMember.class, Staff.started()).setup().get();
        Staff.idle(1500);
        ListView list = pool.findViewById(R.id.foot_lv_add_member);

        // The add icon on the first pool row asks for confirmation, naming the customer in the
        // dialog text.
        Staff.row(list, 0).findViewById(R.id.iv_member_ship_maintenance_to_add_member).performClick();
        assertEquals("确认添加\"赵六\"为您的潜客吗?",
                ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/bind-worker").fields;
        // Confirming binds customer "91" with type "1" and shows the success toast.
        assertEquals("91", sent.get("id"));
        assertEquals("1", sent.get("type"));
        assertEquals("添加成功", Staff.toast());
    }
}
