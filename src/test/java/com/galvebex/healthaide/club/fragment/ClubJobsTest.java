/*
 * Exercises the national interest circle shown on the club tab after leaving a club. The tests act
 * on `ActivityMain`'s views and check started intents and the requests the fixture backend
 * records. A topic row opens its room after fetching that topic, join leads to certification, and
 * a post made through `ActivityPostMessage` triggers exactly one list reload. A second test
 * scrolls to the end of a full page and checks that the next page is requested from the right
 * offset.
 */
package com.galvebex.healthaide.club.fragment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The national interest circle on the club tab: a topic opens its room, join leads to certification, a post reloads the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ClubJobsTest {

    @Test
    public void nationalCircleOpensTopicsAndReloadsAfterAPost() throws Exception {
        BackendServer backend = Backend.load("club-national");
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.leaveClubOnClubTab();
        // Leaving the club may start activities of its own; clearing them makes the next started
        // intent the one caused by the row click.
        shadowOf(main).clearNextStartedActivities();

        ListView list = (ListView) main.findViewById(R.id.lv_club);
        // Row 1 is the first topic under the list's top row; its click fetches topic 61 of circle
        // 9 before opening the chat room.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Backend.idle(1000);
        BackendServer.Request topic = backend.lastRequest("interestCircles/get-cirlce-one-dynamic");
        assertEquals("9", topic.fields.get("circleId"));
        assertEquals("61", topic.fields.get("trendsId"));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), room.getComponent().getClassName());

        // Joining is not direct: the join button starts the club certification screen.
        main.findViewById(R.id.iv_club_join).performClick();
        assertEquals(ActivityClubAuthentiction.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The post button only starts the post screen; it is built from that intent so that the
        // post goes to circle 9.
        main.findViewById(R.id.iv_post).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        ActivityPostMessage message = Robolectric.buildActivity(ActivityPostMessage.class, post).setup().get();
        ((EditText) message.findViewById(R.id.et_post_content)).setText("跑步打卡");
        // Counting `getList` requests before and after posting shows that one post causes exactly
        // one reload.
        int loads = Backend.count(backend, "interestCircles/getList");
        message.findViewById(R.id.lay_title_post).performClick();
        Backend.idle(1500);
        assertEquals("9", backend.lastRequest("interestCircles/add").fields.get("circleId"));
        assertEquals(loads + 1, Backend.count(backend, "interestCircles/getList"));
    }

    /** A full page of topics: scrolling near its end asks for the next page after the topics held. */
    @Test
    public void scrollingToTheEndLoadsTheNextTopics() throws Exception {
        BackendServer backend = Backend.load("club-jobs-national");
        ClubSession.login(7, 3, 0);
        ActivityMain main = ClubSession.leaveClubOnClubTab();

        ListView list = (ListView) main.findViewById(R.id.lv_club);
        // Selecting the last row and populating items lets the list report a scroll near its end,
        // which triggers the next-page load.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(list).populateItems();
        Backend.idle(1500);
        // The fixture's first page holds 20 topics, so the next request starts at 20, and after it
        // arrives the list holds 40 topic rows, headers and footers excluded.
        assertEquals("20", backend.lastRequest("interestCircles/getList").fields.get("start"));
        assertEquals(40, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
