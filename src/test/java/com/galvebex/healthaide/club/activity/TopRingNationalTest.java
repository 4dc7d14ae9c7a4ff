/*
 * Checks the national circle's pinned-topic list reached from the club tab's "更多" link. After
 * leaving the club, the test opens the top-ring screen from the intent the main activity started.
 * It then uses the long-press menu helpers to like the first pinned topic and unpin the second. It
 * asserts that both actions go to the interest-circle endpoints with that circle's ids, and that
 * the club-circle like endpoint is never called.
 */
package com.galvebex.healthaide.club.activity;

import android.content.Intent;
import android.widget.ListView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubMenus;
import com.galvebex.healthaide.club.ClubSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopRingNationalTest {

    /** The national circle's pinned list ("更多"): like and unpin act on the circle's topic, not on a club-circle one. */
    @Test
    public void pinnedNationalTopicsActThroughTheInterestCircle() throws Exception {
        BackendServer backend = Backend.load("club-national");
        ClubSession.login(7, 3, 2);
        // Leaving the club switches the club tab to the national circle, and its "更多" link opens
        // the pinned list.
        ActivityMain main = ClubSession.leaveClubOnClubTab();
        main.findViewById(R.id.tv_top_more).performClick();
        Intent top = shadowOf(main).getNextStartedActivity();
        ActivityTopRing ring = Robolectric.buildActivity(ActivityTopRing.class, top).setup().get();
        ListView list = (ListView) ring.findViewById(R.id.lv_top_ring);

        // `choose` opens a row's long-press menu and picks the entry with that label; `open`
        // returns the labels it shows.
        ClubMenus.choose(list.getChildAt(0), "赞一下");
        Backend.idle(800);
        Map<String, String> up = backend.lastRequest("interestCircles/up").fields;
        // The like carries the national circle id 9 and the first pinned topic's id 51.
        assertEquals("9", up.get("circleId"));
        assertEquals("51", up.get("trendsId"));
        // Once liked, the first menu entry toggles to unlike.
        assertEquals("取消赞", ClubMenus.open(list.getChildAt(0)).get(0));

        ClubMenus.choose(list.getChildAt(1), "取消置顶");
        Backend.idle(800);
        assertEquals("52", backend.lastRequest("interestCircles/setToplist").fields.get("trendsId"));
        // Unpinning topic 52 removes it from the list straight away, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        // `lastRequest` is null for a path never hit, which shows no club-circle like was sent.
        assertEquals(null, backend.lastRequest("club/circles/up"));
    }
}
