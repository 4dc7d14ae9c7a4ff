/*
 * Robolectric tests for the receptionist's flows, run against the "staff-reception" fixture. These
 * are finding and signing in a member and taking the band back, collecting a stored-value payment
 * from a scanned code, opening the coach's deduction page from a scanned link, and reading the
 * deduction records. fromHub opens the receptionist hub and returns the intent a row starts. The
 * tests show row 0 leading to member search, row 1 to money collection and row 2 to the scanner.
 * Each step builds the next screen from the intent returned by Staff.started(), so the tests
 * follow the same chain of screens the receptionist walks through.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.Staff;
import com.galvebex.healthaide.widget.FooterListView;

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

/**
 * All tests share the tall 480 by 1600 dp configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ReceptionTest {

    /** Opens the receptionist hub and taps its row at the index; gives the intent the hub started. */
    private Intent fromHub(int row) throws Exception {
        Staff.logIn("receptionist");
        ActivityReceptionistsManage.redirectToActivity(RuntimeEnvironment.getApplication(), "前台管理");
        // The hub is built from the intent its own redirectToActivity produced, with the title
        // passed as the second argument.
        ActivityReceptionistsManage hub = Robolectric.buildActivity(ActivityReceptionistsManage.class, Staff.started()).setup().get();
        Staff.idle(1000);
        LinearLayout rows = hub.findViewById(R.id.ly_front_desk_manage_content);
        // Each child of the content layout is one hub row. The click goes to the row's inner item
        // view.
        rows.getChildAt(row).findViewById(R.id.ly_content_all_item).performClick();
        return Staff.started();
    }

    @Test
    public void receptionistFindsAMemberByPhoneSignsHimInAndTakesTheBandBack() throws Exception {
        BackendServer backend = Backend.load("staff-reception");
        ActivityReceptionistsSearchMember search = Robolectric.buildActivity(ActivityReceptionistsSearchMember.class, fromHub(0)).setup().get();
        // Searching with an empty field must show the prompt toast.
        search.findViewById(R.id.tv_search_member).performClick();
        assertEquals("请输入手机号或会员号", Staff.toast());
        ((EditText) search.findViewById(R.id.et_input_member_number)).setText("13900000000");
        search.findViewById(R.id.tv_search_member).performClick();
        Staff.idle(800);
        // A phone number is sent to user-search in the "phone" field.
        assertEquals("13900000000", backend.lastRequest("club/membership/receptionist/user-search").fields.get("phone"));

        // The result screen is opened by the search screen and then runs its own member-search
        // request.
        ActivityReceptionistsSearchMemberResult member = Robolectric.buildActivity(ActivityReceptionistsSearchMemberResult.class, Staff.started()).setup().get();
        Staff.idle(800);
        // The card number "A0080" is not typed anywhere in the test, so it reaches member-search
        // from the fixture's user-search answer.
        assertEquals("A0080", backend.lastRequest("club/membership/receptionist/member-search").fields.get("cardNumber"));
        // A member who is not signed in gets the sign-in layout.
        assertEquals(View.VISIBLE, member.findViewById(R.id.lay_sign_in).getVisibility());
        ((EditText) member.findViewById(R.id.et_band_number)).setText("A12");
        member.findViewById(R.id.btn_sign_in).performClick();
        Staff.idle(800);
        Map<String, String> sign = backend.lastRequest("club/membership/receptionist/replace-sign").fields;
        // Signing in sends status "in" together with the band number typed into the field.
        assertEquals("in", sign.get("status"));
        assertEquals("A12", sign.get("ringNum"));
        // After sign-in, the layout with sign-out and return-band replaces the sign-in layout.
        assertEquals(View.VISIBLE, member.findViewById(R.id.lay_sign_out_and_return_band).getVisibility());

        member.findViewById(R.id.btn_return_band).performClick();
        Staff.idle(800);
        // Returning the band sends the same band number that was used at sign-in.
        assertEquals("A12", backend.lastRequest("club/membership/receptionist/back-ring").fields.get("ringNum"));
        assertEquals("手环已归还", Staff.toast());
        // The sign-out button stays visible once the band is back.
        assertEquals(View.VISIBLE, member.findViewById(R.id.btn_sign_out).getVisibility());
    }

    @Test
    public void receptionistCollectsAStoredValuePaymentByTheMembersQr() throws Exception {
        BackendServer backend = Backend.load("staff-reception");
        // Amount and remark are typed on the collection screen, but the scanner screen is the one
        // that sends them.
        ActivityReceptionistsToReceiveMoney amount = Robolectric.buildActivity(ActivityReceptionistsToReceiveMoney.class, fromHub(1)).setup().get();
        ((EditText) amount.findViewById(R.id.et_input_money_count)).setText("88.5");
        ((EditText) amount.findViewById(R.id.et_input_remark)).setText("饮料");
        amount.findViewById(R.id.btn_scan_code).performClick();

        ActivityReceptionistsToScanQrCodeOrEliminateCourse scanner =
                Robolectric.buildActivity(ActivityReceptionistsToScanQrCodeOrEliminateCourse.class, Staff.started()).setup().get();
        // Calling onScanSuccess directly stands in for the camera callback and feeds the read code
        // straight to the scanner.
        scanner.onScanSuccess("pay-code-1");   // what the camera read
        Staff.idle(800);
        Map<String, String> spend = backend.lastRequest("club/membership/receptionist/valueCardSpend").fields;
        // The spend request combines the amount and remark from the earlier screen with the
        // scanned code. So both values travel through the intent into the scanner.
        assertEquals("88.5", spend.get("spendValue"));
        assertEquals("饮料", spend.get("spendRemark"));
        assertEquals("pay-code-1", spend.get("qrcode"));

        ActivityReceptionistsScanQrCodeResult result = Robolectric.buildActivity(ActivityReceptionistsScanQrCodeResult.class, Staff.started()).setup().get();
        // The success screen repeats the amount after a yuan sign, here "￥88.5".
        assertEquals("￥88.5", ((TextView) result.findViewById(R.id.tv_success_pay_has_pay_money)).getText().toString());
        // The scanner closes itself after handing over to the result screen.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void receptionistOpensTheCoachsDeductionPageFromItsQr() throws Exception {
        Backend.load("staff-reception");
        ActivityReceptionistsToScanQrCodeOrEliminateCourse scanner =
                Robolectric.buildActivity(ActivityReceptionistsToScanQrCodeOrEliminateCourse.class, fromHub(2)).setup().get();
        // A scanned code shaped like a URL opens the web screen instead of spending from a card.
        scanner.onScanSuccess("http://127.0.0.1/pt?code=c-77");
        Intent web = Staff.started();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // toUri(0) flattens the intent and its extras into one string, so the check passes
        // wherever the code "c-77" is carried.
        assertTrue(web.toUri(0).contains("c-77"));
    }

    @Test
    public void receptionistReadsTheDeductionRecords() throws Exception {
        BackendServer backend = Backend.load("staff-reception");
        Staff.logIn("receptionist");
        // The records screen is opened directly, not through the hub.
        ActivityReceptionistsToEliminateCourseRecord.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityReceptionistsToEliminateCourseRecord records = Robolectric.buildActivity(ActivityReceptionistsToEliminateCourseRecord.class, Staff.started()).setup().get();
        Staff.idle(1500);
        // The deduction count is shown with a "次" suffix.
        assertEquals("7次", ((TextView) records.findViewById(R.id.tv_eliminate_course_count)).getText().toString());

        // Staff.answer overrides the fixture's answer for the records endpoint, so the next page
        // request gets a different reply from the first load.
        Staff.answer(backend, "{\"club/membership/receptionist/receptionist-spend-class-record\": {\"cn\": 1, \"message\": \"稍后再试\"}}");
        FooterListView list = records.findViewById(R.id.foot_lv_eliminate_course_record);
        list.setFooterLoading();   // the next page is asked for and refused
        Staff.idle(800);
        // The footer's error text must show once that page is refused.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_footer_error).getVisibility());
    }
}
