/*
 * Covers the club tab after a member leaves the club, so that it shows the national interest
 * circle. The first test checks the circle's header, its first pinned topic, the topic count and
 * the pinned-list screen opened with the circle id. The second test goes through the long-press
 * menu, whose entries depend on the like state, the topic's author and the stored user role.
 * `ClubMenus` opens and picks menu entries, and the fixture backend records each action's request.
 */
package com.galvebex.healthaide.club.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubMenus;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.club.activity.ActivityTopRing;
import com.galvebex.healthaide.common.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FragmentMainClubTest {

    /** A member on the club tab leaves the club: the tab shows the national interest circle instead. */
    @Test
    public void leavingTheClubShowsTheNationalCircle() throws Exception {
        BackendServer backend = Backend.load("club-national");
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.leaveClubOnClubTab();

        assertEquals("全国健身圈", ((TextView) main.findViewById(R.id.tv_item_titie)).getText().toString());
        assertEquals("置顶一", ((TextView) main.findViewById(R.id.tv_top_one)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.lv_club);
        // The footer is subtracted because the adapter count includes it, which leaves the three
        // topic rows.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The list is loaded for circle 9, and the same id goes to the pinned list as its "type"
        // extra below.
        assertEquals("9", backend.lastRequest("interestCircles/getList").fields.get("circleId"));

        main.findViewById(R.id.tv_top_more).performClick();
        Intent top = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTopRing.class.getName(), top.getComponent().getClassName());
        assertEquals(9, top.getIntExtra("type", 0));
        ActivityTopRing ring = Robolectric.buildActivity(ActivityTopRing.class, top).setup().get();
        // The pinned list shows two topics; they are the ones `TopRingNationalTest` likes and
        // unpins.
        assertEquals(2, ((ListView) ring.findViewById(R.id.lv_top_ring)).getAdapter().getCount());
    }

    /** The long-press menu: like for all, delete for the author or a manager, pin for a manager. */
    @Test
    public void topicMenuFollowsTheRole() throws Exception {
        BackendServer backend = Backend.load("club-national");
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.leaveClubOnClubTab();
        ListView list = (ListView) main.findViewById(R.id.lv_club);

        // Row 1 is someone else's topic, so a plain member only sees like and comment.
        assertEquals(Arrays.asList("赞一下", "说两句"), ClubMenus.open(list.getChildAt(1)));
        ClubMenus.choose(list.getChildAt(1), "赞一下");
        Backend.idle(800);
        assertEquals("61", backend.lastRequest("interestCircles/up").fields.get("trendsId"));
        // After the like, the same menu shows unlike in place of like.
        assertEquals(Arrays.asList("取消赞", "说两句"), ClubMenus.open(list.getChildAt(1)));

        // Row 2 offers delete, which requires the member to be the topic's author.
        ClubMenus.choose(list.getChildAt(2), "删除");
        Backend.idle(800);
        assertEquals("62", backend.lastRequest("interestCircles/remove-circle").fields.get("trendsId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // The role is read from preferences when a menu is built, so setting it to 2 here makes
        // the next menu a manager's.
        SPUtils.getInstance().putInt("user_role", 2);
        ClubMenus.choose(list.getChildAt(1), "置顶");
        Backend.idle(800);
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
        // For a manager the menu adds delete and, since the topic is now pinned, unpin.
        assertEquals(Arrays.asList("取消赞", "说两句", "删除", "取消置顶"), ClubMenus.open(list.getChildAt(1)));
    }
}
