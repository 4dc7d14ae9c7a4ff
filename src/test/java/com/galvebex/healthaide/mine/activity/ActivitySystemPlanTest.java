/*
 * Drives the system-plan screen against a scripted backend and checks the whole path of adding a
 * plan. It first counts which tags the screen's plans/get-system-list requests asked for. It then
 * reads the first list row, adds that plan and checks the subscribe request and how the row is
 * redrawn. Next it follows the row's preview button to the web page. A final radio click checks
 * that the pager follows the tab buttons.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySystemPlanTest {

    @Test
    public void systemPlansLoadPerTagAndAreAddedToMyPlans() throws Exception {
        BackendServer backend = Backend.load("mine-system-plan");
        MineSession.login(7, 3);
        // Requests already logged before the screen starts, such as those from login, are skipped:
        // the loop reads only from this index onward, so earlier get-system-list calls cannot add
        // tags.
        int sent = backend.getRequests().size();
        Activity activity = Robolectric.buildActivity(ActivitySystemPlan.class).setup().get();
        Backend.idle(1500);
        MineSession.settle();
        Set<String> tags = new HashSet<>();
        for (BackendServer.Request request : backend.getRequests().subList(sent, backend.getRequests().size())) {
            if (request.path.equals("plans/get-system-list")) {
                tags.add(request.fields.get("tag"));
            }
        }
        // A set keeps each tag once, so four means four distinct tags were asked for, however
        // often any one was repeated.
        assertEquals(4, tags.size());
        assertTrue(tags.contains("塑身"));

        ListView list = (ListView) activity.findViewById(R.id.lv_add_plan_pager);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("七天燃脂", ((TextView) first.findViewById(R.id.tv_item_system_plan_title)).getText().toString());
        // The row id 21 passed here is the same number the subscribe request's planId and the
        // preview URL are expected to carry.
        list.performItemClick(first, 0, 21);
        MineSession.settle();
        first.findViewById(R.id.tv_item_system_plan_add).performClick();
        Backend.idle(1000);
        BackendServer.Request subscribe = backend.lastRequest("plans/subscribe");
        assertEquals("21", subscribe.fields.get("planId"));
        assertEquals("每天20分钟", subscribe.fields.get("content"));
        // A fresh view is asked of the adapter so the checks see the row as the adapter now builds
        // it after the add.
        first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_item_system_plan_added).getVisibility());
        assertEquals("开始训练", ((TextView) first.findViewById(R.id.tv_item_system_plan_preview)).getText().toString());
        first.findViewById(R.id.tv_item_system_plan_preview).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/plan/21", plan.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(true, plan.getBooleanExtra("intent_plan_added", false));

        // Clicking the third radio button must move the pager to index 2.
        activity.findViewById(R.id.rb_add_plan_2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_add_plan)).getCurrentItem());
    }
}
