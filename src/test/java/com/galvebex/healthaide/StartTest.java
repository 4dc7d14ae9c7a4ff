package com.galvebex.healthaide;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.ActivityEntry;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.model.ItemProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher screen with a signed-in user's stored session, against the backend stand-in answering
 * from the data file -Dhealthaide.start.data (default stubs/server/start.json), up to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsASignedInUserToTheMainScreen() throws Exception {
        File data = new File(System.getProperty("healthaide.start.data", "stubs/server/start.json"));
        BackendServer backend = Backend.load(data);
        signIn(data);

        ActivityEntry entry = Robolectric.buildActivity(ActivityEntry.class).setup().get();
        Backend.idle(2000);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        bindPostService();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        Backend.idle(3000);
        assertTrue(main.findViewById(R.id.lay_main_tab_fitness).isSelected());
        TextView badge = (TextView) main.findViewById(R.id.unread_msg_count);
        TextView days = (TextView) main.findViewById(R.id.tv_main_fitness_days);
        for (BackendServer.Request r : backend.getRequests()) System.out.println("REQ " + r.path + " " + r.fields);
        System.out.println("start: main screen, badge " + badge.getText() + ", days " + days.getText());
    }

    /** The session the login stores: the login answer of the data file through the app's own parser; guide seen. */
    static void signIn(File data) throws Exception {
        JSONObject login = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("users/login-third");
        ItemProfile.parserProfile(login.getJSONObject("data"));
        SPUtils.getInstance().putInt("SP_GUIDE_VERSION", Integer.MAX_VALUE);
    }

    /** The system hands the bound post service's binder to the main screen. */
    static void bindPostService() {
        ServicePostMessage service = Robolectric.buildService(ServicePostMessage.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ServicePostMessage.class), service.onBind(null));
    }
}
