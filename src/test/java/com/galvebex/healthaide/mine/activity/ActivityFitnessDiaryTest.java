/*
 * Tests the fitness diary screen for the logged-in user's own diary, for another user's open diary
 * and for a locked diary, and tests AdapterFitnessDiary on its own. The open helper starts the
 * screen through redirectToActivity with a user id string, builds it from the intent that was
 * recorded, and idles so the list can load. The login is user 7, so open("7") shows the user's own
 * diary and open("8") someone else's. Entries are addressed by list position, and the first entry
 * sits at position 1.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.mine.adapter.AdapterFitnessDiary;
import com.galvebex.healthaide.mine.model.FitnessDiaryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFitnessDiaryTest {

    /**
     * redirectToActivity only queues the start, so the helper takes the queued intent and builds
     * the activity from it.
     */
    private static Activity open(String userId) throws Exception {
        ActivityFitnessDiary.redirectToActivity(RuntimeEnvironment.getApplication(), userId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ActivityFitnessDiary.class, intent).setup().get();
        Backend.idle(2500);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownDiaryListsLocksAndDeletesEntries() throws Exception {
        BackendServer backend = Backend.load("mine-diary");
        MineSession.login(7, 3);
        Activity activity = open("7");
        // For the user's own diary the list request carries no userId field.
        assertFalse(backend.lastRequest("user/diarys/diarys-list").fields.containsKey("userId"));
        assertEquals("小明", text(activity, R.id.tv_fitness_dairy_top_name));
        CheckBox lock = (CheckBox) activity.findViewById(R.id.cb_fitness_dairy_lock);
        assertFalse(lock.isChecked());
        ListView list = (ListView) activity.findViewById(R.id.lv_fitness_dairy);
        // Position 1 is the first diary entry.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("跑步5公里", ((TextView) first.findViewById(R.id.tv_one_infortion)).getText().toString());
        // Tapping an entry's image opens the image viewer.
        first.findViewById(R.id.behave_detail_list_imageView0).performClick();
        assertEquals(ActivityImageViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clicking the unchecked lock sends set-setting, whose request carries locked "0".
        lock.performClick();
        Backend.idle(500);
        assertEquals("0", backend.lastRequest("user/diarys/set-setting").fields.get("locked"));

        // A long press asks for confirmation, and only the confirm click sends remove-diary with
        // the entry id 41.
        list.getOnItemLongClickListener().onItemLongClick(list, first, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("41", backend.lastRequest("user/diarys/remove-diary").fields.get("id"));
        // Header and footer views are subtracted so the count covers diary entries only; one entry
        // is left after the delete.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void anEntryWithThreeTypesShowsThreeMarkers() {
        // The adapter is used with no activity around it and a null second argument, to test row
        // building alone.
        AdapterFitnessDiary adapter = new AdapterFitnessDiary(RuntimeEnvironment.getApplication(), null);
        FitnessDiaryEntity entry = new FitnessDiaryEntity();
        // An entry with three type labels should show the third marker image as well.
        entry.type_new = Arrays.asList("打卡", "活动", "健身圈");
        adapter.notifySetChanged(Collections.singletonList(entry));
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.mine_fitnessdiary_imageView2).getVisibility());
    }

    @Test
    public void anEntryOfALoadedSecondPageIsDeleted() throws Exception {
        BackendServer backend = Backend.load("mine-diary");
        MineSession.login(7, 3);
        // The cast allows calling onLoadMore directly, which fetches the next page into the same
        // list.
        ActivityFitnessDiary activity = (ActivityFitnessDiary) open("7");
        activity.onLoadMore();
        Backend.idle(1000);
        ListView list = (ListView) activity.findViewById(R.id.lv_fitness_dairy);
        // Position 4 lies in the loaded second page, and the null view shows the handler uses only
        // the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("42", backend.lastRequest("user/diarys/remove-diary").fields.get("id"));
        // The entry with id 42 is deleted and three entries remain, so four were shown after the
        // second page loaded.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void anotherUsersDiaryOffersChatAndLeavesOurLockAlone() throws Exception {
        BackendServer backend = Backend.load("mine-diary-open");
        MineSession.login(7, 3);
        // Requests are counted before opening, so the loop covers only those made while viewing
        // user 8's diary.
        int sent = backend.getRequests().size();
        Activity activity = open("8");
        assertEquals("8", backend.lastRequest("user/diarys/diarys-list").fields.get("userId"));
        for (BackendServer.Request request : backend.getRequests().subList(sent, backend.getRequests().size())) {
            assertFalse(request.path.equals("user/diarys/set-setting"));
        }
        // The lock is hidden on another user's diary.
        assertEquals(View.GONE, activity.findViewById(R.id.cb_fitness_dairy_lock).getVisibility());
        activity.findViewById(R.id.iv_fitness_dairy_message).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // The chat target is the viewed user's id with Constant.CHAT_PREFIX in front.
        assertEquals(Constant.CHAT_PREFIX + "8", chat.getStringExtra("intent_to_id"));
        ListView list = (ListView) activity.findViewById(R.id.lv_fitness_dairy);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // A long press on someone else's entry must not bring up a delete dialog; the check passes
        // whether no dialog was ever made or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lockedDiaryShowsTheLockAndAnEmptyIdOpensNothing() throws Exception {
        // With the locked fixture, the screen toasts the lock message, shows it as the empty text
        // and reveals the locked header.
        Backend.load("mine-diary-locked");
        MineSession.login(7, 3);
        Activity activity = open("8");
        assertEquals("日记已锁定", ShadowToast.getTextOfLatestToast());
        assertEquals("日记已锁定", text(activity, R.id.tv_empty));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_fitness_dairy_top_locked).getVisibility());

        // An empty user id is rejected inside redirectToActivity itself: it toasts and starts no
        // activity.
        ActivityFitnessDiary.redirectToActivity(RuntimeEnvironment.getApplication(), "");
        assertEquals("用户信息获取失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
