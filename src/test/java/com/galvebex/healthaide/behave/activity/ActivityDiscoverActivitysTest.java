/*
 * Walks discovery's activities flow end to end. The list screen is started through its redirect,
 * and its first row opens the activity detail. On that detail one entry is liked through its row
 * menu, another is deleted through the shared club menu helper, and the grid button switches
 * fragments. After each step the test idles the backend and reads the last request sent to a path,
 * checking the id field it carried.
 */
package com.galvebex.healthaide.behave.activity;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubMenus;
import com.galvebex.healthaide.club.ClubSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1200dp height gives the lists room to lay out every row the test reaches with getChildAt,
 * which returns only views that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityDiscoverActivitysTest {

    /** Discovery's activities: an activity's entries, liked, one's own deleted, then shown as a grid. */
    @Test
    public void activityEntriesLikeDeleteAndGrid() throws Exception {
        BackendServer backend = Backend.load("behave-pages");
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityDiscoverActivitys.redirectToDiscoverActivitys(app);
        // Built from the intent the redirect started on the application, so the screen gets
        // whatever extras the redirect put on it.
        ActivityDiscoverActivitys activitys = Robolectric.buildActivity(ActivityDiscoverActivitys.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);
        ListView list = (ListView) activitys.findViewById(R.id.lv_activity);
        list.performItemClick(list.getChildAt(0), 0, 0);

        ActivityBehaveDetail detail = Robolectric.buildActivity(ActivityBehaveDetail.class,
                shadowOf(activitys).getNextStartedActivity()).setup().get();
        Backend.idle(1500);
        assertEquals("5", backend.lastRequest("activitys/entrys-list").fields.get("activityId"));
        assertEquals("#春季打卡#", ((TextView) detail.findViewById(R.id.behave_detail_title_textView)).getText().toString());
        ListView entries = (ListView) detail.findViewById(R.id.lv_activities_list);
        // Child 0 is not an entry row here; the entry with id 91 sits at child 1 and the one with
        // id 92 at child 2.
        View first = entries.getChildAt(1);
        first.findViewById(R.id.iv_item_circle_menu).performClick();
        first.findViewById(R.id.lay_item_circle_menu_left).performClick();
        Backend.idle(800);
        assertEquals("91", backend.lastRequest("activitys/up-entry").fields.get("entryId"));
        assertEquals("1赞", ((TextView) entries.getChildAt(1).findViewById(R.id.tv_item_circle_up)).getText().toString());

        // The liked row's menu offers no choices, while the next row's menu offers the delete
        // choice that sends remove-entry.
        assertEquals(Collections.emptyList(), ClubMenus.open(entries.getChildAt(1)));
        ClubMenus.choose(entries.getChildAt(2), "删除");
        Backend.idle(800);
        assertEquals("92", backend.lastRequest("activitys/remove-entry").fields.get("entryId"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.behave_detail_grid_imageView).performClick();
        Backend.idle(1500);
        assertEquals("5", backend.lastRequest("activitys/entrys-images-list").fields.get("activityId"));
        // mFragments is a static array on the detail class; after the grid tap, fragment 0 is
        // hidden and fragment 1 is shown.
        assertTrue(ActivityBehaveDetail.mFragments[0].isHidden());
        assertFalse(ActivityBehaveDetail.mFragments[1].isHidden());
    }
}
