/*
 * Tests the action filter, action list and action search screens on the "mine-actions" fixture
 * after MineSession.login(7, 3). The start helper builds an activity from an intent, then waits on
 * the backend and on the main looper before any view is read. A muscle row on the filter screen
 * opens the action list for that muscle, and an action row opens ActivityWeb with the action's
 * page URL. On the search screen, typed text is sent as a title query, and the results list muscle
 * rows and action rows together.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mine.MineSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityActionFilterTest {

    /**
     * setup runs the activity through create, start and resume; the idle and settle calls then let
     * its requests and delayed messages finish.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.idle(1000);
        MineSession.settle();
        return activity;
    }

    @Test
    public void musclesLeadToTheirActionsAndTheActionPage() throws Exception {
        BackendServer backend = Backend.load("mine-actions");
        MineSession.login(7, 3);
        // The requests already made are counted first, so the loop looks only at requests sent by
        // the filter screen.
        int sent = backend.getRequests().size();
        ActivityActionFilter.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityActionFilter filter = start(ActivityActionFilter.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The set gathers the distinct type values from the type-list requests, so repeated
        // requests for one type count once.
        Set<String> types = new HashSet<>();
        for (BackendServer.Request request : backend.getRequests().subList(sent, backend.getRequests().size())) {
            if (request.path.equals("motion/get-motion-type-list")) {
                types.add(request.fields.get("type"));
            }
        }
        assertEquals(2, types.size());

        RecyclerView muscles = (RecyclerView) filter.findViewById(R.id.rv_action_filter);
        // The view holder exists only because setup laid out the RecyclerView;
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        View chest = muscles.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("胸部", ((TextView) chest.findViewById(R.id.tv_action_filter_list_title)).getText().toString());
        chest.findViewById(R.id.lay_action_filter_list).performClick();
        // The muscle's title is used both as the muscle filter of the list request and as the list
        // screen's title.
        ActivityActionList list = start(ActivityActionList.class, shadowOf(filter).getNextStartedActivity());
        assertEquals("胸部", backend.lastRequest("motion/get-motion-list").fields.get("muscle"));
        assertEquals("胸部", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ListView actions = (ListView) list.findViewById(R.id.lv_action_list);
        View press = actions.getAdapter().getView(0, null, actions);
        assertEquals("平板卧推", ((TextView) press.findViewById(R.id.tv_action_list_item_title)).getText().toString());
        actions.performItemClick(press, 0, 0);
        assertEquals("http://127.0.0.1/action/71", shadowOf(list).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
    }

    @Test
    public void searchFindsMusclesAndActions() throws Exception {
        BackendServer backend = Backend.load("mine-actions");
        MineSession.login(7, 3);
        // Starting from an explicit intent works as well as going through redirectToActivity.
        ActivityActionFilter filter = start(ActivityActionFilter.class, new Intent(RuntimeEnvironment.getApplication(), ActivityActionFilter.class));
        filter.findViewById(R.id.lay_action_filter_search).performClick();
        ActivityActionSearch search = start(ActivityActionSearch.class, shadowOf(filter).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_action_search)).setText("卧推");
        Backend.idle(1000);
        MineSession.settle();
        assertEquals("卧推", backend.lastRequest("motion/get-motion-list").fields.get("title"));
        ListView results = (ListView) search.findViewById(R.id.lv_action_search);
        // Row 0 is a muscle result, which the type label shows, and clicking it opens
        // ActivityActionList.
        View muscle = results.getAdapter().getView(0, null, results);
        assertEquals("肌肉", ((TextView) muscle.findViewById(R.id.tv_action_search_filter_type)).getText().toString());
        results.performItemClick(muscle, 0, 0);
        Intent muscleList = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityActionList.class.getName(), muscleList.getComponent().getClassName());
        // Row 1 is an action result; the click passes a null view, so the handler picks the row by
        // its position.
        results.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1/action/71", shadowOf(search).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));
    }
}
