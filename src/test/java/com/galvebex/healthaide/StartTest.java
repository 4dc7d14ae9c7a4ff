/*
 * Exercises ActivityEntry, the launcher. With a stored session it should send that session to
 * posts/checkHomeConfiguarable and go on to ActivityMain. On a new guide version it opens
 * ActivityGuide once and then login. When the request fails it still opens the main screen, after
 * a toast. launch() builds the launcher and advances the main looper past its 300 ms delay and the
 * reply; signIn and bindPostService are static so that ActivityMainTest can set up the same way.
 */
package com.galvebex.healthaide;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.ActivityEntry;
import com.galvebex.healthaide.entance.ActivityGuide;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.model.ItemProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher screen with a signed-in user's stored session, against the backend stand-in answering
 * from the data file -Dhealthaide.start.data (default stubs/server/start.json), up to the main screen.
 * Also the launcher's other routes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The data file can be changed through a system property.
     */
    private static final File DATA = new File(System.getProperty("healthaide.start.data", "stubs/server/start.json"));

    @Test
    public void launcherLeadsASignedInUserToTheMainScreen() throws Exception {
        BackendServer backend = Backend.load(DATA);
        signIn(DATA);

        ActivityEntry entry = launch();
        // The launcher is expected to send the very session that signIn stored.
        assertEquals(SPUtils.getInstance().getString("user_sess"),
                backend.lastRequest("posts/checkHomeConfiguarable").fields.get("sess"));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // Must come before the main screen is built, so its bind finds a binder.
        bindPostService();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        Backend.idle(3000);
        TextView badge = (TextView) main.findViewById(R.id.unread_msg_count);
        TextView days = (TextView) main.findViewById(R.id.tv_main_fitness_days);
        assertTrue(main.findViewById(R.id.lay_main_tab_fitness).isSelected());
        assertEquals("3", badge.getText().toString());
        // Printed for the reader of the test output; nothing is asserted from it.
        System.out.println("START main screen: fitness tab, " + days.getText() + " check-in days, " + badge.getText()
                + " unread; requests:");
        for (BackendServer.Request request : backend.getRequests()) {
            System.out.println("START   " + request.path + " " + request.fields);
        }
    }

    @Test
    public void aNewVersionShowsTheGuideOnceThenSignedOutUsersLogIn() throws Exception {
        // signIn is not called here, so no session and no seen guide version are stored.
        Backend.load(DATA);
        ActivityEntry entry = launch();
        assertEquals(ActivityGuide.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        // The second launch goes to login, so the first launch marked the guide as seen.
        entry = launch();
        assertEquals(ActivityLogin.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void noHomeFlagOpensTheMainScreenWithANotice() throws Exception {
        signIn(DATA);
        String root = Constant.ROOT_URL;
        // Points requests at port 1 on the local host, so the home-flag request fails and the
        // error route runs.
        Constant.ROOT_URL = "http://127.0.0.1:1/";
        try {
            ActivityEntry entry = launch();
            assertEquals("获取状态错误", ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
            assertEquals(ActivityMain.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the root for the tests that follow, even when an assertion fails.
            Constant.ROOT_URL = root;
        }
    }

    /** The launcher as the system starts it, past its 300 ms hold and the answers of its request. */
    private static ActivityEntry launch() throws Exception {
        ActivityEntry entry = Robolectric.buildActivity(ActivityEntry.class).setup().get();
        // Runs the launcher's posted work that falls due within 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Backend.idle(1500);
        return entry;
    }

    /** The session the login stores: the login answer of the data file through the app's own parser; guide seen. */
    static void signIn(File data) throws Exception {
        // Picks the users/login-third answer out of the data file; the app's parser then stores
        // the profile and session from its data object.
        JSONObject login = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("users/login-third");
        ItemProfile.parserProfile(login.getJSONObject("data"));
        // The largest int, so any guide version counts as already seen.
        SPUtils.getInstance().putInt("SP_GUIDE_VERSION", Integer.MAX_VALUE);
    }

    /** The system hands the bound post service's binder to the main screen. */
    static void bindPostService() {
        // A created service's binder is registered for the ServicePostMessage component, and a
        // bind from the app receives it.
        ServicePostMessage service = Robolectric.buildService(ServicePostMessage.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServicePostMessage.class), service.onBind(null));
    }
}
