/*
 * Loads the discovery covers for a member of no club. It checks that the first five covers open
 * the activities list, Q&A, topic list, system plan and store screens, and that scrolling the grid
 * to its end asks for the next page. The second test builds the find screen on its own, since it
 * holds the same grid id as the main screen's tab.
 */
package com.galvebex.healthaide.behave.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.behave.activity.ActivityDiscoverActivitys;
import com.galvebex.healthaide.behave.activity.ActivityDiscoverQuestion;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityStore;
import com.galvebex.healthaide.mine.activity.ActivitySystemPlan;
import com.galvebex.healthaide.newfitness.ActivityFind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentMainDiscoveryTest {

    /**
     * Reads the next intent the main screen started, so it assumes the tap started one; a cover
     * that starts nothing would throw here.
     */
    private static String tap(ActivityMain main, RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_item_discovery).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    /** The discovery tab: the covers of find/get-list, each opening the screen of its type. */
    @Test
    public void coversOpenTheirScreens() throws Exception {
        BackendServer backend = Backend.load("behave-find");
        ClubSession.login(7, 0, 0);
        ActivityMain main = ClubSession.startMain();
        main.findViewById(R.id.lay_main_tab_discovery).performClick();
        Backend.idle(1500);

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_main_discovery);
        // 40 covers from the first load, which the paging test treats as two full pages.
        assertEquals(40, grid.getAdapter().getItemCount());
        // The list request carries clubId 0 for this login.
        assertEquals("0", backend.lastRequest("find/get-list").fields.get("clubId"));
        assertEquals(ActivityDiscoverActivitys.class.getName(), tap(main, grid, 0));
        assertEquals(ActivityDiscoverQuestion.class.getName(), tap(main, grid, 1));
        assertEquals(ActivityCircleTopicList.class.getName(), tap(main, grid, 2));
        assertEquals(ActivitySystemPlan.class.getName(), tap(main, grid, 3));
        // no club: the store page, not the club's mall
        assertEquals(ActivityStore.class.getName(), tap(main, grid, 4));
    }

    /** Two full pages shown: scrolling to the end asks for the next page after the items held. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        BackendServer backend = Backend.load("behave-find");
        ClubSession.login(7, 0, 0);
        ActivityFind find = Robolectric.buildActivity(ActivityFind.class).setup().get();
        Backend.idle(1500);
        RecyclerView grid = (RecyclerView) find.findViewById(R.id.rv_main_discovery);
        // Scrolling to the last of the 40 covers and then 10 more pixels sets off the grid's
        // scroll handling that loads the next page.
        grid.scrollToPosition(39);
        grid.scrollBy(0, 10);
        Backend.idle(1500);

        // The next request starts at 40, the number of covers already held; its 40 more make 80.
        assertEquals("40", backend.lastRequest("find/get-list").fields.get("start"));
        // 80 covers and the loading footer
        assertEquals(81, grid.getAdapter().getItemCount());
    }
}
