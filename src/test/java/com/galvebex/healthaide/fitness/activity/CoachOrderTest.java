/*
 * Covers a member's bookings on a coach's timetable. open() logs in with an empty role, starts the
 * booking screen for a coach built in place, and waits for its slots. The two tests then book a
 * free half hour and cancel the member's own waiting booking. Each test loads its scenario before
 * open(), so it is in place for the screen's first requests.
 */
package com.galvebex.healthaide.fitness.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoachOrderTest {

    private ActivityCoachOrder open() throws Exception {
        Staff.logIn("");
        ItemCoach coach = new ItemCoach();
        // id and userId differ so that the booking request shows which one is sent as coachId.
        coach.id = 5;
        coach.userId = 50;
        coach.nickname = "李教练";
        ActivityCoachOrder.redirectToActivity(RuntimeEnvironment.getApplication(), coach, ActivityCoachOrder.TYPE_MAIN_FITNESS);
        ActivityCoachOrder activity = Robolectric.buildActivity(ActivityCoachOrder.class, Staff.started()).setup().get();
        Backend.idle(800);
        return activity;
    }

    @Test
    public void memberBooksAFreeHalfHourGivingThePhoneFirst() throws Exception {
        BackendServer backend = Backend.load("staff-coach-order");
        ActivityCoachOrder activity = open();
        assertEquals("李教练", ((TextView) activity.findViewById(R.id.tv_coach_name)).getText().toString());
        RecyclerView slots = activity.findViewById(R.id.recycle_view_content);

        Staff.row(slots, 0).findViewById(R.id.all_item).performClick();
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        // no phone stored yet: the phone dialog comes first
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        // An empty phone is refused with a toast, and the dialog stays available for a second
        // entry.
        assertEquals("手机号码不能为空", Staff.toast());
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ordering_coach_getpho)).setText("13800000000");
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Backend.idle(800);

        Map<String, String> book = backend.lastRequest("club/coache/book").fields;
        // coachId carries the coach's id, 5, not its userId, 50.
        assertEquals("5", book.get("coachId"));
        assertEquals("13800000000", book.get("phone"));
        assertEquals("1704099600", book.get("dayFromTime"));
        // The entered phone is also saved to the member's profile through a separate request.
        assertEquals("13800000000", backend.lastRequest("users/save-profile").fields.get("phone"));
        assertEquals("预约成功", Staff.toast());
        // A successful booking marks the current coach held in SPUtils as ordered by the user.
        assertTrue(SPUtils.getInstance().getCurrentCoach().isUserOrderedCoach);
    }

    @Test
    public void memberCancelsAWaitingBookingAfterConfirming() throws Exception {
        BackendServer backend = Backend.load("staff-coach-order");
        SPUtils.getInstance().putString("user_phone", "13800000000");
        ActivityCoachOrder activity = open();
        RecyclerView slots = activity.findViewById(R.id.recycle_view_content);

        // 09:00-12:00 free (6 cells), then the member's own waiting booking
        Staff.row(slots, 6).findViewById(R.id.all_item).performClick();
        // A tap on the member's own booking opens a popup of actions instead of a booking dialog,
        // and its cancel item still asks for confirmation.
        Staff.popup().findViewById(R.id.lay_order_popup_item_cancel).performClick();
        Staff.clickInDialog(R.id.tv_dialog_confirm);
        Backend.idle(800);

        assertEquals("41", backend.lastRequest("club/coache/canel-book").fields.get("scheduleId"));
        assertEquals("已取消", Staff.toast());
    }
}
