/*
 * Checks the message tab of the main screen against the "chat-list" scenario. It seeds the
 * in-memory chat client with one single chat and one topic chat room that holds a received
 * comment. It binds the message service the main screen expects and opens the tab. It then checks
 * the five rows in order and that each click starts the right screen. A room click fetches its
 * topic from the room description before opening it. A long press with confirmation deletes a
 * conversation.
 */
package com.galvebex.healthaide.chat.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.SuperPush.SuperPushActivity;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.activity.ActivityNotificationList;
import com.galvebex.healthaide.mine.activity.ActivityReceivedPraise;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentChatHistoryListTest {

    @Test
    public void messagesTabListsPushLikesNoticesAndConversations() throws Exception {
        Backend.load("chat-list");
        ActivityChatTest.login(7);
        EaseSendMsgUtils.sendMessage("12", "明天见");
        // 后台为话题 31 建了聊天室：IM 服务器上群名是话题类型，描述是话题 JSON 的 Base64；加入后收到一条评论
        EMGroupManager groups = EMClient.getInstance().groupManager();
        // The description decodes to topic id 31 and club 3, which later reach the topic request
        // as circleId "31" and clubId "3".
        groups.putGroupOnServer("room-31", "0", Base64.encodeToString(
                "{\"id\":31,\"clubId\":3,\"content\":\"leg day\",\"user\":{\"id\":12}}".getBytes(), Base64.NO_WRAP));
        groups.joinGroup("room-31");
        EMMessage comment = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        comment.setFrom(Constant.CHAT_PREFIX + "12");
        comment.addBody(new EMTextMessageBody("加油"));
        // A fixed time gives the room conversation a deterministic last-message time.
        comment.setMsgTime(1500000000000L);
        EMClient.getInstance().chatManager().getConversation("room-31",
                EMConversation.EMConversationType.GroupChat, true).insertMessage(comment);
        // 主界面绑定它的消息服务，和登录后启动时一样
        Application app = RuntimeEnvironment.getApplication();
        // Binding ServicePostMessage is answered with the real service's binder, so the main
        // screen's bind succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                Robolectric.setupService(ServicePostMessage.class).onBind(new Intent(app, ServicePostMessage.class)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lay_main_tab_message).performClick();
        // The wait lets the tab's requests for push, likes and notices answer before the list is
        // read.
        Backend.idle(1500);

        ListView list = (ListView) main.findViewById(R.id.lv_chat_conversation_list);
        // 超级推送、收到的赞、一条通知、单聊、聊天室
        assertEquals(5, list.getAdapter().getCount());
        // Row 0 is read from the laid-out child; the others go through text(), which builds the
        // row view itself.
        TextView pushContent = (TextView) list.getChildAt(0).findViewById(R.id.content);
        assertEquals("新课上线", pushContent.getText().toString());
        assertEquals("小红 给你点赞", text(list, 1, R.id.message));
        assertEquals("俱乐部通知", text(list, 2, R.id.name));
        assertEquals("明天见", text(list, 3, R.id.message));
        assertEquals("leg day", text(list, 4, R.id.name));

        // Clearing earlier starts makes each next() return the screen opened by the click just
        // before it.
        shadowOf(main).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        assertEquals(SuperPushActivity.class.getName(), next(main).getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(ActivityReceivedPraise.class.getName(), next(main).getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        assertEquals(ActivityNotificationList.class.getName(), next(main).getComponent().getClassName());
        list.performItemClick(null, 3, 3);
        Intent chat = next(main);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // The single chat intent carries the prefixed user id.
        assertEquals(Constant.CHAT_PREFIX + "12", chat.getStringExtra("intent_to_id"));
        // 点聊天室：按描述取话题，进话题聊天室
        BackendServer backend = Backend.load("chat-topic");
        list.performItemClick(null, 4, 4);
        Backend.idle(1500);
        assertEquals("31", backend.lastRequest("club/circles/getCirlceOneDynamic").fields.get("circleId"));
        assertEquals("3", backend.lastRequest("club/circles/getCirlceOneDynamic").fields.get("clubId"));
        Intent room = next(main);
        assertEquals(ActivityChat.class.getName(), room.getComponent().getClassName());
        // For a room the intent carries the group id, not a prefixed user id.
        assertEquals("room-31", room.getStringExtra("intent_to_id"));

        // 长按会话：确认后删除
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1500);
        assertEquals(4, list.getAdapter().getCount());
        // Only the room conversation is left, so confirming also deleted the single chat from the
        // chat client, not just the row.
        assertEquals("[room-31]", EMClient.getInstance().chatManager().getAllConversations().keySet().toString());
    }

    private static String text(ListView list, int position, int id) {
        // getView builds a fresh row, so rows not yet laid out can still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent next(ActivityMain main) {
        // Each call consumes one started intent from the shadow's queue.
        return shadowOf(main).getNextStartedActivity();
    }
}
