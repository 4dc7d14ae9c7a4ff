/*
 * Checks the club tab for a certified member: the tab shows the club name and its fitness-circle
 * entry, and it builds one menu row per club entry the fixture leaves visible. Each row and the
 * circle entry are clicked in turn, and the activity class each one starts is asserted.
 */
package com.galvebex.healthaide.club.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.activity.ActivityFitnessCoach;
import com.galvebex.healthaide.club.activity.ActivityScheduleTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainCertifiedClubTest {

    /** A member's club tab: the club, its fitness circle and the menu entries the club shows, each opening its page. */
    @Test
    public void clubTabShowsTheClubAndItsMenu() throws Exception {
        Backend.load("club-info");
        ClubSession.login(7, 3, 0);
        // The club tab is opened by clicking it, and the club data arrives asynchronously, hence
        // the wait.
        ActivityMain main = ClubSession.startMain();
        main.findViewById(R.id.lay_main_tab_club).performClick();
        Backend.idle(1500);

        assertEquals("力健俱乐部", ((TextView) main.findViewById(R.id.tv_certified_club_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_certified_club_circle).getVisibility());
        LinearLayout items = (LinearLayout) main.findViewById(R.id.lay_certified_club_items);
        // the hidden news entry is left out
        assertEquals(2, items.getChildCount());
        assertEquals("课程表", ((TextView) items.getChildAt(1).findViewById(R.id.tv_certified_club_item_name)).getText().toString());

        // The rows are clicked in their display order, so each started intent matches the row just
        // clicked.
        items.getChildAt(0).performClick();
        assertEquals(ActivityFitnessCoach.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        items.getChildAt(1).performClick();
        assertEquals(ActivityScheduleTable.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lay_certified_club_circle).performClick();
        assertEquals(ActivityCircleTopicList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
