/*
 * Runs the membership staff's group SMS flow and its sent-record list. Sending needs recipients
 * first and then text. Recipients come from a picker started for a result, and its result code and
 * intent are handed back to the SMS screen by hand. A send then opens the phone's SMS app with the
 * picked number and text, and records the batch on the backend; the record screen lists earlier
 * batches.
 */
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GroupSmsTest {

    @Test
    public void membershipStaffPicksAllMembersAndTextsThem() throws Exception {
        BackendServer backend = Backend.load("staff-group-sms");
        Staff.logIn("membership");
        ActivitySendGroupSms.redirectToActivity(RuntimeEnvironment.getApplication(), ActivitySendGroupSms.TYPE_PAGE_MEMBER);
        ActivitySendGroupSms sms = Robolectric.buildActivity(ActivitySendGroupSms.class, Staff.started()).setup().get();

        // With no recipients picked, send stops at the recipient prompt. This check comes before
        // the empty-text check.
        sms.findViewById(R.id.ry_send_sms).performClick();
        assertEquals("请选择发送对象", Staff.toast());
        sms.findViewById(R.id.ly_all_item).performClick();
        // ly_all_item opens the member picker for a result. The same intent is reused in
        // receiveResult below so the request matches.
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        ActivitySendGroupSmsToMember picker = Robolectric.buildActivity(ActivitySendGroupSmsToMember.class, pick).setup().get();
        Staff.idle(1500);
        picker.findViewById(R.id.iv_select_all_person).performClick();
        picker.findViewById(R.id.tv_sure_selected_person).performClick();
        // The picker's result code and intent are passed to the SMS screen here; the test hands
        // them over itself.
        shadowOf(sms).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Select-all over the canned members yields one person.
        assertEquals("已选择1人", ((TextView) sms.findViewById(R.id.tv_select_person_prompt)).getText().toString());

        sms.findViewById(R.id.ry_send_sms).performClick();
        assertEquals("短信内容不能为空", Staff.toast());
        ((EditText) sms.findViewById(R.id.et_send_sms_content)).setText("周末会员日");
        sms.findViewById(R.id.ry_send_sms).performClick();
        Staff.idle(800);

        Intent app = shadowOf(sms).getNextStartedActivity();
        // The smsto: URI carries the recipient's number and the sms_body extra carries the text.
        assertEquals("smsto:13900000000", app.getDataString());
        assertEquals("周末会员日", app.getStringExtra("sms_body"));
        Map<String, String> record = backend.lastRequest("club/membership/maintain/add-membership-sms-record").fields;
        assertEquals("1", record.get("type"));
        // The batch is recorded as type 1, with a count of 1 and a JSON array holding member id
        // 80.
        assertEquals("1", record.get("count"));
        assertEquals("[80]", record.get("vipIdArray"));
    }

    @Test
    public void membershipStaffReadsWhatWasSent() throws Exception {
        BackendServer backend = Backend.load("staff-group-sms");
        Staff.logIn("membership");
        ActivitySendGroupSmsToMemberRecord.redirectToActivity(RuntimeEnvironment.getApplication(), ActivitySendGroupSmsToMemberRecord.TYPE_ROLE_MEMBER);
        ActivitySendGroupSmsToMemberRecord records = Robolectric.buildActivity(ActivitySendGroupSmsToMemberRecord.class, Staff.started()).setup().get();
        Staff.idle(1500);

        Map<String, String> asked = backend.lastRequest("club/membership/maintain/get-sms-record-list").fields;
        assertEquals("1", asked.get("type"));
        // The record request asks for type 1 with a page size of 20.
        assertEquals("20", asked.get("limit"));
        ListView list = records.findViewById(R.id.fl_sms_send_record);
        assertEquals("周末会员日", ((TextView) Staff.row(list, 0).findViewById(R.id.tv_sms_record_content)).getText().toString());
    }
}
