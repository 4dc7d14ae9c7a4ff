/*
 * Walks a coach through four screens, each started through its redirect and built from the intent
 * that redirect started. They cover the card-deduction QR screen and its polling, this month's
 * deduction records, the card-type filter when no card types load, and cancelling a student's
 * group-course booking. Every test loads a backend scenario first, then checks both the requests
 * sent and the texts shown.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityPlanWeb;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachWorkTest {

    @Test
    public void coachShowsTheQrAndWaitsForStudentAndReceptionist() throws Exception {
        BackendServer backend = Backend.load("staff-use-card");
        Staff.logIn("coach");
        ActivityCoachUseCoachCardTimes.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityCoachUseCoachCardTimes screen = Robolectric.buildActivity(ActivityCoachUseCoachCardTimes.class, Staff.started()).setup().get();
        Staff.idle(800);
        assertEquals("一号店", ((TextView) screen.findViewById(R.id.tv_use_times_club_name)).getText().toString());
        // A drawable on the code view shows that the QR image was set.
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_use_times_code)).getDrawable());
        assertEquals("正在等待 学员 和 前台 确认...", ((TextView) screen.findViewById(R.id.tv_use_times_wait)).getText().toString());

        Staff.idle(3500);   // polled every 3 s
        // The poll sends conformCode c-77; after one poll the student line shows the confirmation
        // and the card name, while the receptionist is still awaited.
        assertEquals("c-77", backend.lastRequest("page/ThirdConform/ptChkStatus").fields.get("conformCode"));
        assertEquals("学员 张三 已确认", ((TextView) screen.findViewById(R.id.tv_use_times_student)).getText().toString());
        assertEquals("私教卡20节", ((TextView) screen.findViewById(R.id.tv_use_times_card_name)).getText().toString());
        assertEquals("正在等待 前台 确认...", ((TextView) screen.findViewById(R.id.tv_use_times_receptionist)).getText().toString());

        screen.findViewById(R.id.lay_title_back).performClick();
        // Back does not leave while the deduction is pending; a dialog asks instead whether to
        // give it up.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title).getVisibility());
        assertEquals("确认要放弃本次消课吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
    }

    @Test
    public void coachReadsThisMonthsDeductionsAndOpensTheLessonPlan() throws Exception {
        BackendServer backend = Backend.load("staff-records");
        Staff.logIn("coach");
        ActivityCoachEliminateCourseRecord.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityCoachEliminateCourseRecord records = Robolectric.buildActivity(ActivityCoachEliminateCourseRecord.class, Staff.started()).setup().get();
        Staff.idle(2000);

        boolean monthAsked = false;
        for (BackendServer.Request request : backend.getRequests()) {
            // OR-ing over every recorded request passes if any getClassQuery call had type mouth,
            // whatever else was sent after it, which lastRequest alone could not show.
            monthAsked |= request.path.equals("club/coache/getClassQuery") && "mouth".equals(request.fields.get("type"));
        }
        assertTrue(monthAsked);
        assertEquals("3 次", ((TextView) records.findViewById(R.id.tv_sort_record_count)).getText().toString());
        ListView month = records.findViewById(R.id.foot_lv_eliminate_course_record);
        View row = Staff.row(month, 0);
        assertEquals("私教卡20节", ((TextView) row.findViewById(R.id.tv_card_name)).getText().toString());
        // Tapping a record opens the web page for its lesson plan.
        month.performItemClick(row, 0, 0);

        Intent plan = Staff.started();
        assertEquals(ActivityPlanWeb.class.getName(), plan.getComponent().getClassName());
    }

    @Test
    public void coachWithoutCardTypesTapsTheCardTypeLabel() throws Exception {
        BackendServer backend = Backend.load("staff-records");
        // An answer of cn 1 for getCardType overrides the scenario, so no card types load.
        Staff.answer(backend, "{\"club/coache/getCardType\": {\"cn\": 1, \"message\": \"\"}}");
        Staff.logIn("coach");
        ActivityCoachEliminateCourseRecord.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityCoachEliminateCourseRecord records = Robolectric.buildActivity(ActivityCoachEliminateCourseRecord.class, Staff.started()).setup().get();
        Staff.idle(1500);
        records.findViewById(R.id.rb_eliminate_course_record_sort_card_type).performClick();
        records.findViewById(R.id.tv_sort_type).performClick();
        // A popup may or may not appear without card types, so its confirm is pressed only when
        // one exists; either way the label must keep its all-card-types text.
        if (shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null) {
            Staff.popup().findViewById(R.id.tv_confirm).performClick();
        }
        assertEquals("所有卡种", ((TextView) records.findViewById(R.id.tv_sort_type)).getText().toString());
    }

    @Test
    public void coachCancelsAGroupCourseBookingFromItsStudents() throws Exception {
        BackendServer backend = Backend.load("staff-group-course");
        Staff.logIn("coach");
        ActivityCoachToOrderGroupCourse.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityCoachToOrderGroupCourse courses = Robolectric.buildActivity(ActivityCoachToOrderGroupCourse.class, Staff.started()).setup().get();
        Staff.idle(1500);
        ListView list = courses.findViewById(R.id.fv_order_group_course);
        list.performItemClick(Staff.row(list, 0), 0, 0);
        ActivityCoachToGroupCourseDetail detail = Robolectric.buildActivity(ActivityCoachToGroupCourseDetail.class, Staff.started()).setup().get();
        Staff.idle(1500);
        // The detail requests course id 30, taken from the tapped row.
        assertEquals("30", backend.lastRequest("club/coache/getSyllabusGroupOneInfo").fields.get("id"));
        ListView periods = detail.findViewById(R.id.footer_lv_group_course_detail);
        // Header views take the first list positions, so the first period sits at the header
        // count, and that number is also its position for performItemClick.
        int first = periods.getHeaderViewsCount();
        periods.performItemClick(Staff.row(periods, first), first, 0);

        // The detail starts the student list for a result, and the intent is read from that
        // record.
        Intent students = shadowOf(detail).getNextStartedActivityForResult().intent;
        ActivityCoachToGroupCourseStudentList booked = Robolectric.buildActivity(ActivityCoachToGroupCourseStudentList.class, students).setup().get();
        Staff.idle(800);
        ListView names = booked.findViewById(R.id.lv_group_course_student_list);
        // A long press on the first student opens a list dialog of actions whose first item
        // cancels the booking.
        Staff.row(names, 0).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        items.performItemClick(Staff.row(items, 0), 0, 0);
        Staff.idle(800);

        // The cancel sends booking id 9001 and coach id 5, after which the booked count reads 0.
        assertEquals("9001", backend.lastRequest("club/coache/cancelSubscribe").fields.get("id"));
        assertEquals("5", backend.lastRequest("club/coache/cancelSubscribe").fields.get("coachId"));
        assertEquals("已约0人", ((TextView) booked.findViewById(R.id.tv_ordered_person_count)).getText().toString());
    }
}
