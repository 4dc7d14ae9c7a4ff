/*
 * Opens the video screen with its chat room and checks the comment flow. On start the screen
 * fetches the video's comments from the backend and lists them. Sending text posts it as a comment
 * for the same post id and appends it to the list with a SUCCESS status. The user id, session and
 * chat helper are set up first, because the screen is built after them.
 */
package com.galvebex.healthaide.common.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.common.util.SPUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat jobs no other test ran: the comment room under a video. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Test
    public void videoRoomShowsCommentsAndTakesANewOne() throws Exception {
        BackendServer backend = Backend.load("chat-jobs-video");
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putString("user_sess", "s-7");
        // Logs the chat client out first, so the screen starts with no chat session.
        EMClient.getInstance().logout(false, null);
        EaseHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // Post id 55 given here is the postId the backend sees, both for the list and for the new
        // comment.
        ActivityVideoPlayWithChat.redirectToActivity(RuntimeEnvironment.getApplication(), "直播课", "课程介绍",
                "http://127.0.0.1/video/live.mp4", "room-55", 55, "http://127.0.0.1/share/55");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityVideoPlayWithChat video = Robolectric.buildActivity(ActivityVideoPlayWithChat.class, start).setup().get();
        Backend.idle(1000);

        assertEquals("55", backend.lastRequest("posts/get-video-comment-list").fields.get("postId"));
        ListView list = (ListView) video.findViewById(R.id.lv_chat_message_list);
        // The one entry comes from the backend's comment list.
        assertEquals(1, list.getAdapter().getCount());

        // 发评论：不是聊天室成员
        ((EditText) video.findViewById(R.id.et_sendmessage)).setText("学到了");
        video.findViewById(R.id.btn_send).performClick();
        // Lets the send handler's main-thread work run before waiting on the backend call.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Backend.idle(1000);
        BackendServer.Request comment = backend.lastRequest("posts/comment-video");
        assertEquals("学到了", comment.fields.get("content"));
        assertEquals("55", comment.fields.get("postId"));
        assertEquals("1", comment.fields.get("type"));
        assertEquals(2, list.getAdapter().getCount());
        // The second item is the new comment, and its message status is SUCCESS once the comment
        // request is done.
        assertEquals(EMMessage.Status.SUCCESS, ((EMMessage) list.getAdapter().getItem(1)).status());
    }
}
