/*
 * Checks actions on one member's detail screen as membership staff: unbinding the member, setting
 * an attention level and saving a follow-up record. Each test loads the same backend scenario and
 * opens the screen through the shared helper. It performs one action and then checks the last
 * request the backend received at that action's path. It also checks the resulting toast or label.
 */
package com.galvebex.healthaide.fitness.activity;

import android.widget.EditText;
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
public class MemberDetailTest {

    /**
     * Logs in, starts the detail screen for member 80 in maintenance mode, builds it from the
     * started intent and waits for its data. Callers load the scenario first, so the backend is
     * ready before the screen sends its first requests.
     */
    private ActivityMemberDetail open() throws Exception {
        Staff.logIn("membership");
        // as a row of the member list opens it
        ActivityMemberDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 80, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
        ActivityMemberDetail detail = Robolectric.buildActivity(ActivityMemberDetail.class, Staff.started()).setup().get();
        Staff.idle(1000);
        return detail;
    }

    @Test
    public void membershipStaffUnbindsTheMember() throws Exception {
        BackendServer backend = Backend.load("staff-member-detail");
        ActivityMemberDetail detail = open();
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        TextView binding = detail.findViewById(R.id.tv_member_binding_status);
        // For a bound member the status label offers the unbind action.
        assertEquals("解绑", binding.getText().toString());

        binding.performClick();
        Staff.idle(800);

        Map<String, String> sent = backend.lastRequest("club/membership/maintain/unlink-membership").fields;
        // Type "1" together with id "80" tells the backend to unbind this member.
        assertEquals("1", sent.get("type"));
        assertEquals("80", sent.get("id"));
        assertEquals("已解绑会员，可在会员维护右上角“添加会员”中查看", Staff.toast());
    }

    @Test
    public void membershipStaffMarksTheMemberAsHighAttention() throws Exception {
        BackendServer backend = Backend.load("staff-member-detail");
        ActivityMemberDetail detail = open();

        detail.findViewById(R.id.ly_focus_on_tag).performClick();
        // The tag area opens a dialog, and its vip row picks the high-attention level.
        Staff.clickInDialog(R.id.ly_vip);
        Staff.idle(800);

        // That choice is sent as level 2, and once the reply arrives the tag label on screen shows
        // the new level.
        assertEquals("2", backend.lastRequest("club/membership/maintain/set-vip-user-label-level").fields.get("labelLevel"));
        assertEquals("高关注", ((TextView) detail.findViewById(R.id.tv_tag)).getText().toString());
    }

    @Test
    public void aPastedRecordEndingInBlankLinesIsSavedWithoutThem() throws Exception {
        BackendServer backend = Backend.load("staff-member-detail");
        ActivityMemberDetail detail = open();

        ((EditText) detail.findViewById(R.id.et_follow_record)).setText("约了下周体测\n\n");
        // Trailing line breaks are trimmed before sending, so the content field holds the text
        // without them.
        detail.findViewById(R.id.btn_save_record).performClick();
        Staff.idle(800);

        assertEquals("约了下周体测", backend.lastRequest("club/membership/maintain/add-vip-user-record").fields.get("content"));
    }
}
