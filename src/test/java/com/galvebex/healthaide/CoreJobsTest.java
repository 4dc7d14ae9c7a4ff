/*
 * Runs a new user's first WeChat sign-in: a static answerer on Platform replies with a fixed
 * profile, and ActivityLogin sends users/login-third to the BackendServer loaded with
 * core-jobs-newuser, then opens ActivityMain. Starting ActivityMain from that intent is then
 * expected to open ActivityJoinClubNew and clear user_is_new; a second start opens nothing.
 */
package com.galvebex.healthaide;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galvebex.healthaide.club.activity.ActivityJoinClubNew;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Core jobs no other test ran: a new user's first WeChat sign-in leads to joining a club, once. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @After
    public void tearDown() {
        // The answerer is static, so it is cleared to keep it out of later tests.
        Platform.answerer = null;
    }

    @Test
    public void newWechatUserIsOfferedAClubOnce() throws Exception {
        BackendServer backend = Backend.load("core-jobs-newuser");
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                HashMap<String, Object> user = new HashMap<>();
                user.put("nickname", "新人");
                return user;
            }
        };
        SPUtils.getInstance().putBoolean("is_agree_provacy", true);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.lay_login_wechat).performClick();
        // Two seconds for the login reply to arrive and for the next screen to start.
        Backend.idle(2000);
        assertEquals("wechat", backend.lastRequest("users/login-third").fields.get("type"));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // Gives ActivityMain's bind to ServicePostMessage a binder from a set-up service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                Robolectric.setupService(ServicePostMessage.class).onBind(new Intent(app, ServicePostMessage.class)));
        // Clears what login started, so the later checks see only what ActivityMain starts.
        shadowOf(app).clearNextStartedActivities();
        // Built from the very intent that login started.
        Robolectric.buildActivity(ActivityMain.class, main).setup();
        Backend.idle(1000);
        assertEquals(ActivityJoinClubNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SPUtils.getInstance().getBoolean("user_is_new", true));

        // 下次启动不再提示
        Robolectric.buildActivity(ActivityMain.class, main).setup();
        Backend.idle(1000);
        // The flag was cleared on the first start, and nothing is expected to open this time.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
