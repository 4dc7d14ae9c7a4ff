/*
 * Robolectric tests for staff screens reached from the hub screens: a coach calls a potential
 * customer, a director views a coach's list read-only, a coach opens the scanner, and a
 * receptionist reads collection records. All of them load the "staff-more" data set through
 * Backend and use the Staff helper to log in, take the next started intent, idle, fetch list rows,
 * click in dialogs and read toasts. Assertions check both what the screens show and the fields of
 * the last request the backend got for a given path. The tall screen qualifier lets more list rows
 * fit on screen at once.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class StaffMoreTest {

    /** Opens the coach hub and taps its row at the index; gives the intent the hub started. */
    private Intent fromCoachHub(int row) throws Exception {
        Staff.logIn("coach");
        ActivityMyCoach.redirectToActivity(RuntimeEnvironment.getApplication(), "我是教练");
        ActivityMyCoach hub = Robolectric.buildActivity(ActivityMyCoach.class, Staff.started()).setup().get();
        Staff.idle(1000);
        LinearLayout rows = hub.findViewById(R.id.ly_coach_content);
        rows.getChildAt(row).findViewById(R.id.ly_content_all_item).performClick();
        return Staff.started();
    }

    @Test
    public void coachCallsAPotentialCustomerAndTheCallIsRecorded() throws Exception {
        BackendServer backend = Backend.load("staff-more");
        // Registers the call log provider class from MemberMaintainTest under CallLog's authority
        // and grants READ_CALL_LOG, so the screen can query the call log when it comes back from
        // the dialer.
        Robolectric.setupContentProvider(MemberMaintainTest.PhoneCallLog.class, CallLog.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        ActivityController<ActivityMemberPotential> controller =
                Robolectric.buildActivity(ActivityMemberPotential.class, fromCoachHub(0)).setup();
        Staff.idle(1500);
        // The customer list sits in the screen's first fragment, not in the activity layout, so it
        // is reached through the fragment manager.
        ListView customers = controller.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.foot_lv);
        assertEquals("李四", ((TextView) Staff.row(customers, 0).findViewById(R.id.tv_user_name)).getText().toString());

        Staff.row(customers, 0).findViewById(R.id.iv_member_ship_maintenance_call).performClick();
        // Tapping the call icon starts a dial intent whose data is the customer's number as a tel:
        // URI.
        assertEquals("tel:13900000000", Staff.started().getDataString());
        // The pause and resume bring the screen back to the foreground as it would be after the
        // call; the test then confirms the dialog to submit the record.
        controller.pause().resume();   // back from the dialer
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        Map<String, String> record = backend.lastRequest("club/coache/add-potential-user-record").fields;
        // The content field carries the call length in seconds with a trailing space, so the
        // expected string has to keep that space.
        assertEquals("通话时长:95s ", record.get("content"));
        assertEquals("90", record.get("potentialUserId"));
        assertEquals("电话维护记录提交成功", Staff.toast());
    }

    @Test
    public void directorSeesACoachsPotentialCustomersReadOnly() throws Exception {
        BackendServer backend = Backend.load("staff-more");
        Staff.logIn("charge");
        // as the director's coach dialog opens it
        ActivityMemberPotential.redirectToActivityByDirectorToCoach(RuntimeEnvironment.getApplication(), 109, 5);
        ActivityMemberPotential screen = Robolectric.buildActivity(ActivityMemberPotential.class, Staff.started()).setup().get();
        Staff.idle(1500);

        assertEquals("5", backend.lastRequest("club/coache/get-potential-user-list").fields.get("id"));
        // In the director's view the to-do count shows 1 from the data set, while the add icon is
        // gone and the title's add area is invisible, so nothing can be added.
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_to_do_count)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_member_potential_add).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ly_title_add).getVisibility());
    }

    @Test
    public void coachOpensTheScannerForEmployeeMaintenance() throws Exception {
        Backend.load("staff-more");
        ActivityCoachToEmployee employees = Robolectric.buildActivity(ActivityCoachToEmployee.class, fromCoachHub(1)).setup().get();
        // The employee screen's scan button starts the QR scanner with intent_type set to Normal.
        employees.findViewById(R.id.btn_coach_employee_scan).performClick();

        Intent scan = shadowOf(employees).getNextStartedActivity();
        assertEquals(ActivityQRCodeScan.class.getName(), scan.getComponent().getClassName());
        assertEquals(ActivityQRCodeScan.Type.Normal, scan.getSerializableExtra("intent_type"));
        // Building the scanner from the captured intent checks that it can set up with exactly
        // these extras.
        Robolectric.buildActivity(ActivityQRCodeScan.class, scan).setup();
    }

    @Test
    public void receptionistReadsTheCollectionRecords() throws Exception {
        BackendServer backend = Backend.load("staff-more");
        Staff.logIn("receptionist");
        // Receptionist path: row 0 of the front-desk hub opens the collect-money screen, and its
        // record link opens the record list.
        ActivityReceptionistsManage.redirectToActivity(RuntimeEnvironment.getApplication(), "前台管理");
        ActivityReceptionistsManage hub = Robolectric.buildActivity(ActivityReceptionistsManage.class, Staff.started()).setup().get();
        Staff.idle(1000);
        LinearLayout rows = hub.findViewById(R.id.ly_front_desk_manage_content);
        rows.getChildAt(0).findViewById(R.id.ly_content_all_item).performClick();
        ActivityReceptionistsToReceiveMoney collect = Robolectric.buildActivity(ActivityReceptionistsToReceiveMoney.class, Staff.started()).setup().get();
        collect.findViewById(R.id.tv_collect_money_record).performClick();

        ActivityReceptionistsToReceiveMoneyRecord records =
                Robolectric.buildActivity(ActivityReceptionistsToReceiveMoneyRecord.class, Staff.started()).setup().get();
        Staff.idle(1500);
        // The first page of records is requested from offset 0.
        assertEquals("0", backend.lastRequest("club/membership/receptionist/receptionist-bank-record-list").fields.get("start"));
        View row = Staff.row((ListView) records.findViewById(R.id.foot_lv_receive_money_record), 0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        // The amount is shown with a ￥ prefix, and the remark is shown after a fixed label.
        assertEquals("￥30", ((TextView) row.findViewById(R.id.tv_total_money)).getText().toString());
        assertEquals("收银备注: 饮料", ((TextView) row.findViewById(R.id.tv_pay_remark)).getText().toString());
    }
}
