package com.galvebex.healthaide.chat.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentChatHistoryListTest {

    @Test
    public void messagesTabListsPushLikesNoticesAndConversations() throws Exception {
        Backend.load("chat-list");
        ActivityChatTest.login(7);
        EaseSendMsgUtils.sendMessage("12", "明天见");
        // 主界面绑定它的消息服务，和登录后启动时一样
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                Robolectric.setupService(ServicePostMessage.class).onBind(new Intent(app, ServicePostMessage.class)));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.lay_main_tab_message).performClick();
        Backend.idle(1500);

        ListView list = (ListView) main.findViewById(R.id.lv_chat_conversation_list);
        // 超级推送、收到的赞、一条通知、一个会话
        assertEquals(4, list.getAdapter().getCount());
        TextView pushContent = (TextView) list.getChildAt(0).findViewById(R.id.content);
        assertEquals("新课上线", pushContent.getText().toString());
        assertEquals("小红 给你点赞", text(list, 1, R.id.message));
        assertEquals("俱乐部通知", text(list, 2, R.id.name));
        assertEquals("明天见", text(list, 3, R.id.message));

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
        assertEquals(Constant.CHAT_PREFIX + "12", chat.getStringExtra("intent_to_id"));

        // 长按会话：确认后删除
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1500);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent next(ActivityMain main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
