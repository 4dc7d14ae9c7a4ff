/*
 * Checks the store web screen against the "club-store" scenario for a user without a club. When
 * the store is reachable, the screen signs the user in and loads the mall page in its WebView with
 * the session cookie set. When the address cannot be reached, it switches to the failure layout
 * and shows a network-error toast. The first test builds the intent through redirectToActivity,
 * and the second sets ActivityStore.INTENT_URL directly.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreTest {

    /** Discovery's store (no club): the store signs the user in, keeps its session cookie and opens the mall. */
    @Test
    public void storeSignsInAndOpensTheMall() throws Exception {
        BackendServer backend = Backend.load("club-store");
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        // The store address is Constant.ROOT_URL plus "store"; the mall URL and the cookie checked
        // below are both relative to it.
        String store = Constant.ROOT_URL + "store";
        ActivityStore.redirectToActivity(app, store, "商城");
        ActivityStore activity = Robolectric.buildActivity(ActivityStore.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        // The sign-in request goes to the store's login path and carries the logged-in user id 7.
        assertEquals("7", backend.lastRequest("store/wxapps/fitone/login").fields.get("userId"));
        WebView web = (WebView) activity.findViewById(R.id.wv_browser_content);
        assertEquals(store + "/wxapps/mall/", shadowOf(web).getLastLoadedUrl());
        // CookieManager must hold the session cookie for the store address, and its sid is built
        // from user id 7.
        assertEquals("sp_sid=sid-7", CookieManager.getInstance().getCookie(store));
    }

    /** The store host unreachable: the failure page with retry instead of a blank page. */
    @Test
    public void unreachableStoreShowsRetry() throws Exception {
        Backend.load("club-store");
        ClubSession.login(7, 0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStore.class);
        intent.putExtra(ActivityStore.INTENT_URL, "http://127.0.0.1:1/store");
        ActivityStore activity = Robolectric.buildActivity(ActivityStore.class, intent).setup().get();
        // A 1500 ms wait lets the failed load be handled before visibility and the toast are read.
        Backend.idle(1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_store_fail).getVisibility());
        // On failure the WebView is GONE, not merely covered by the failure layout.
        assertEquals(View.GONE, activity.findViewById(R.id.wv_browser_content).getVisibility());
        assertEquals(activity.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
    }
}
