/*
 * Robolectric tests for the settings screen and the club screens opened from it. Logout, the club
 * row and quitting a club are driven by clicks and confirm dialogs. The results are read from
 * SPUtils, from started activities and from requests recorded by the fake backend loaded from the
 * "mine-club" fixture. The quit test keeps the settings controller alive while the quit screen
 * runs, so it can bring settings back and see it finish. The last test checks that the reminder
 * switches are stored and shown again by a new screen.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityJoinClubNew;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        // Confirming logout sets the stored user id to 0, opens login and finishes settings.
        MineSession.login(9, 3);
        Activity activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        activity.findViewById(R.id.lay_setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();

        assertEquals(0, SPUtils.getInstance().getInt("userid"));
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clubRowOpensJoinWithoutAClub() throws Exception {
        // With 0 as the second login argument the club row opens the join screen. With 3, as in
        // the quit test, it starts the intent that the quit screen is built from.
        MineSession.login(9, 0);
        Activity activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        activity.findViewById(R.id.lay_setting_club).performClick();
        assertEquals(ActivityJoinClubNew.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitClubClearsTheClubAndClosesSettings() throws Exception {
        BackendServer backend = Backend.load("mine-club");
        MineSession.login(9, 3);
        ActivityController<ActivitySetting> setting = Robolectric.buildActivity(ActivitySetting.class).setup();
        setting.get().findViewById(R.id.lay_setting_club).performClick();
        Intent quitIntent = shadowOf(setting.get()).getNextStartedActivity();
        // Settings is paused and stopped, like an activity left behind while the quit screen runs
        // on the captured intent.
        setting.pause().stop();

        Activity quit = Robolectric.buildActivity(ActivityClubQuit.class, quitIntent).setup().get();
        Backend.idle(1000);
        assertEquals("星光健身", ((TextView) quit.findViewById(R.id.tv_club_quit_name)).getText().toString());
        ViewGroup history = (ViewGroup) quit.findViewById(R.id.ly_join_club_history);
        // The quit screen shows the current club's name and one history row per past join, two in
        // this fixture, with each join date written with dots.
        assertEquals(2, history.getChildCount());
        assertEquals("2018.02.01", ((TextView) history.getChildAt(1).findViewById(R.id.tv_join_time)).getText().toString());

        quit.findViewById(R.id.tv_club_quit_quit).performClick();
        Backend.idle(1000);
        assertEquals("退出俱乐部成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SPUtils.getInstance().getInt("user_club_id"));
        assertTrue(quit.isFinishing());
        // Returning to settings after the quit makes it finish as well. The quit request carries
        // the session field.
        setting.restart().resume();
        assertTrue(setting.get().isFinishing());
        assertTrue(backend.lastRequest("clubs/quit-club").fields.containsKey("sess"));
    }

    @Test
    public void historyClubSwitchesOnceAndStoresTheHomeStatus() throws Exception {
        BackendServer backend = Backend.load("mine-club");
        MineSession.login(9, 3);
        Activity quit = Robolectric.buildActivity(ActivityClubQuit.class).setup().get();
        Backend.idle(1000);
        // The requests from loading are counted, so the total afterwards shows exactly what the
        // taps sent.
        int sent = backend.getRequests().size();
        ViewGroup history = (ViewGroup) quit.findViewById(R.id.ly_join_club_history);
        // Two history rows are tapped one after the other, but only one acts. It sends join-club
        // with auth code A5 and the real name, then one home status request, so the count rises by
        // exactly two.
        history.getChildAt(0).findViewById(R.id.ly_item).performClick();
        history.getChildAt(1).findViewById(R.id.ly_item).performClick();
        Backend.idle(1500);

        BackendServer.Request join = backend.lastRequest("clubs/join-club");
        assertEquals("A5", join.fields.get("authCode"));
        assertEquals("小明", join.fields.get("realname"));
        // join + home status: the second tap sent nothing
        assertEquals(sent + 2, backend.getRequests().size());
        // The joined club id 5, home status 1 and the sp_main_check_to_club flag are stored. The
        // screen finishes with no dialog left showing.
        assertEquals(5, SPUtils.getInstance().getInt("user_club_id"));
        assertEquals(1, SPUtils.getInstance().getInt("choose_status_new_or_old"));
        assertEquals(1, SPUtils.getInstance().getInt("sp_main_check_to_club"));
        assertTrue(quit.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notifySwitchesShowWhatWasStored() throws Exception {
        // The second RemindSettingActivity shows the plan switch that the first instance turned
        // on, while slipBtn1 stays off. The switch states therefore outlive the screen that set
        // them.
        Activity first = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        first.findViewById(R.id.slipBtnplan).performClick();
        Activity again = Robolectric.buildActivity(RemindSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.slipBtnplan)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.slipBtn1)).isChecked());
    }
}
