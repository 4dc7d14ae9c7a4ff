package com.galvebex.healthaide.club;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.galvebex.healthaide.mine.model.ItemProfile;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The stored session as after login (the login reply's profile through the app's parser) and the bound post service. */
public final class ClubSession {
    private ClubSession() {
    }

    public static void login(int userId, int clubId, int role) throws Exception {
        ItemProfile.parserProfile(new JSONObject("{\"sess\":\"s-" + userId + "\",\"userData\":{\"id\":" + userId
                + ",\"nickname\":\"小明\",\"clubId\":" + clubId + ",\"role\":" + role
                + ",\"tags\":[{\"id\":3,\"title\":\"减脂\"}]},\"module\":[]}"));
        SPUtils.getInstance().putInt("sp_show_tags", userId);
        Application app = RuntimeEnvironment.getApplication();
        ServicePostMessage service = Robolectric.setupService(ServicePostMessage.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePostMessage.class),
                service.onBind(new Intent(app, ServicePostMessage.class)));
    }

    /** The main screen as the app starts it after login. */
    public static ActivityMain startMain() {
        return startMainController().get();
    }

    public static ActivityController<ActivityMain> startMainController() {
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /** The club tab of a member who has left the club: back on the tab, it shows the national interest circle. */
    public static ActivityMain leaveClubOnClubTab() throws InterruptedException {
        ActivityController<ActivityMain> controller = startMainController();
        ActivityMain main = controller.get();
        main.findViewById(R.id.lay_main_tab_club).performClick();
        SPUtils.getInstance().putInt("user_club_id", 0);
        controller.pause().resume();
        Backend.idle(1500);
        return main;
    }
}
