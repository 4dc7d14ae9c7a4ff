/*
 * Robolectric tests for the fitness part of the main screen. They check that the plan card, plan
 * settings, school row and picture link each start the expected activity, that an expired plan
 * shows a toast instead, and that the check-in screen reuses the cover the main screen preloaded.
 * Each test logs in with FitnessSession, loads a data set, builds ActivityMain and waits for its
 * requests. The first two then clear the queue of started activities, so tap returns only what its
 * own click starts.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.content.Intent;
import android.widget.EditText;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.fitness.activity.ActivityFitnessSchool;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The fitness home's plan card, school row and picture link. */
@RunWith(RobolectricTestRunner.class)
public class FitnessJobsTest {

    /**
     * Clicks the view with the given id and returns the next started intent, or null when nothing
     * was started.
     */
    private static Intent tap(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeOpensThePlanTheSchoolAndTheLink() throws Exception {
        FitnessSession.login(3);
        Backend.load("fitness-jobs");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        shadowOf(main).clearNextStartedActivities();

        Intent plan = tap(main, R.id.lay_main_fitness_plan_info);
        assertEquals(ActivityWeb.class.getName(), plan.getComponent().getClassName());
        // The plan opens in ActivityWeb at the plan link, with plan id 7 passed as an extra.
        assertEquals("http://127.0.0.1:1/plan/7", plan.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(7, plan.getIntExtra("intent_plan_id", 0));
        assertEquals(ActivityMyPlan.class.getName(), tap(main, R.id.iv_main_fitness_plan_setting).getComponent().getClassName());
        assertEquals(ActivityFitnessSchool.class.getName(), tap(main, R.id.lay_main_fitness_school).getComponent().getClassName());
        Intent link = tap(main, R.id.lay_main_fitness_image_url);
        assertEquals("http://127.0.0.1:1/ad", link.getStringExtra(ActivityWeb.INTENT_URL));
    }

    @Test
    public void anExpiredPlanDoesNotOpen() throws Exception {
        FitnessSession.login(3);
        Backend.load("fitness-jobs-expired");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        shadowOf(main).clearNextStartedActivities();

        // With the expired data set the plan click starts nothing and shows a toast instead.
        assertNull(tap(main, R.id.lay_main_fitness_plan_info));
        assertEquals("此计划已过期", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The main screen fetches the check-in cover when the club is known; the check-in then shows it without asking
     * again, and imports the current plan's actions into its text.
     */
    @Test
    public void theCheckInUsesTheStartCoverAndImportsThePlanActions() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-jobs");
        // Pauses the Choreographer so frame callbacks do not run on their own; settle then lets
        // the main screen's requests complete.
        ShadowChoreographer.setPaused(true);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FitnessSession.settle(1000);
        // The request count at this point marks where the check-in's own requests begin, so the
        // loop below looks only at those.
        int asked = backend.getRequests().size();
        // The main screen has stored the check-in share URL under this key before the check-in
        // opens.
        assertEquals("http://127.0.0.1:1/share", SPUtils.getInstance().getString("sp_check_preload_share_url"));

        ActivityCheck check = Robolectric.buildActivity(ActivityCheck.class, tap(main, R.id.lay_main_fitness_top)).setup().get();
        FitnessSession.settle(1500);
        // None of the check-in's requests may fetch the diary background, because the check-in
        // reuses what the main screen already stored.
        for (BackendServer.Request request : backend.getRequests().subList(asked, backend.getRequests().size())) {
            assertNotEquals("user/diarys/get-diary-bg", request.path);
        }
        // Import fills the text with the check-in day line, the plan's day line and the plan's
        // actions, one per line.
        check.findViewById(R.id.lay_check_import_actions).performClick();
        assertEquals("#健身打卡#第6天\n#减脂计划#第4天\n深蹲 4x12",
                ((EditText) check.findViewById(R.id.et_check_content)).getText().toString());
    }
}
