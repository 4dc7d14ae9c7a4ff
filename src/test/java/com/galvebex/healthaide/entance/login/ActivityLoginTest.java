/*
 * Drives the third-party login screen, with Platform.answerer deciding what each platform sign-in
 * returns. open sets the privacy flag before building the screen. platformAnswers makes every
 * sign-in save the token "token-<platform name>" and return the given user map. The tests check
 * the request sent to users/login-third, the stored session, the token sent as uid, the toasts for
 * failed, cancelled and refused sign-ins, and the privacy dialog that stays until agreed.
 */
package com.galvebex.healthaide.entance.login;

import android.app.Dialog;
import android.content.Intent;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @After
    public void tearDown() {
        // answerer is static, so it is reset after each test. A leftover answer would let the next
        // test's no-app case sign in.
        Platform.answerer = null;
    }

    private ActivityLogin open() {
        // With this flag set, the privacy dialog is not shown on start; privacyIsAskedUntilAgreed
        // checks both sides.
        SPUtils.getInstance().putBoolean("is_agree_provacy", true);
        return Robolectric.buildActivity(ActivityLogin.class).setup().get();
    }

    /** The user signs in on the platform's app, which answers with the user's profile. */
    private static void platformAnswers(final HashMap<String, Object> user) {
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                // Saves the token in the platform's db before answering; the QQ test shows that
                // this token becomes the uid sent to the server.
                platform.getDb().putToken("token-" + platform.getName());
                // The tests pass null for a user who backs out and an empty map for an account the
                // server then refuses.
                return user;
            }
        };
    }

    @Test
    public void weiboSignInOpensTheMainScreen() throws Exception {
        BackendServer backend = Backend.load(new File("stubs/server/start.json"));
        HashMap<String, Object> user = new HashMap<>();
        user.put("screen_name", "小健");
        platformAnswers(user);
        ActivityLogin login = open();

        login.findViewById(R.id.lay_login_weibo).performClick();
        Backend.idle(2000);
        BackendServer.Request sent = backend.lastRequest("users/login-third");
        assertEquals("weibo", sent.fields.get("type"));
        assertEquals("小健", new JSONObject(sent.fields.get("data")).getString("screen_name"));
        // The stored user id and session must be the ones the backend's login answer gave.
        assertEquals(10001, SPUtils.getInstance().getInt("userid"));
        assertEquals("sess-10001", SPUtils.getInstance().getString("user_sess"));
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqSendsItsTokenAsUid() throws Exception {
        BackendServer backend = Backend.load(new File("stubs/server/start.json"));
        HashMap<String, Object> user = new HashMap<>();
        user.put("nickname", "小健");
        platformAnswers(user);
        open().findViewById(R.id.lay_login_qq).performClick();
        Backend.idle(2000);
        JSONObject data = new JSONObject(backend.lastRequest("users/login-third").fields.get("data"));
        // The uid is the saved token, not a field of the user map, which here holds only a
        // nickname.
        assertEquals("token-" + QQ.NAME, data.getString("uid"));
    }

    @Test
    public void failedOrCancelledSignInStaysOnLogin() throws Exception {
        BackendServer backend = Backend.load("entry-login-refused");
        ActivityLogin login = open();
        // Counts the requests so far, to show that neither the failed nor the cancelled sign-in
        // reaches the server.
        int sent = backend.getRequests().size();
        // no platform app
        login.findViewById(R.id.lay_login_wechat).performClick();
        // No answerer is set yet, so the sign-in fails and shows the retry toast.
        Backend.idle(300);
        assertEquals("授权失败，请重试", ShadowToast.getTextOfLatestToast());
        // the user backs out on the platform's app
        platformAnswers(null);
        login.findViewById(R.id.lay_login_wechat).performClick();
        Backend.idle(300);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        // Neither the failure nor the cancel sent anything to the backend.
        assertEquals(sent, backend.getRequests().size());
        // the server refuses the account
        platformAnswers(new HashMap<String, Object>());
        // An empty map passes the platform step. The server's refusal is shown as one toast, and a
        // second toast then becomes the latest.
        login.findViewById(R.id.lay_login_wechat).performClick();
        Backend.idle(1500);
        assertTrue(ShadowToast.showedToast("账号已被禁用"));
        assertEquals("数据获取失败，请重试", ShadowToast.getTextOfLatestToast());
        // The refused login stores no user id and starts no screen.
        assertEquals(0, SPUtils.getInstance().getInt("userid"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void privacyIsAskedUntilAgreed() {
        // The privacy flag is not set here, so the dialog shows as the screen starts.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.tv_privacy).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // The privacy link opens ActivityWeb with the privacy page url.
        assertEquals("https://app.server.example/assets/app/html/privacy.html", web.getStringExtra(ActivityWeb.INTENT_URL));

        privacy.findViewById(R.id.tv_agree).performClick();
        assertFalse(privacy.isShowing());
        // Agreeing closes the dialog and stores the flag that open sets directly.
        assertTrue(SPUtils.getInstance().getBoolean("is_agree_provacy", false));
        Robolectric.buildActivity(ActivityLogin.class).setup();
        // The second login screen shows no new dialog, since the latest one is still the dialog
        // closed above.
        assertEquals(privacy, ShadowDialog.getLatestDialog());
    }
}
