/*
 * Robolectric tests that drive two staff hub screens, the coach hub and the membership hub,
 * against a backend loaded from the "staff-hubs" data set. Each test calls the screen's static
 * redirectToActivity, takes the intent it started from the application shadow and builds the
 * activity from that intent, so the screen gets the same extras the redirect sets. Backend.idle
 * then gives the screen time to fill its rows. The test then taps one row and checks which
 * activity the tap started.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffHubsTest {
    private Application app;

    /**
     * Seeds the stored session, user id and club id before every test, so the hub screens find a
     * logged-in user in SPUtils when they build their requests.
     */
    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance().putString("user_sess", "s-1");
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putInt("user_club_id", 3);
    }

    @Test
    public void coachHubListsItsEntriesAndOpensStudents() throws Exception {
        Backend.load("staff-hubs");
        ActivityMyCoach.redirectToActivity(app, "我是教练");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityMyCoach hub = Robolectric.buildActivity(ActivityMyCoach.class, intent).setup().get();
        // Waits up to 1000 ms for the hub's backend calls, so the rows checked below have been
        // added.
        Backend.idle(1000);

        assertEquals("我是教练", ((TextView) hub.findViewById(R.id.tv_title)).getText().toString());
        LinearLayout rows = hub.findViewById(R.id.ly_coach_content);
        // With this data set the coach hub has exactly two rows, and the first shows an unread
        // count of 2 in a visible badge.
        assertEquals(2, rows.getChildCount());
        TextView badge = rows.getChildAt(0).findViewById(R.id.tv_my_director_content_item_message_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The click goes to the row's inner ly_content_all_item view, not to the row itself.
        rows.getChildAt(1).findViewById(R.id.ly_content_all_item).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityCoachToStudentList.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void membershipHubOpensPotentialCustomers() throws Exception {
        Backend.load("staff-hubs");
        ActivityMyMembership.redirectToActivity(app, "我是会籍");
        ActivityMyMembership hub = Robolectric.buildActivity(ActivityMyMembership.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1000);

        LinearLayout rows = hub.findViewById(R.id.ly_member_ship_content);
        rows.getChildAt(0).findViewById(R.id.ly_content_all_item).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActivityPotential.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so reading 1 shows that the membership row put
        // PAGE_TYPE into the intent.
        assertEquals(1, next.getIntExtra("PAGE_TYPE", 0));
    }
}
