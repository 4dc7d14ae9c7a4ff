/*
 * Checks where each row of the club activities list leads, for member 7 of club 3 with the
 * "club-pages" scenario loaded. The intent comes from redirectHealthInvitationAcyivity called on
 * the application and is replayed into the built activity. After Backend.idle, rows are clicked by
 * position and the next started activity is read from the activity's shadow, so each click is
 * checked right after it.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityClubActivitiesTest {

    /** The club menu's activities entry: a club activity opens its page, the system one the invitation poster. */
    @Test
    public void activitiesOpenTheirPages() throws Exception {
        Backend.load("club-pages");
        ClubSession.login(7, 3, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityClubActivities.redirectHealthInvitationAcyivity(app, "俱乐部活动");
        ActivityClubActivities activity = Robolectric.buildActivity(ActivityClubActivities.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        ListView list = (ListView) activity.findViewById(R.id.lv_health_invitation);
        // performItemClick with the row view and its position calls the list's item listener as a
        // tap would. Row 0 must start ActivityWeb and row 1 ActivityTogether.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(ActivityTogether.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
