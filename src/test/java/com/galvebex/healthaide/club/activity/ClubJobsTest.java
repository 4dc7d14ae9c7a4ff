/*
 * Drives the club fitness-circle list and the join-club page with Robolectric. A plain host
 * activity starts the circle through its static redirect, and the started intent is used to build
 * the real screen. From there the test clicks the banner, a topic and the camera, and checks what
 * each one starts or sends to the fixture backend. A second test changes a shared preference
 * between pause and resume and checks that the circle page finishes.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The club's fitness circle: banner and topic open their pages, the camera's post reloads the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ClubJobsTest {

    @Test
    public void fitnessCircleOpensBannerAndTopicAndReloadsAfterAPost() throws Exception {
        BackendServer backend = Backend.load("club-jobs");
        ClubSession.login(7, 3, 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The redirect only starts an intent on the host; the next line rebuilds the circle from
        // that intent, so its extras reach the screen.
        ActivityCircleTopicList.redirectToActivityFitnessCircle(host, "健身圈", false);
        ActivityCircleTopicList circle = Robolectric.buildActivity(ActivityCircleTopicList.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The banner and list are empty until the fixture data has loaded.
        Backend.idle(2000);

        ViewPager banner = (ViewPager) circle.findViewById(R.id.vp_body_build_image);
        // Page 0 of the banner carries the fixture's link, which opens in the web page through the
        // `INTENT_URL` extra.
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(circle).getNextStartedActivity();
        assertEquals("http://127.0.0.1:1/banner", page.getStringExtra(ActivityWeb.INTENT_URL));

        ListView list = (ListView) circle.findViewById(R.id.lv_circle);
        // Position 1 is the second row; the click first fetches that topic (circle 71) and then
        // opens the chat room.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Backend.idle(1000);
        assertEquals("71", backend.lastRequest("club/circles/getCirlceOneDynamic").fields.get("circleId"));
        assertEquals(ActivityChat.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());

        circle.findViewById(R.id.lay_title_camera).performClick();
        ActivityPostMessage post = Robolectric.buildActivity(ActivityPostMessage.class,
                shadowOf(circle).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.et_post_content)).setText("练完了");
        // The request count is saved before posting, so the loop below only looks at requests made
        // by the post or after it.
        int sent = backend.getRequests().size();
        post.findViewById(R.id.lay_title_post).performClick();
        Backend.idle(1500);
        assertEquals("练完了", backend.lastRequest("club/circles/add").fields.get("content"));
        boolean reloaded = false;
        // Any `get-list` request after the post counts as a reload, because the list may be
        // fetched more than once.
        for (BackendServer.Request request : backend.getRequests().subList(sent, backend.getRequests().size())) {
            reloaded |= request.path.equals("club/circles/get-list");
        }
        assertTrue(reloaded);
    }

    /** Back from a certification that joined a club, the circle page closes; the join page's "apply" opens the application page. */
    @Test
    public void aJoinedClubClosesTheCircleAndApplyOpensItsPage() throws Exception {
        Backend.load("club-jobs");
        ClubSession.login(7, 3, 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCircleTopicList.redirectToActivityFitnessCircle(host, "健身圈", false);
        ActivityController<ActivityCircleTopicList> circle = Robolectric.buildActivity(ActivityCircleTopicList.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The wait lets the first load finish before the lifecycle change, so only the resume
        // check decides whether the page closes.
        Backend.idle(1000);
        circle.pause();
        // The circle reads this preference on resume; a value of 1 makes it finish, as a club
        // joined through certification would.
        SPUtils.getInstance().putInt("sp_main_check_to_club", 1);
        circle.resume();
        assertTrue(circle.get().isFinishing());

        ActivityJoinClubNew join = Robolectric.buildActivity(ActivityJoinClubNew.class).setup().get();
        join.findViewById(R.id.tv_join_club_apply).performClick();
        Intent apply = shadowOf(join).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), apply.getComponent().getClassName());
        // The apply link opens the web page with a URL that contains "applyNumber".
        assertTrue(apply.getStringExtra(ActivityWeb.INTENT_URL).contains("applyNumber"));
    }
}
