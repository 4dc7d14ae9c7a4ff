/*
 * Walks a member through body test records: reading the list, adding a record and deleting one.
 * The list is opened from its redirect intent, and its header figures and list request are
 * checked. The add button starts the detail screen, which is filled, confirmed and checked through
 * its request and its closing. A long press on a list row then leads through a confirm dialog to a
 * delete request.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhysicalTestTest {

    @Test
    public void aMemberReadsAddsAndDeletesTestRecords() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-physical");
        // The redirect is called with 0, and the list is then built from the intent it started.
        ActivityPhysicalTestList.redirectToActivity(RuntimeEnvironment.getApplication(), 0);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityPhysicalTestList list = Robolectric.buildActivity(ActivityPhysicalTestList.class, start).setup().get();
        FitnessSession.settle(2000);
        assertEquals("70.5", text(list, R.id.tv_physical_test_weight_value));
        assertEquals("体脂 偏高", text(list, R.id.tv_physical_test_physical_fat_status));
        // Opening with 0 leaves out the vipUserId field entirely.
        assertEquals(null, backend.lastRequest("club/physicalRecord/get-list").fields.get("vipUserId"));

        list.findViewById(R.id.lay_physical_test_add).performClick();
        Intent create = shadowOf(list).getNextStartedActivity();
        ActivityPhysicalTestDetail detail = Robolectric.buildActivity(ActivityPhysicalTestDetail.class, create).setup().get();
        ((EditText) detail.findViewById(R.id.et_physical_test_detail_height)).setText("176");
        ((EditText) detail.findViewById(R.id.et_physical_test_detail_weight)).setText("69.25");
        // Only height and weight are filled in; they are sent exactly as typed, and an empty field
        // such as chest is sent as "0".
        detail.findViewById(R.id.tv_title_confirm).performClick();
        FitnessSession.settle(500);
        BackendServer.Request saved = backend.lastRequest("club/physicalRecord/addEdit");
        assertEquals("176", saved.fields.get("height"));
        assertEquals("69.25", saved.fields.get("weight"));
        assertEquals("0", saved.fields.get("chest"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());

        ListView rows = (ListView) list.findViewById(R.id.lv_physical_test);
        // The second record sits one position after the header views.
        int second = rows.getHeaderViewsCount() + 1;
        // The long-click listener is called directly with a null view, which opens the confirm
        // dialog for that row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, second, 0);
        confirm(ShadowDialog.getLatestDialog());
        FitnessSession.settle(500);
        // The record at that row has id 2 in the scenario.
        assertEquals("2", backend.lastRequest("club/physical-record/delete-one").fields.get("id"));
    }

    /** Presses the confirm button of a DialogUtils confirm dialog. */
    static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private static String text(ActivityPhysicalTestList activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is missing from the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
