/*
 * Builds the main screen in the new home mode and checks its five sections against the
 * "fitness-jobs-new" script, then its pull-to-refresh guard. tapFirst lays a section's
 * RecyclerView out by hand so its first child exists to click, and more clicks a section's
 * get_more control. Both return the start their click caused, read straight away. The refresh test
 * takes the SwipeRefreshLayout's listener by reflection and calls it twice in a row, checking for
 * one reload and a refusal toast.
 */
package com.galvebex.healthaide.newfitness.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityClubActivities;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The new home's coach, group class, club activity, check-in and web sections: items and "more" open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FitnessJobsTest {

    private static Intent tapFirst(ActivityMain main, View section, int listId) {
        RecyclerView items = (RecyclerView) section.findViewById(listId);
        // RecyclerView attaches item views only during layout, so the list is measured and laid
        // out at 1000 by 400 before its first child is clicked.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 400);
        items.getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String more(ActivityMain main, View section) {
        section.findViewById(R.id.get_more).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void sectionsOpenTheirPagesAndMoreScreens() throws Exception {
        FitnessSession.login(3);
        // The flag is set to 1 before the main screen is built, so the screen reads it while it is
        // being built.
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        Backend.load("fitness-jobs-new");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        // Starts caused by building the main screen are dropped, so each helper reads the start of
        // its own click.
        shadowOf(main).clearNextStartedActivities();
        LinearLayout sections = (LinearLayout) main.findViewById(R.id.content_main_new_fitness);
        assertEquals(5, sections.getChildCount());

        View coaches = sections.getChildAt(0);
        Intent coach = tapFirst(main, coaches, R.id.recyclerview_new_fitness_personal_training);
        assertEquals("http://127.0.0.1:1/coach/3", coach.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(ActivityFitnessCoach.class.getName(), more(main, coaches));

        View league = sections.getChildAt(1);
        Intent course = tapFirst(main, league, R.id.recyclerview_new_fitness_today_league);
        assertEquals("http://127.0.0.1:1/course/1", course.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(ActivityScheduleTable.class.getName(), more(main, league));

        View activities = sections.getChildAt(2);
        // The activities section reuses the league list's id; findViewById is scoped to the
        // section view, so each section finds its own list.
        Intent activity = tapFirst(main, activities, R.id.recyclerview_new_fitness_today_league);
        assertEquals("http://127.0.0.1:1/act/2", activity.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(ActivityClubActivities.class.getName(), more(main, activities));

        // The check-in section's get_more opens the diary, with user id "42" in the intent.
        sections.getChildAt(3).findViewById(R.id.get_more).performClick();
        Intent diary = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFitnessDiary.class.getName(), diary.getComponent().getClassName());
        assertEquals("42", diary.getStringExtra("INTENT_USER_ID"));

        sections.getChildAt(4).findViewById(R.id.get_more).performClick();
        // The web section's more opens the wiki URL, the only value read from that intent.
        assertEquals("http://127.0.0.1:1/wiki", shadowOf(main).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
    }

    /** Pulling to refresh reloads the sections; a second pull within two seconds is refused with "操作过快". */
    @Test
    public void aSecondPullWithinTwoSecondsIsRefused() throws Exception {
        FitnessSession.login(3);
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        BackendServer backend = Backend.load("fitness-jobs-new");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_main_new_fitness);
        // mListener is a private field of the support SwipeRefreshLayout; reading it lets the test
        // call onRefresh directly, as a finished pull would, without simulating touch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);

        // The two onRefresh calls come back to back, well within two seconds, so only one extra
        // posts/homeConfiguarable request may be sent and the last toast must be the refusal.
        int loads = Backend.count(backend, "posts/homeConfiguarable");
        pull.onRefresh();
        pull.onRefresh();
        Backend.idle(800);
        assertEquals(loads + 1, Backend.count(backend, "posts/homeConfiguarable"));
        assertEquals("操作过快", ShadowToast.getTextOfLatestToast());
        // After the reload the section count is still 5, so reloading does not add sections to
        // those already shown.
        assertEquals(5, ((LinearLayout) main.findViewById(R.id.content_main_new_fitness)).getChildCount());
    }

}
