/*
 * Tests the chat screen in topic-room mode, which shows the topic in a header and sends comments,
 * likes and images through the scripted backend's circle endpoints. openTopicRoom has a plain
 * FragmentActivity call redirectToActivityHasTop, which fetches the topic first and only then
 * starts the chat screen from the captured intent. The first test walks through the header,
 * comment history, full-text viewer, collapsing, liking, the bell's join and mute, and text and
 * image comments. The second test switches to a refusing scenario after opening and checks that
 * server messages reach the user, and that a deleted or unfetchable topic opens nothing.
 */
package com.galvebex.healthaide.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.EaseConstants;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTopicTest {

    /** A topic list screen opens the comment room of topic 31 the way the club screens do. */
    static ActivityChat openTopicRoom() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Topic id 31 and club 3 here come back as the circleId and clubId request fields asserted
        // in the test.
        ActivityChat.redirectToActivityHasTop(caller, VolleySingleton.getInstance(caller).getRequestQueue(), EaseConstants.TYPE_FITCIRCLE, 0, 31, false, 3);
        // The first wait lets the topic fetch finish so the redirect starts the chat screen; the
        // second lets the screen's own requests, such as comment history, answer.
        Backend.idle(1000);
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Backend.idle(1000);
        return chat;
    }

    @Test
    public void topicRoomShowsTopicCommentsAndTakesPart() throws Exception {
        BackendServer backend = Backend.load("chat-topic");
        ActivityChatTest.login(7);
        ActivityChat chat = openTopicRoom();
        assertEquals("31", backend.lastRequest("club/circles/getCirlceOneDynamic").fields.get("circleId"));
        assertEquals("3", backend.lastRequest("club/circles/getCirlceOneDynamic").fields.get("clubId"));

        assertEquals("阿强", ((TextView) chat.findViewById(R.id.tv_chat_all_top_name)).getText().toString());
        assertEquals("今天练腿", ((TextView) chat.findViewById(R.id.tv_chat_all_top_content)).getText().toString());
        // The coach badge follows the scenario's topic author.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.iv_chat_all_top_coach).getVisibility());
        assertEquals("2赞", ((TextView) chat.findViewById(R.id.tv_chat_all_top_like)).getText().toString());

        // 评论历史：按时间排列，自己的评论是发出的消息
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        assertEquals(2, list.getAdapter().getCount());
        EMMessage first = (EMMessage) list.getAdapter().getItem(0);
        assertEquals(EMMessage.Direct.RECEIVE, first.direct());
        assertEquals(EMMessage.Direct.SEND, ((EMMessage) list.getAdapter().getItem(1)).direct());
        // The comment history is requested for the same topic id as the header.
        assertEquals("31", backend.lastRequest("club/circles/comments-list").fields.get("circleId"));

        // 点话题文字看全文；点顶部收起
        chat.findViewById(R.id.tv_chat_all_top_content).performClick();
        // The viewer is built from the intent the header tap started.
        ActivityChatTextViewer viewer = Robolectric.buildActivity(ActivityChatTextViewer.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("今天练腿", ((TextView) viewer.findViewById(R.id.tv_chat_text_viewer_big)).getText().toString());
        // The short text is shown in the large view and the scroll view stays hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.sv_chat_text_viewer).getVisibility());
        viewer.findViewById(R.id.tv_chat_text_viewer_big).performClick();
        assertTrue(viewer.isFinishing());
        ((ViewGroup) chat.findViewById(R.id.lay_chat_all_top)).getChildAt(0).performClick();
        // The idle lets the collapse finish; the bar becomes INVISIBLE, not GONE.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.lay_chat_all_top_comment_like).getVisibility());
        // idleMainLooper advances only the looper's clock, so a real 150 ms pause separates the
        // two taps; with it the second tap counts and the bar shows again.
        Thread.sleep(150); // 紧接着的第二下不算
        ((ViewGroup) chat.findViewById(R.id.lay_chat_all_top)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lay_chat_all_top_comment_like).getVisibility());

        // 点赞
        chat.findViewById(R.id.iv_chat_all_top_like).performClick();
        Backend.idle(1000);
        // A like is sent with type "0", and the count rises from 2 to 3 only after the server
        // accepts it.
        assertEquals("0", backend.lastRequest("club/circles/up").fields.get("type"));
        assertEquals("3赞", ((TextView) chat.findViewById(R.id.tv_chat_all_top_like)).getText().toString());

        // 铃铛：不是成员时点击加入聊天室，并提示打开通知
        View bell = chat.findViewById(R.id.lay_title_right);
        // The bell shows only in topic rooms; the single chat test asserts it hidden.
        assertEquals(View.VISIBLE, bell.getVisibility());
        bell.performClick();
        Backend.idle(1000);
        // After the first tap the client holds the room-31 group, so the tap joined the room.
        assertTrue(EMClient.getInstance().groupManager().getGroup("room-31") != null);
        Dialog notify = ShadowDialog.getLatestDialog();
        assertTrue(notify.isShowing());
        // The notification prompt is confirmed before the next bell tap, which then acts on a
        // member.
        notify.findViewById(R.id.tv_dialog_chat_notify_switch_ok).performClick();
        // 成员再点击：屏蔽群消息
        bell.performClick();
        Backend.idle(1000);
        // For a member the bell tap blocks the group's messages instead of joining.
        assertTrue(EMClient.getInstance().groupManager().getGroup("room-31").isMsgBlocked());

        // 发评论：由消息行通过接口提交
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("冲");
        chat.findViewById(R.id.btn_send).performClick();
        // The looper idle lets the send run on the main thread, and the backend idle lets the
        // comment request answer.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Backend.idle(1000);
        BackendServer.Request comment = backend.lastRequest("club/circles/comment-circle");
        assertEquals("冲", comment.fields.get("content"));
        // Type "0" and club "3" come from the topic the room was opened with.
        assertEquals("0", comment.fields.get("type"));
        assertEquals("3", comment.fields.get("clubId"));
        assertEquals(3, list.getAdapter().getCount());
        // The new row is appended at index 2 and reaches SUCCESS once the server accepts the
        // comment.
        assertEquals(EMMessage.Status.SUCCESS, ((EMMessage) list.getAdapter().getItem(2)).status());

        // 图片评论：上传文件
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        chat.findViewById(R.id.lay_chat_input_menu_picture).performClick();
        Intent pick = ActivityChatTest.nextStartedForResult(chat, Intent.ACTION_PICK);
        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Backend.idle(1000);
        BackendServer.Request image = backend.lastRequest("club/circles/send-image");
        // The uploaded name is "small_" + picked name + ".jpg": a picked "pic42.jpg" is sent as
        // "small_pic42.jpg.jpg".
        assertEquals("small_" + picture.getName() + ".jpg", image.fields.get("file"));
        assertEquals("31", image.fields.get("circleId"));
        assertEquals(EMMessage.Status.SUCCESS, ((EMMessage) list.getAdapter().getItem(3)).status());
    }

    @Test
    public void refusedRequestsShowTheServerAnswer() throws Exception {
        Backend.load("chat-topic");
        ActivityChatTest.login(7);
        ActivityChat chat = openTopicRoom();
        // The scenario is swapped only after the room is open, so opening succeeds and every later
        // request is refused.
        Backend.load("chat-topic-refused");

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("冲");
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Backend.idle(1000);
        // The server's refusal text is shown as it comes, and the comment row is marked FAIL
        // instead of being removed.
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        assertEquals(EMMessage.Status.FAIL, ((EMMessage) list.getAdapter().getItem(2)).status());

        chat.findViewById(R.id.iv_chat_all_top_like).performClick();
        Backend.idle(1000);
        assertEquals("操作太频繁", ShadowToast.getTextOfLatestToast());
        // A refused like leaves the count at 2.
        assertEquals("2赞", ((TextView) chat.findViewById(R.id.tv_chat_all_top_like)).getText().toString());

        // 话题已删除 / 取不到话题：不进聊天室
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This overload has no club argument; the refusing scenario answers that the topic was
        // deleted.
        ActivityChat.redirectToActivityHasTop(caller, VolleySingleton.getInstance(caller).getRequestQueue(), EaseConstants.TYPE_FITCIRCLE, 0, 31, false);
        Backend.idle(1000);
        assertEquals("该话题已被删除", ShadowToast.getTextOfLatestToast());
        // An activity topic with id 8 cannot be fetched and gets its own message.
        ActivityChat.redirectToActivityHasTop(caller, VolleySingleton.getInstance(caller).getRequestQueue(), EaseConstants.TYPE_ACTIVITY, 0, 8, false);
        Backend.idle(1000);
        assertEquals("无法获取话题信息", ShadowToast.getTextOfLatestToast());
        // Neither refused fetch started the chat screen.
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }
}
