/*
 * Taps each of the seven discovery covers laid out for a club member and checks the screen each
 * one opens. It also checks that tapping the category cover twice does not grow its entry list.
 * openDiscovery logs in, opens the discovery tab and clears the intents started on the way, so
 * each tap() reads only the intent its own click started.
 */
package com.galvebex.healthaide.behave.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityBehaveDetail;
import com.galvebex.healthaide.behave.model.ItemDiscovery;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.activity.ActivityNewsImageMode;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.mine.activity.ActivityActionFilter;
import com.galvebex.healthaide.mine.activity.ActivityMakePlanList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The discovery covers of the kinds FragmentMainDiscoveryTest leaves out, for a club member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BehaveJobsTest {

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out view, so every
     * position tapped must be on screen.
     */
    private static Intent tap(ActivityMain main, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item_discovery).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A club member's main screen on the discovery tab. */
    private static ActivityMain openDiscovery() throws Exception {
        Backend.load("behave-jobs");
        // Logs in with 3 as the middle value, where FragmentMainDiscoveryTest uses 0; with this
        // login, cover 4 opens the club's mall instead of the store page.
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.startMain();
        main.findViewById(R.id.lay_main_tab_discovery).performClick();
        Backend.idle(1500);
        // Drops intents started while the main screen came up, so the first tap's intent is the
        // next one read.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void coversOfEachKindOpenTheirScreens() throws Exception {
        ActivityMain main = openDiscovery();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_main_discovery);

        // Cover 0 opens the activity detail with id 5 as a string extra.
        Intent theme = tap(main, grid, 0);
        assertEquals(ActivityBehaveDetail.class.getName(), theme.getComponent().getClassName());
        assertEquals("5", theme.getStringExtra("id"));
        assertEquals(ActivityNewsImageMode.class.getName(), tap(main, grid, 1).getComponent().getClassName());
        // The article cover passes its page URL and its cover image for sharing.
        Intent article = tap(main, grid, 2);
        assertEquals("http://127.0.0.1:1/a", article.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals("http://127.0.0.1:1/c.jpg", article.getStringExtra("intent_share_image"));
        // The plan cover carries both the plan page URL and the plan id 7 as an int.
        Intent plan = tap(main, grid, 3);
        assertEquals("http://127.0.0.1:1/plan/7", plan.getStringExtra(ActivityWeb.INTENT_URL));
        assertEquals(7, plan.getIntExtra("intent_plan_id", 0));
        // in a club: the club's mall, not the store page
        assertEquals(ActivityMallHome.class.getName(), tap(main, grid, 4).getComponent().getClassName());
        assertEquals(ActivityMakePlanList.class.getName(), tap(main, grid, 5).getComponent().getClassName());
        assertEquals(ActivityActionFilter.class.getName(), tap(main, grid, 6).getComponent().getClassName());
    }

    /** A category cover opened twice still carries its one entry. */
    @Test
    public void aCategoryOpenedTwiceKeepsOneEntry() throws Exception {
        ActivityMain main = openDiscovery();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_main_discovery);

        // The first tap's intent is thrown away; only the second one is checked, and it must still
        // hold the single entry with id 21.
        tap(main, grid, 1);
        ItemDiscovery item = (ItemDiscovery) tap(main, grid, 1).getSerializableExtra("special_bar_list");
        assertEquals(1, item.specialBarList.size());
        assertEquals(21, item.specialBarList.get(0).id);
    }
}
