/*
 * Tests the new fitness home screen inside ActivityMain against the "fitness-new-home" backend
 * fixture. Each test takes the same steps in the same order: it logs a session in, stores
 * choose_status_new_or_old as 1 in SPUtils, loads the fixture and only then builds the activity,
 * so that all of this is in place when the activity is created. The tests then check the shown
 * texts and tap sections. Robolectric's record of started activities confirms which screen each
 * tap opens, and the "more" screens are then built from those same intents.
 */
package com.galvebex.healthaide.newfitness.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.mall.activity.ActivityMallHome;
import com.galvebex.healthaide.newfitness.getmore.activity.TimeGetMoreActivity;
import com.galvebex.healthaide.newfitness.getmore.activity.ToadyPeopleGetMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainNewFitessTest {

    @Test
    public void serverFlagShowsTheNewPageWithItsSections() throws Exception {
        FitnessSession.login(3);
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        Backend.load("fitness-new-home");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Called after setup, so every view read below is read only after this idle has run.
        Backend.idle(800);

        assertEquals(null, activity.findViewById(R.id.lay_main_fitness_top));
        assertEquals("128", text(activity, R.id.tvpeople_item_main_new_fitness_top));
        assertEquals("累计打卡12天", text(activity, R.id.tv_new_check_allcheck));
        assertEquals("健身小店", text(activity, R.id.fit_store_name));

        RecyclerView people = (RecyclerView) activity.findViewById(R.id.recyclerview_new_fitness_people);
        // A RecyclerView makes no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        people.measure(0, 0);
        people.layout(0, 0, 1000, 200);
        people.getChildAt(0).performClick();
        // getNextStartedActivity hands back the oldest started intent and removes it, so each
        // later call sees the next screen that was opened.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());

        activity.findViewById(R.id.new_check).performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCheck.class.getName(), check.getComponent().getClassName());
        // The page shows 12 days checked so far, and the default post text names day 13: one past
        // that count.
        assertEquals("#健身打卡#第13天\n", check.getStringExtra("intent_default_text"));
        assertTrue(check.getBooleanExtra("intent_is_pioneer", false));

        activity.findViewById(R.id.new_main_fit_store).performClick();
        assertEquals(ActivityMallHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMoreScreensListTodaysPeopleAndTrainingTimes() throws Exception {
        FitnessSession.login(3);
        SPUtils.getInstance().putInt("choose_status_new_or_old", 1);
        BackendServer backend = Backend.load("fitness-new-home");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Backend.idle(800);
        LinearLayout sections = (LinearLayout) activity.findViewById(R.id.content_main_new_fitness);

        sections.getChildAt(1).findViewById(R.id.get_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The people screen is built from the very intent the tap produced, so any extras the
        // fragment put in it reach the screen.
        ToadyPeopleGetMoreActivity people = Robolectric.buildActivity(ToadyPeopleGetMoreActivity.class, more).setup().get();
        FitnessSession.settle(800);
        // The first page request is expected to start at offset "0".
        assertEquals("0", backend.lastRequest("posts/getTodayPersent").fields.get("start"));
        RecyclerView list = (RecyclerView) people.findViewById(R.id.super_push_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 320, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("这个人很勤奋，但是忘了写签名", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
        list.getChildAt(1).performClick();
        // A tap on the second row starts a screen whose intent_url ends in 2.
        assertEquals("http://127.0.0.1/u/2", shadowOf(people).getNextStartedActivity().getStringExtra("intent_url"));

        sections.getChildAt(2).findViewById(R.id.get_more).performClick();
        TimeGetMoreActivity times = Robolectric.buildActivity(TimeGetMoreActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView own = (WebView) times.findViewById(R.id.wb_my_time);
        // ShadowWebView records the last URL loaded, so this checks what the screen loaded into
        // its own-time WebView without any network.
        assertEquals("http://127.0.0.1/time/own", shadowOf(own).getLastLoadedUrl());
        times.findViewById(R.id.tv_time_get_more_all).performClick();
        // After the tap, the "all" tab reports itself as selected.
        assertTrue(times.findViewById(R.id.tv_time_get_more_all).isSelected());
    }

    /**
     * Reads the text of a view that must be a TextView; any other view type throws
     * ClassCastException.
     */
    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
