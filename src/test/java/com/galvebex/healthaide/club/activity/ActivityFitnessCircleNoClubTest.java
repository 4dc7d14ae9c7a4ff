package com.galvebex.healthaide.club.activity;

import android.app.Application;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFitnessCircleNoClubTest {

    /** The fitness circle without a club: joining leads to the member certification and leaves this page. */
    @Test
    public void joinLeadsToCertification() throws Exception {
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityFitnessCircleNoClub.redirectToActivity(app);
        ActivityFitnessCircleNoClub activity = Robolectric.buildActivity(ActivityFitnessCircleNoClub.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.tv_fitness_circle_no_club_join).performClick();
        assertEquals(ActivityClubAuthentiction.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
