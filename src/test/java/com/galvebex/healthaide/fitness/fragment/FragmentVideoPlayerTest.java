/*
 * Opens the chat video screen the way the app does, through its static redirect helper, and checks
 * praise and full screen. The intent the helper starts from the application is fed to Robolectric
 * to build the activity, and FitnessSession.settle lets the loads finish. A tap on praise raises
 * the count from 12 to 13 and posts the id given to the helper, recorded by the backend. The
 * full-screen tap asks for landscape and sets the player fragment's flag.
 */
package com.galvebex.healthaide.fitness.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentVideoPlayerTest {

    @Test
    public void theVideoIsPraisedAndGoesFullScreen() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-video-chat");
        // The 55 passed here is what posts/up later sends as postId.
        ActivityVideoPlayWithChat.redirectToActivity(RuntimeEnvironment.getApplication(), "直播课", "课程介绍",
                "http://127.0.0.1/video/live.mp4", "room-1", 55, "http://127.0.0.1/share/55");
        // The helper starts from the application context, so the intent is read from the
        // application shadow rather than an activity.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityVideoPlayWithChat activity = Robolectric.buildActivity(ActivityVideoPlayWithChat.class, start).setup().get();
        FitnessSession.settle(500);
        TextView praise = (TextView) activity.findViewById(R.id.tv_praise_count);
        assertEquals("12赞", praise.getText().toString());

        activity.findViewById(R.id.ly_praise).performClick();
        FitnessSession.settle(500);
        assertEquals("55", backend.lastRequest("posts/up").fields.get("postId"));
        assertEquals("13赞", praise.getText().toString());
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_show_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The player fragment is found by the id of the container it sits in.
        assertTrue(((FragmentVideoPlayer) activity.getSupportFragmentManager().findFragmentById(R.id.fy_video_play)).isShowFullScreen);
    }
}
