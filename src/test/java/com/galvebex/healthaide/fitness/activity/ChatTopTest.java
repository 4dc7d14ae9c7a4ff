/*
 * Drives the staff chat screen for one contact against a canned backend and checks its header: the
 * relation query it sends, the name and last-maintenance texts it fills in, and which screen a tap
 * on the header opens.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.fitness.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ChatTopTest {

    @Test
    public void staffChatShowsTheMembersHeaderWhichOpensHisDetail() throws Exception {
        BackendServer backend = Backend.load("staff-chat-top");
        Staff.logIn("membership");
        // The redirect is called with the application context, and the intent it started is what
        // the chat activity is then built from.
        ActivityChat.redirectToActivitySingleChat(RuntimeEnvironment.getApplication(), "8");
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, Staff.started()).setup().get();
        Staff.idle(1000);

        assertEquals("8", backend.lastRequest("club/user/relation-query").fields.get("userId"));
        TextView name = chat.findViewById(R.id.lay_chat_all_top).findViewById(R.id.tv_user_name);
        assertEquals("张三", name.getText().toString());
        assertEquals("无", ((TextView) chat.findViewById(R.id.lay_chat_all_top).findViewById(R.id.tv_last_maintain_time)).getText().toString());
        chat.findViewById(R.id.lay_chat_all_top).findViewById(R.id.ly_all_item).performClick();

        Intent detail = Staff.started();
        assertEquals(ActivityMemberDetail.class.getName(), detail.getComponent().getClassName());
        // The detail is keyed by 80 while the chat was opened for 8, so the two ids must be kept
        // apart when changing this flow.
        assertEquals(80, detail.getIntExtra("vipUserId", 0));
    }
}
