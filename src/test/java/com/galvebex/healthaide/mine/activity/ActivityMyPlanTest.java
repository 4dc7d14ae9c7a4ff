/*
 * Robolectric tests for the my-plan screen, its plan list and its training reminder. open() logs
 * in, starts the screen through its own redirect intent, and idles the fake backend loaded from
 * the "mine-plan" fixture, so the list and the reminder setting are on screen. The tests then
 * drive row taps, row buttons, long presses, the list footer and the title add button. They check
 * the requests the backend recorded, toasts, started activities and the reminder service. Pausing
 * the controller is what makes the screen send its reminder setting and start or stop
 * ServiceRemindsMessage, so each test pauses last.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.service.ServiceRemindsMessage;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyPlanTest {

    /**
     * Logs in before the redirect so the session exists when the screen is created. It returns the
     * controller rather than the activity so that tests can pause it later.
     */
    private static ActivityController<ActivityMyPlan> open() throws Exception {
        MineSession.login(7, 3);
        ActivityMyPlan.redirectToActivity(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityMyPlan> controller = Robolectric.buildActivity(ActivityMyPlan.class, intent).setup();
        Backend.idle(1500);
        MineSession.settle();
        return controller;
    }

    /**
     * Builds a fresh view for the adapter position instead of reading an on-screen child. After a
     * data change the test calls row again to see the new labels.
     */
    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_my_plan);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myPlansShowTheReminderAndSwitchTheCurrentPlan() throws Exception {
        BackendServer backend = Backend.load("mine-plan");
        ActivityController<ActivityMyPlan> controller = open();
        Activity activity = controller.get();
        assertEquals("7:05", ((TextView) activity.findViewById(R.id.tv_my_plan_remind_time)).getText().toString());
        View second = row(activity, 1);
        assertEquals("我的增肌", ((TextView) second.findViewById(R.id.tv_item_my_plan_title)).getText().toString());
        assertEquals("设为当前计划", ((TextView) second.findViewById(R.id.tv_item_my_plan_choose)).getText().toString());

        // a tap opens the row's menu
        ((ListView) activity.findViewById(R.id.lv_my_plan)).performItemClick(second, 1, 12);
        MineSession.settle();
        // The choose button is clicked on the view built before the tap. Record ids (102 here) and
        // plan ids (12, passed as the row id and later sent as intent_plan_id) are separate
        // values, and set-current sends the record id.
        second.findViewById(R.id.tv_item_my_plan_choose).performClick();
        Backend.idle(1000);
        assertEquals("102", backend.lastRequest("plans/set-current-record").fields.get("recordId"));
        // After the switch, row 1 reads as the current plan and row 0 shows the set-as-current
        // label.
        assertEquals("当前计划", ((TextView) row(activity, 1).findViewById(R.id.tv_item_my_plan_choose)).getText().toString());
        assertEquals("设为当前计划", ((TextView) row(activity, 0).findViewById(R.id.tv_item_my_plan_choose)).getText().toString());

        // Row 2 holds an expired plan: viewing it only shows a toast. Viewing row 1 opens the web
        // page with the plan URL and plan id 12.
        row(activity, 2).findViewById(R.id.tv_item_my_plan_view).performClick();
        assertEquals("此计划已过期", ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.tv_item_my_plan_view).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/plan/12", plan.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(12, plan.getIntExtra("intent_plan_id", 0));

        // reminder: Wednesday on, switch off; leaving the screen stops the reminder and sends the setting
        activity.findViewById(R.id.tv_my_plan_day3).performClick();
        activity.findViewById(R.id.iv_my_plan_remind_switch).performClick();
        controller.pause();
        Backend.idle(1000);
        BackendServer.Request setting = backend.lastRequest("plans/set-setting");
        assertEquals("7:05", setting.fields.get("time"));
        assertEquals("0", setting.fields.get("enabled"));
        // The days are compared as a set, so the test does not depend on their order in the
        // comma-separated field. The switch tap has turned the reminder off, which is why enabled
        // is sent as 0.
        assertEquals(new HashSet<>(Arrays.asList("1", "3", "7")), new HashSet<>(Arrays.asList(setting.fields.get("days").split(","))));
        // Pausing with the reminder off also stops the reminder service.
        assertEquals(ServiceRemindsMessage.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheSettingArrivesKeepsItOnTheServer() throws Exception {
        BackendServer backend = Backend.load("mine-plan");
        MineSession.login(7, 3);
        // The screen is created and paused without idling the backend, so it leaves before the
        // reminder setting has arrived. It must then send no set-setting request, which leaves the
        // server's copy as it was.
        Robolectric.buildActivity(ActivityMyPlan.class).create().start().resume().pause();
        Backend.idle(1000);
        assertEquals(0, Backend.count(backend, "plans/set-setting"));
    }

    @Test
    public void plansAreDeletedAndAddedThroughTheirDialogs() throws Exception {
        BackendServer backend = Backend.load("mine-plan");
        ActivityController<ActivityMyPlan> controller = open();
        Activity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.lv_my_plan);
        // Long-pressing row 0 and confirming the dialog unsubscribes record 101. The row count
        // subtracts the footers because the adapter counts the add footer as an item.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("101", backend.lastRequest("plans/unsubscribe").fields.get("recordId"));
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        // the footer opens the add dialog
        list.performItemClick(null, 2, 0);
        // Position 2 is the footer because the deletion left two plans. The dialog's system entry
        // opens the system plan list. The title add button opens the same dialog, whose own-plan
        // entry opens the plan-making list.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_add_plan_menu_system).performClick();
        assertEquals(ActivitySystemPlan.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.lay_title_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_add_plan_menu_mine).performClick();
        assertEquals(ActivityMakePlanList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The reminder was never switched off in this test, so pausing starts
        // ServiceRemindsMessage with the reminder time rather than stopping it.
        controller.pause();
        Intent reminder = shadowOf(activity).getNextStartedService();
        assertNotNull(reminder);
        assertEquals("7:05", reminder.getStringExtra(ServiceRemindsMessage.INTENT_TRAINING_DAY_TIME));
    }
}
