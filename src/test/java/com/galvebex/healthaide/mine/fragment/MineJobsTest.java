/*
 * Logs in, opens the mine tab of the main screen and taps its rows. For each tap it checks the
 * class of the started screen and, for some server rows, the special user type stored on the tap.
 * Two helpers share the work: mineTab prepares the tab and clears the starts it caused, and tap
 * clicks a view by id and returns the next start. The settings test goes one screen further,
 * building the settings screen from its intent and checking the about page and the version check
 * request.
 */
package com.galvebex.healthaide.mine.fragment;

import android.content.Intent;
import android.widget.LinearLayout;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.bluetoothbracelet.ui.BluetoothSportActivity;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityMemberMaintenance;
import com.galvebex.healthaide.fitness.activity.ActivityMemberPotential;
import com.galvebex.healthaide.fitness.activity.ActivityMyDirector;
import com.galvebex.healthaide.fitness.activity.ActivityMyMembership;
import com.galvebex.healthaide.fitness.activity.ActivityNewsCollection;
import com.galvebex.healthaide.fitness.activity.ActivityReceptionistsManage;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.activity.ActivityMyPlan;
import com.galvebex.healthaide.mine.activity.ActivityQRCodeScan;
import com.galvebex.healthaide.mine.activity.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab's fixed rows and the server rows of each kind, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Each test loads its backend script before calling this, since it only logs in and opens the
     * tab; the cleared starts make the first tap's start the first one read.
     */
    private static ActivityMain mineTab() throws Exception {
        MineSession.login(7, 3);
        ActivityMain main = MineSession.startMain();
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(1500);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Returns the next started intent, or null if the click started nothing; callers read it at
     * once, so each start is matched to its own click.
     */
    private static Intent tap(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fixedRowsOpenTheirScreens() throws Exception {
        Backend.load("mine-jobs");
        ActivityMain main = mineTab();

        Intent diary = tap(main, R.id.lay_mine_diary);
        assertEquals(ActivityFitnessDiary.class.getName(), diary.getComponent().getClassName());
        // The diary intent carries the user id as the string "7".
        assertEquals("7", diary.getStringExtra("INTENT_USER_ID"));
        assertEquals(ActivityMyPlan.class.getName(), tap(main, R.id.lay_mine_my_plan).getComponent().getClassName());
        assertEquals(ActivityNewsCollection.class.getName(), tap(main, R.id.lay_mine_collection).getComponent().getClassName());
        assertEquals(ActivityQRCodeScan.class.getName(), tap(main, R.id.lay_mine_scanning).getComponent().getClassName());
        assertEquals(BluetoothSportActivity.class.getName(),
                tap(main, R.id.lay_mine_bluetooth_device).getComponent().getClassName());
        assertEquals(ActivitySetting.class.getName(), tap(main, R.id.lay_mine_setting).getComponent().getClassName());
    }

    @Test
    public void serverRowsOpenTheScreenOfTheirKind() throws Exception {
        Backend.load("mine-jobs");
        ActivityMain main = mineTab();
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.ly_custom_module);
        // a line, seven rows, a line
        assertEquals(9, rows.getChildCount());
        Class<?>[] opened = {ActivitySchedule.class, ActivityWeb.class, ActivityMemberMaintenance.class,
                ActivityMemberPotential.class, ActivityMyMembership.class, ActivityMyDirector.class,
                ActivityReceptionistsManage.class};
        // A null entry means the row has no stored type to check; for the last three rows, opening
        // the row must set specialUserType to the given value.
        String[] types = {null, null, null, null, "membership", "charge", "receptionist"};
        for (int i = 0; i < opened.length; i++) {
            rows.getChildAt(i + 1).findViewById(R.id.ly_mine_item).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
            if (types[i] != null) {
                assertEquals(types[i], SPUtils.getInstance().getString("specialUserType"));
            }
        }
    }

    /** Settings from the tab: the about row opens its page, the update row asks the server and tells there is none. */
    @Test
    public void settingsRowsOpenPagesAndCheckTheVersion() throws Exception {
        BackendServer backend = Backend.load("mine-jobs");
        ActivityMain main = mineTab();
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, tap(main, R.id.lay_mine_setting))
                .setup().get();

        setting.findViewById(R.id.lay_setting_about).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), about.getComponent().getClassName());
        assertEquals("关于", about.getStringExtra("intent_title"));
        // Requests are counted before the click, so get(sent) is the first request the update row
        // sends.
        int sent = backend.getRequests().size();
        setting.findViewById(R.id.lay_setting_update).performClick();
        Backend.idle(1000);
        assertEquals("users/updateVersion", backend.getRequests().get(sent).path);
        assertEquals("没有检测到新版本", ShadowToast.getTextOfLatestToast());
    }
}
