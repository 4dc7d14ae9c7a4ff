/*
 * Walks the join-club screen for a user whose stored club id is 0. In one test it locates the
 * user, offers the nearby club in a dialog and joins it; in the other it goes to certification
 * instead. Location access is prepared on the application before the activity is built: both
 * location permissions are granted and the network provider is enabled. A fix is then simulated
 * after setup. The requests the screen sent are read from BackendServer.lastRequest, and the
 * joined club is read back from SPUtils.
 */
package com.galvebex.healthaide.club.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.activity.ActivityClubAuthentiction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityJoinClubNewTest {

    /** A new user without a club: the nearby club found from the position is offered and joined. */
    @Test
    public void joinsTheNearbyClub() throws Exception {
        BackendServer backend = Backend.load("club-join");
        // Login stores club 0; the join must later change SPUtils' current club id to 3.
        ClubSession.login(7, 0, 0);
        // This stored user name is what the join request later sends as realname.
        SPUtils.getInstance().putString("user_name", "王明");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permissions and the enabled network provider are set before the activity is built, ahead
        // of any location request it makes during setup.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ActivityJoinClub.redirectToActivity(app);
        ActivityJoinClubNew activity = Robolectric.buildActivity(ActivityJoinClubNew.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.40);
        // The fix is simulated only after setup, so it reaches listeners the activity registered
        // while starting.
        shadowOf(manager).simulateLocation(here);
        Backend.idle(1500);

        // The coordinate is sent longitude first, then latitude, each in its shortest decimal
        // form: 116.40 becomes 116.4 and 39.91 stays 39.91.
        assertEquals("116.4,39.91", backend.lastRequest("clubs/search-coor-club").fields.get("coordinate"));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("力健俱乐部", ((TextView) offer.findViewById(R.id.tv_text_title)).getText().toString());
        // Confirming the offer dialog is what sends the join request checked below.
        offer.findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1500);

        // Both join fields are read from the latest join-club request: authCode and realname.
        assertEquals("A3", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        assertEquals("王明", backend.lastRequest("clubs/join-club").fields.get("realname"));
        assertEquals(3, SPUtils.getInstance().getCurrentClubId());
        assertTrue(ShadowToast.showedToast("认证俱乐部成功"));
        // The screen is finishing only after a further 300 ms of main-looper time, so isFinishing
        // is checked after that idle.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    /** Certify instead: the member certification page opens. */
    @Test
    public void certifyOpensCertification() throws Exception {
        Backend.load("club-join");
        ClubSession.login(7, 0, 0);
        ActivityJoinClubNew activity = Robolectric.buildActivity(ActivityJoinClubNew.class).setup().get();
        // No location setup or idling is needed: the certify button starts
        // ActivityClubAuthentiction at once.
        activity.findViewById(R.id.tv_join_club_certify).performClick();
        assertEquals(ActivityClubAuthentiction.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
