/*
 * Robolectric tests for the member card screen in three states set by backend fixtures: a list of
 * cards, an application form and an application under review. open loads a fixture, logs in,
 * builds the screen and waits for its first requests; row builds list rows straight from the
 * adapter. Tests that check requests load the same fixture again after open to get the server
 * handle they read from. Each card button is judged by the dialogs, toasts, requests and started
 * activities it leads to.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.activity.ActivityPhysicalTestList;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMemberCardTest {

    private static Activity open(String data) throws Exception {
        Backend.load(data);
        MineSession.login(7, 3);
        Activity activity = Robolectric.buildActivity(ActivityMemberCard.class).setup().get();
        // Waits 1.5 seconds after setup, so the data the screen requests on opening has arrived
        // before tests read it.
        Backend.idle(1500);
        return activity;
    }

    /**
     * Each call builds a new view from the adapter with nothing to reuse, so it reflects the
     * adapter's current data.
     */
    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_member_card);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cardListShowsCardsAndUsesThem() throws Exception {
        Activity activity = open("mine-card-list");
        BackendServer backend = Backend.load("mine-card-list");
        // The info text stays hidden while the user has cards.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_member_card_info).getVisibility());
        assertEquals("王明", text(activity.getWindow().getDecorView(), R.id.tv_member_card_header_name));
        assertEquals("积分：30", text(activity.getWindow().getDecorView(), R.id.tv_member_card_header_point));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_member_card_header_qr_code)).getDrawable());

        View times = row(activity, 2);
        // The times card in row 2 shows 7 uses left.
        assertEquals("7次", text(times, R.id.tv_item_member_card_remaining_number));
        times.findViewById(R.id.tv_item_member_card_button).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_dialog)).setText("8888");
        password.findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        BackendServer.Request sign = backend.lastRequest("club/member-cards/sign-by-once-card");
        // The sign request carries row 2's encrypted id e2 and the typed password.
        assertEquals("e2", sign.fields.get("encryptId"));
        assertEquals("8888", sign.fields.get("password"));
        assertEquals("消次成功", ShadowToast.getTextOfLatestToast());

        // Row 1's button opens the scanner in normal mode; row 3's coach card opens it in coach
        // mode.
        row(activity, 1).findViewById(R.id.tv_item_member_card_button).performClick();
        assertEquals(ActivityQRCodeScan.Type.Normal,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra(ActivityQRCodeScan.INTENT_TYPE));
        View coach = row(activity, 3);
        assertEquals("4课", text(coach, R.id.tv_item_member_card_remaining_number));
        coach.findViewById(R.id.tv_item_member_card_button).performClick();
        assertEquals(ActivityQRCodeScan.Type.UseCoachCard,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra(ActivityQRCodeScan.INTENT_TYPE));

        ListView list = (ListView) activity.findViewById(R.id.lv_member_card);
        // Clicking row 1 itself, with id 1, opens the web screen on that card's page.
        list.performItemClick(row(activity, 1), 1, 1);
        assertEquals("http://127.0.0.1/card/1", shadowOf(activity).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
        ViewGroup records = (ViewGroup) activity.findViewById(R.id.ly_member_card_records);
        // The first record entry opens the physical test list and the second a web page.
        records.getChildAt(0).findViewById(R.id.ly_member_exclusive_all_item).performClick();
        assertEquals(ActivityPhysicalTestList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        records.getChildAt(1).findViewById(R.id.ly_member_exclusive_all_item).performClick();
        assertEquals("http://127.0.0.1/records", shadowOf(activity).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
    }

    @Test
    public void sharingATimesCardIsBoundByWhatIsLeft() throws Exception {
        Activity activity = open("mine-card-list");
        BackendServer backend = Backend.load("mine-card-list");
        View times = row(activity, 2);
        // Row 3's coach card has no share icon.
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.iv_item_member_card_share_to_wechat).getVisibility());
        times.findViewById(R.id.iv_item_member_card_share_to_wechat).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText people = (EditText) dialog.findViewById(R.id.et_member_card_share_dialog_people);
        EditText count = (EditText) dialog.findViewById(R.id.et_member_card_share_dialog_count);

        count.setText("6");
        // Typing 6 passes the per-share cap of 5, so it is refused and the field is reset to 5.
        assertEquals("此次卡分享次数不能超过5次", ShadowToast.getTextOfLatestToast());
        assertEquals("5", count.getText().toString());
        people.setText("2");
        // The total is people times uses: 2 * 5 = 10.
        assertEquals("将会被扣除10次", ((TextView) dialog.findViewById(R.id.tv_member_card_share_dialog_total)).getText().toString());
        // 7 of 10 are left
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("分享次数不能超过您拥有的次数", ShadowToast.getTextOfLatestToast());
        // With no people count the share is refused as an invalid count.
        people.setText("");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("分享次数有误", ShadowToast.getTextOfLatestToast());

        // One person at 5 uses takes 5 of the 7 left, so the share is sent.
        people.setText("1");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        BackendServer.Request share = backend.lastRequest("page/OnceCard/Tickets/shareSetting");
        assertEquals("e2", share.fields.get("id"));
        assertEquals("5", share.fields.get("shareCounts"));
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        // The share dialog's QR option opens a dialog holding a generated code image.
        shareDialog.findViewById(R.id.lay_share_qr_code).performClick();
        ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_member_card_share_qr_code);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void applyFormChecksThenSendsTheApplication() throws Exception {
        Activity activity = open("mine-card-apply");
        BackendServer backend = Backend.load("mine-card-apply");
        EditText name = (EditText) activity.findViewById(R.id.et_member_card_apply_name);
        EditText phone = (EditText) activity.findViewById(R.id.et_member_card_apply_phone);
        TextView getCode = (TextView) activity.findViewById(R.id.tv_member_card_apply_get_code);
        // Six digits is not accepted as a phone number; the eleven-digit number below is.
        phone.setText("138000");
        getCode.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        getCode.performClick();
        Backend.idle(1000);
        assertEquals("3", backend.lastRequest("page/clubs/checkPhone").fields.get("clubId"));
        // After the code request the get-code button is disabled.
        assertEquals(false, getCode.isEnabled());

        activity.findViewById(R.id.tv_member_card_apply_commit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("王明");
        activity.findViewById(R.id.tv_member_card_apply_commit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_member_card_apply_code)).setText("4321");
        // Counted before committing, so one more list request afterwards shows the screen reloaded
        // once the application went through.
        int lists = Backend.count(backend, "club/member-cards/getlist");
        activity.findViewById(R.id.tv_member_card_apply_commit).performClick();
        Backend.idle(1000);
        BackendServer.Request apply = backend.lastRequest("page/clubs/applyVip");
        assertEquals("王明", apply.fields.get("realname"));
        // verfiyCode is the field name the request uses for the code.
        assertEquals("4321", apply.fields.get("verfiyCode"));
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(lists + 1, Backend.count(backend, "club/member-cards/getlist"));
    }

    @Test
    public void applyingPageGoesBackToAFilledForm() throws Exception {
        Activity activity = open("mine-card-applying");
        assertEquals("王明", ((EditText) activity.findViewById(R.id.et_member_card_applying_name)).getText().toString());
        activity.findViewById(R.id.tv_member_card_applying_change_info).performClick();
        Backend.idle(300);
        assertEquals("13800000000", ((EditText) activity.findViewById(R.id.et_member_card_apply_phone)).getText().toString());
        assertTrue(activity.findViewById(R.id.et_member_card_apply_phone).isShown());
        assertTrue(!activity.findViewById(R.id.et_member_card_applying_name).isShown());
    }

}
