/*
 * Opens the club news list the way the menu does, through ActivityClubDynamic.redirectToActivity
 * on the application, and replays the started intent into the activity. It waits 1500 ms via
 * Backend.idle for the first load, then taps the first item. The started intent must target
 * ActivityWeb and carry the article's full address under ActivityWeb.INTENT_URL.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityClubDynamicTest {

    /** The club menu's news entry: the club's news of the first load shows, a tap opens the article page. */
    @Test
    public void newsOpensTheArticle() throws Exception {
        Backend.load("club-pages");
        ClubSession.login(7, 3, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityClubDynamic.redirectToActivity(app, "俱乐部动态");
        ActivityClubDynamic activity = Robolectric.buildActivity(ActivityClubDynamic.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        ListView list = (ListView) activity.findViewById(R.id.lv_club_dynamic);
        // The list has to be visible, not replaced by other content, before its first child is
        // tapped.
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        // The whole address is compared, so a different host, port or path for the first news item
        // fails here.
        assertEquals("http://127.0.0.1:1/news/1", web.getStringExtra(ActivityWeb.INTENT_URL));
    }
}
