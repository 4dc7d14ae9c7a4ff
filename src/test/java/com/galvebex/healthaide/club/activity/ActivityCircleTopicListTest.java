/*
 * Exercises the topic list for a club fitness circle and an interest circle against the
 * "club-circle" scenario. Each test logs in through ClubSession with a club id and a role, then
 * builds the screen from the intent that the class's own redirect helper creates, so it gets the
 * same extras the app uses. After Backend.idle, rows are read as ListView children. Row actions go
 * either through the row's slide-out menu buttons or through ClubMenus' long-press dialog. The
 * requests the screen sent are read back with BackendServer.lastRequest and matched by their
 * fields.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubMenus;
import com.galvebex.healthaide.club.ClubSession;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h1200dp screen lets enough rows lay out as ListView children for getChildAt(1) and
 * getChildAt(2) to reach them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityCircleTopicListTest {

    /**
     * Builds and sets up the screen, then idles 2000 ms so the loads it starts have answered
     * before a test reads banner, pinned topics or rows.
     */
    private static ActivityCircleTopicList open(Intent intent) throws Exception {
        ActivityCircleTopicList activity = Robolectric.buildActivity(ActivityCircleTopicList.class, intent).setup().get();
        Backend.idle(2000);
        return activity;
    }

    /**
     * A throwaway host activity receives the intent that redirectToActivityFitnessCircle starts;
     * it is taken back as the host's next started activity and replayed into the screen.
     */
    private static Intent fitnessCircle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCircleTopicList.redirectToActivityFitnessCircle(host, "健身圈", false);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The club's fitness circle: banner, pinned topic, topics with comments; like from the row menu, delete one's own. */
    @Test
    public void fitnessCircleLikesAndDeletes() throws Exception {
        BackendServer backend = Backend.load("club-circle");
        // Role 0 here, and the first menu below has no pin entry; the third test logs in with role
        // 2 and does get one.
        ClubSession.login(7, 3, 0);
        ActivityCircleTopicList activity = open(fitnessCircle());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ry_circles_view).getVisibility());
        LinearLayout pinned = (LinearLayout) activity.findViewById(R.id.ly_top_content);
        assertEquals("馆规", ((TextView) pinned.getChildAt(1).findViewById(R.id.tv_top_three)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_circle);
        // Child 1 is the first topic row checked here; child 2 is the user's own topic, which is
        // deleted further down.
        View row = list.getChildAt(1);
        assertEquals("今天练腿", ((TextView) row.findViewById(R.id.tv_item_circle_content)).getText().toString());
        assertEquals("加油", ((TextView) row.findViewById(R.id.tv_item_circle_comment_content)).getText().toString());

        // The slide-out menu is opened first, and its left button then sends the like. Request
        // field circleId 71 and the count label "2赞" confirm it.
        row.findViewById(R.id.iv_item_circle_menu).performClick();
        row.findViewById(R.id.lay_item_circle_menu_left).performClick();
        Backend.idle(800);
        assertEquals("71", backend.lastRequest("club/circles/up").fields.get("circleId"));
        assertEquals("2赞", ((TextView) list.getChildAt(1).findViewById(R.id.tv_item_circle_up)).getText().toString());

        // only one's own topic can be deleted; no pin without the manager role
        assertEquals(Arrays.asList("取消赞", "说两句"), ClubMenus.open(list.getChildAt(1)));
        // The title list of row 1 shown above has no delete entry, so the delete is chosen on row
        // 2's menu.
        ClubMenus.choose(list.getChildAt(2), "删除");
        Backend.idle(800);
        assertEquals("72", backend.lastRequest("club/circles/remove-circle").fields.get("circleId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Header and footer views are subtracted from the adapter count, so exactly one topic row
        // must remain after the delete.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // The pinned section's "more" link starts ActivityTopRing. That intent is replayed into a
        // fresh activity to check the same pinned topic "馆规" heads its list.
        activity.findViewById(R.id.tv_top_more).performClick();
        Backend.idle(300);
        Intent top = shadowOf(activity).getNextStartedActivity();
        ActivityTopRing ring = Robolectric.buildActivity(ActivityTopRing.class, top).setup().get();
        ListView pinnedList = (ListView) ring.findViewById(R.id.lv_top_ring);
        assertEquals("馆规", ((TextView) pinnedList.getChildAt(0).findViewById(R.id.tv_item_circle_content)).getText().toString());
    }

    /** A row's menu is open when its topic is deleted: another row's menu still opens. */
    @Test
    public void rowMenuOpensAfterTheOpenRowIsDeleted() throws Exception {
        Backend.load("club-circle");
        ClubSession.login(7, 3, 0);
        ActivityCircleTopicList activity = open(fitnessCircle());
        ListView list = (ListView) activity.findViewById(R.id.lv_circle);
        // Row 2's slide-out menu is opened and left open while that same row is deleted through
        // the long-press dialog.
        list.getChildAt(2).findViewById(R.id.iv_item_circle_menu).performClick();
        Backend.idle(300);
        ClubMenus.choose(list.getChildAt(2), "删除");
        Backend.idle(800);

        list.getChildAt(1).findViewById(R.id.iv_item_circle_menu).performClick();
        Backend.idle(300);
        // A layout width above zero shows that the menu on the row now at child 1 expanded after
        // the deleted row's menu had been open.
        assertTrue(list.getChildAt(1).findViewById(R.id.lay_item_circle_menu).getLayoutParams().width > 0);
    }

    /** An interest circle sends the circle and the topic; a manager may pin. */
    @Test
    public void interestCircleSendsCircleAndTopic() throws Exception {
        BackendServer backend = Backend.load("club-circle");
        // Role 2 is what adds the pin entry "置顶", as the three-title comparison below shows.
        ClubSession.login(7, 3, 2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCircleTopicList.redirectToActivityInterestCircle(host, "跑团", 15, false);
        ActivityCircleTopicList activity = open(shadowOf(host).getNextStartedActivity());

        // The circle id 15 given to the redirect must reach the list request as its circleId
        // field.
        assertEquals("15", backend.lastRequest("interestCircles/getList").fields.get("circleId"));
        ListView list = (ListView) activity.findViewById(R.id.lv_circle);
        assertEquals(Arrays.asList("赞一下", "说两句", "置顶"), ClubMenus.open(list.getChildAt(1)));
        ClubMenus.choose(list.getChildAt(1), "置顶");
        Backend.idle(800);
        // The pin request carries both the circle id 15 and the topic id 81 of row 1.
        BackendServer.Request pin = backend.lastRequest("interestCircles/setToplist");
        assertEquals("15", pin.fields.get("circleId"));
        assertEquals("81", pin.fields.get("trendsId"));
        assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
    }
}
