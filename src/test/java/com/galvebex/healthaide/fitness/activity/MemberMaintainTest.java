/*
 * Covers the member maintenance lists used by membership staff: opening a member, logging a phone
 * call as a maintenance record, and keeping a chosen filter between launches. A stub call log
 * provider gives one outgoing call, so the record content can be checked against its duration. The
 * open helper returns an activity controller instead of the activity, which lets a test pause and
 * resume the screen to mimic a return from the dialer. Every test loads the same backend scenario
 * and checks the last request sent to each path.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen size qualifier fixes the layout at 480 by 1600 dp, so the list rows are laid out for
 * clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MemberMaintainTest {

    /** The phone's call log holding one outgoing call of 95 s to the member, made just now. */
    public static class PhoneCallLog extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed here and the caller's projection is ignored, so the screen has
            // to read them by name. The single row is an outgoing call to the member's number that
            // lasted 95 seconds.
            MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                    CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION});
            // The call is dated one second after the query runs, which is later than any moment
            // the screen noted before dialing.
            calls.addRow(new Object[]{1, "13900000000", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() + 1000, "", 95});
            return calls;
        }

        @Override
        public String getType(Uri uri) {
            // This and the remaining operations do nothing, because the screen only reads the log.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Logs in, starts ActivityPotential for the given page type from its redirect intent and waits
     * for the lists to load. Page type 0 is the maintenance page, as the title check in the first
     * test shows.
     */
    private ActivityController<ActivityPotential> open(int pageType) throws Exception {
        Staff.logIn("membership");
        ActivityPotential.redirectToActivity(RuntimeEnvironment.getApplication(), pageType, 0);
        ActivityController<ActivityPotential> controller = Robolectric.buildActivity(ActivityPotential.class, Staff.started()).setup();
        Staff.idle(1500);
        return controller;
    }

    @Test
    public void membershipStaffOpensAMemberFromMaintenance() throws Exception {
        Backend.load("staff-maintain");
        ActivityPotential screen = open(0).get();
        assertEquals("会员维护", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The to-do tab counter shows the count from the scenario.
        assertEquals("4", ((TextView) screen.findViewById(R.id.tv_tag_todo_count)).getText().toString());

        ListView members = screen.findViewById(R.id.foot_lv);
        // Tapping the first row starts the member detail screen and passes member id 80 as
        // vipUserId.
        members.performItemClick(Staff.row(members, 0), 0, 0);
        Intent detail = Staff.started();
        assertEquals(ActivityMemberDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(80, detail.getIntExtra("vipUserId", 0));
    }

    @Test
    public void aCallToAMemberIsWrittenAsAMaintenanceRecord() throws Exception {
        BackendServer backend = Backend.load("staff-maintain");
        // The call log stub and the read permission are both in place before the screen is built.
        Robolectric.setupContentProvider(PhoneCallLog.class, CallLog.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG);
        ActivityController<ActivityPotential> controller = open(0);
        ListView members = controller.get().findViewById(R.id.foot_lv);

        // The call icon in a row dials the member's number as a tel: URI.
        Staff.row(members, 0).findViewById(R.id.iv_member_ship_maintenance_call).performClick();
        assertEquals("tel:13900000000", Staff.started().getDataString());
        controller.pause().resume();   // back from the dialer
        // After the return from the dialer a confirm dialog appears, and confirming it submits the
        // call as a record.
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Staff.idle(800);

        // The content comes from the stub's 95 seconds and ends with a space; the record is filed
        // under member 80.
        assertEquals("通话时长:95s ", backend.lastRequest("club/membership/maintain/add-vip-user-record").fields.get("content"));
        assertEquals("80", backend.lastRequest("club/membership/maintain/add-vip-user-record").fields.get("vipUserId"));
        assertEquals("电话维护记录提交成功", Staff.toast());
    }

    @Test
    public void theOldMaintenanceScreenKeepsTheChosenFilterForNextTime() throws Exception {
        BackendServer backend = Backend.load("staff-maintain");
        Staff.logIn("membership");
        ActivityMemberMaintenance.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityMemberMaintenance screen = Robolectric.buildActivity(ActivityMemberMaintenance.class, Staff.started()).setup().get();
        Staff.idle(1500);

        // The first tap selects the no-maintenance tab.
        screen.findViewById(R.id.ly_no_maintenance).performClick();
        screen.findViewById(R.id.ly_no_maintenance).performClick();   // second tap opens the filters
        // Picking latest birthday in the filter popup reloads the list in that order.
        Staff.popup().findViewById(R.id.tv_latest_birthday).performClick();
        Staff.idle(800);
        // The sort type constant is sent as its decimal string in orderType.
        assertEquals(String.valueOf(ActivityMemberMaintenance.TYPE_SORT_BY_LATEST_BIRTHDAY),
                backend.lastRequest("club/membership/maintain/get-vip-user-list").fields.get("orderType"));

        ActivityMemberMaintenance.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityMemberMaintenance again = Robolectric.buildActivity(ActivityMemberMaintenance.class, Staff.started()).setup().get();
        // The second launch is checked straight after setup, with no idle, so the saved choice has
        // to be applied while the screen is created.
        assertEquals("最近生日", ((TextView) again.findViewById(R.id.tv_no_maintenance)).getText().toString());
    }
}
