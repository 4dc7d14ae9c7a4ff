/*
 * Feeds a simulated network location fix to the app and checks what the location helper does with
 * it. networkLocation grants both location permissions and enables the network provider, and runs
 * before sendFix, which pushes a fix at longitude 116.4, latitude 39.9. Started from the join-club
 * screen, the fix leads to a nearby club search and a join confirmed through a dialog. Started
 * through SendLocationToServerUtils.getLocation alone, the fix is stored but no club is searched.
 */
package com.galvebex.healthaide.mine.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityJoinClubNew;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendLocationToServerUtilsTest {

    @Test
    public void aFixFindsTheNearbyClubAndJoinsIt() throws Exception {
        BackendServer backend = Backend.load("mine-location");
        MineSession.login(7, 0);
        LocationManager manager = networkLocation();

        // The join screen is set up before the fix is sent, so its location request is already
        // waiting when the fix arrives.
        Activity join = Robolectric.buildActivity(ActivityJoinClubNew.class).setup().get();
        sendFix(manager);
        Backend.idle(1000);
        // The coordinate is sent longitude first, "116.4,39.9", from the fix built in sendFix.
        assertEquals("116.4,39.9", backend.lastRequest("clubs/search-coor-club").fields.get("coordinate"));
        assertEquals("39.9", SPUtils.getInstance().getLocation().latitude);

        // The latest dialog is the prompt shown after the club search; confirming it sends
        // clubs/join-club.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        MineSession.settle();
        assertEquals("near12", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        // After the join, the club id 12 and a status of 1 are stored in preferences and the join
        // screen closes.
        assertEquals(12, SPUtils.getInstance().getInt("user_club_id"));
        assertEquals(1, SPUtils.getInstance().getInt("choose_status_new_or_old"));
        assertTrue(join.isFinishing());
    }

    @Test
    public void aLocationReadSearchesNoClub() throws Exception {
        BackendServer backend = Backend.load("mine-location");
        MineSession.login(7, 0);
        LocationManager manager = networkLocation();

        // The location is requested without the join screen; the check below expects no
        // clubs/search-coor-club request at all.
        SendLocationToServerUtils.getInstance().getLocation();
        sendFix(manager);
        Backend.idle(1000);
        assertEquals("39.9", SPUtils.getInstance().getLocation().latitude);
        assertEquals(0, Backend.count(backend, "clubs/search-coor-club"));
    }

    private static LocationManager networkLocation() {
        // Grants coarse and fine location and turns on the network provider, so the shadow manager
        // can deliver a fix from that provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return manager;
    }

    private static void sendFix(LocationManager manager) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager, so it reaches every listener the code
        // under test registered with it.
        shadowOf(manager).simulateLocation(fix);
    }
}
