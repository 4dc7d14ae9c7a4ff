package com.galvebex.healthaide.mine;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.model.ItemProfile;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The stored session as after login: the profile the login reply carries, saved the way the app saves it. */
public final class MineSession {
    private MineSession() {
    }

    public static ItemProfile login(int userId, int clubId) throws Exception {
        ItemProfile profile = ItemProfile.parserProfile(new JSONObject("{\"sess\":\"s-" + userId + "\",\"userData\":{\"id\":"
                + userId + ",\"nickname\":\"小明\",\"gender\":1,\"clubId\":" + clubId + ",\"realname\":\"王明\","
                + "\"phone\":\"13800000000\",\"tags\":[{\"id\":3,\"title\":\"减脂\"}]},\"module\":[]}"));
        SPUtils.getInstance().putInt("sp_show_tags", userId);
        return profile;
    }

    /** The main screen as the app starts it after login, with its message service bound. */
    public static ActivityMain startMain() {
        Application app = RuntimeEnvironment.getApplication();
        ServicePostMessage service = Robolectric.buildService(ServicePostMessage.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                service.onBind(new Intent(app, ServicePostMessage.class)));
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Lets the screens' delayed messages (spinners kept up for a minimum time) run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }
}
