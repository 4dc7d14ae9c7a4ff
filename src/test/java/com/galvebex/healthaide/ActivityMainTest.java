/*
 * Drives the main screen under Robolectric against the BackendServer answering from
 * stubs/server/start.json, with a session stored from the same file and the post service's binder
 * handed over before each test. start() builds and resumes ActivityMain and then runs the main
 * looper for 1.5 s so that replies to its startup requests arrive. shows() reads fragment
 * visibility from the support fragment manager. Each test writes its SPUtils values before
 * start(), since the assertions depend on them at startup.
 */
package com.galvebex.healthaide;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galvebex.healthaide.behave.fragment.FragmentMainDiscovery;
import com.galvebex.healthaide.chat.ui.FragmentChatHistoryList;
import com.galvebex.healthaide.club.fragment.FragmentMainCertifiedClub;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.entance.login.ActivityLogin;
import com.galvebex.healthaide.fitness.fragment.FragmentMainFitnessPage;
import com.galvebex.healthaide.mine.activity.ActivityTagsChoose;
import com.galvebex.healthaide.mine.fragment.FragmentMainMine;
import com.galvebex.healthaide.newfitness.fragment.FragmentMainNewFitess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, the unread badge, back twice to leave, first-start prompts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private static final File DATA = new File("stubs/server/start.json");

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The answers are loaded first; signIn then stores the session from the login answer of
        // the same file.
        backend = Backend.load(DATA);
        StartTest.signIn(DATA);
        // Lets the main screen's bind to ServicePostMessage receive a binder.
        StartTest.bindPostService();
    }

    private ActivityMain start() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)).setup().get();
        Backend.idle(1500);
        return main;
    }

    /** The page of that class is on the main screen and not hidden. */
    private boolean shows(ActivityMain main, Class<? extends Fragment> page) {
        // The first fragment of the class decides; a page never added counts as not shown.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return !fragment.isHidden();
            }
        }
        return false;
    }

    @Test
    public void tabsSwitchPagesAndBackTwiceLeaves() throws Exception {
        // Stored before start, so the device-token request sent at startup can carry it.
        SPUtils.getInstance().putString("user_getui_cid", "cid-1");
        ActivityMain main = start();
        assertEquals("cid-1", backend.lastRequest("users/add-device-token").fields.get("deviceToken"));
        TextView badge = (TextView) main.findViewById(R.id.unread_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The unread count, which is 3 with this data file.
        assertEquals("3", badge.getText().toString());
        // no club: the club tab is hidden
        assertEquals(View.GONE, main.findViewById(R.id.lay_main_tab_club).getVisibility());

        main.findViewById(R.id.lay_main_tab_discovery).performClick();
        // Each click is followed by an idle period so that the fragment switch and its requests
        // finish.
        Backend.idle(500);
        assertTrue(main.findViewById(R.id.lay_main_tab_discovery).isSelected());
        assertFalse(main.findViewById(R.id.lay_main_tab_fitness).isSelected());
        assertTrue(shows(main, FragmentMainDiscovery.class));
        assertFalse(shows(main, FragmentMainFitnessPage.class));
        main.findViewById(R.id.lay_main_tab_message).performClick();
        Backend.idle(500);
        assertTrue(shows(main, FragmentChatHistoryList.class));
        main.findViewById(R.id.lay_main_tab_mine).performClick();
        Backend.idle(500);
        assertTrue(shows(main, FragmentMainMine.class));

        // The first back press only shows the toast; the second finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次返回键退出健身助手", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void clubMembersGetTheClubTabAndTheServerPicksTheHomePage() throws Exception {
        // With a club id stored, the club tab is expected to be visible; together with choose
        // status 1, FragmentMainNewFitess is expected as the first page.
        SPUtils.getInstance().putInt("user_club_id", 12);
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        ActivityMain main = start();
        assertTrue(shows(main, FragmentMainNewFitess.class));
        assertFalse(shows(main, FragmentMainFitnessPage.class));
        View club = main.findViewById(R.id.lay_main_tab_club);
        assertEquals(View.VISIBLE, club.getVisibility());
        club.performClick();
        Backend.idle(500);
        assertTrue(club.isSelected());
        assertTrue(shows(main, FragmentMainCertifiedClub.class));
    }

    @Test
    public void firstStartAsksForTagsAndSignedOutUsersLogIn() throws Exception {
        // Empty tags make the start open ActivityTagsChoose.
        SPUtils.getInstance().putString("user_tags", "");
        ActivityMain main = start();
        assertEquals(ActivityTagsChoose.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the session ends while the main screen is in the background
        SPUtils.getInstance().removeCurrentUser();
        // Built without an intent after the user was removed; it is expected to open login and
        // finish.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
