/*
 * Covers the coach list with two backend scenarios: "club-pages" with coaches and "club-empty"
 * without. The first test opens the screen through redirectToActivity, so the title passed in is
 * checked, then counts the loaded coaches and taps one. The second builds the activity with no
 * intent at all. It checks only which of the empty page and the list is visible.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.fitness.activity.ActivityCoachOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFitnessCoachTest {

    /** The club menu's coach entry: the club's coaches, a tap opens booking with that coach. */
    @Test
    public void coachListOpensBooking() throws Exception {
        Backend.load("club-pages");
        ClubSession.login(7, 3, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityFitnessCoach.redirectToActivity(app, "教练");
        ActivityFitnessCoach activity = Robolectric.buildActivity(ActivityFitnessCoach.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        // The title shown is the string handed to redirectToActivity.
        assertEquals("教练", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_fitness_coach);
        // Footer views are subtracted so that only coach rows are counted, which must give two.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 1 is the second coach. The started ActivityCoachOrder intent must carry that
        // coach as the serializable "coach" extra, whose nickname is compared.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCoachOrder.class.getName(), order.getComponent().getClassName());
        assertEquals("王教练", ((ItemCoach) order.getSerializableExtra("coach")).nickname);
    }

    /** A club without coaches: the empty page instead of the list. */
    @Test
    public void noCoachesShowsTheEmptyPage() throws Exception {
        Backend.load("club-empty");
        ClubSession.login(7, 3, 0);
        // Built without the redirect helper, so no title extra is present; only the visibility of
        // the two views is asserted.
        ActivityFitnessCoach activity = Robolectric.buildActivity(ActivityFitnessCoach.class).setup().get();
        Backend.idle(1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_empty_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_fitness_coach).getVisibility());
    }
}
