/*
 * Uses the club session and the "behave-find" backend script to reach the discovery screen from
 * the mine tab's find row. The screen is built from the intent the main screen started. The test
 * checks the title, that the discovery list holds 40 items after the backend wait, and that the
 * back control closes the screen.
 */
package com.galvebex.healthaide.newfitness;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFindTest {

    /** The "mine" tab's discovery row: the discovery covers on a page of their own. */
    @Test
    public void mineRowOpensDiscovery() throws Exception {
        Backend.load("behave-find");
        ClubSession.login(7, 0, 0);
        ActivityMain main = ClubSession.startMain();
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(500);
        main.findViewById(R.id.lay_mine_find).performClick();

        ActivityFind find = Robolectric.buildActivity(ActivityFind.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.idle(1500);
        assertEquals("发现", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
        // The count is read from the adapter, not from laid-out children, so items that would be
        // off screen are included.
        assertEquals(40, ((RecyclerView) find.findViewById(R.id.rv_main_discovery)).getAdapter().getItemCount());
        find.findViewById(R.id.lay_title_back).performClick();
        // Only the finishing flag is checked; the back control is expected to close the screen
        // without starting another.
        assertEquals(true, find.isFinishing());
    }
}
