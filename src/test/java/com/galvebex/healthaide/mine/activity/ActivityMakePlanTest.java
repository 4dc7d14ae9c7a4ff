/*
 * Robolectric tests for custom training plans: creating one through the plan, day, action list and
 * add-to-plan screens, locking a day with a password, searching actions, picking and uploading a
 * cover through the TuSDK album, and subscribing, editing and deleting plans from the list. Each
 * screen is built for real with start, which waits for the backend and the session so its opening
 * requests have answered. Activities do not return to each other here, so handBack moves a
 * finished screen's result into the screen that started it, and tests hand results back innermost
 * first, in the order the app would unwind. What each screen saves is checked through the last
 * request the backend stub recorded for a path.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.mine.model.ItemMakePlanDay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.lasque.tusdk.impl.activity.TuFragmentActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMakePlanTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Sets up the activity, then gives the backend a second and lets the session settle, so
     * requests fired while the screen opened have answered before the test reads it.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.idle(1000);
        MineSession.settle();
        return activity;
    }

    /**
     * The list is opened through its own static entry point, which starts it from the application
     * context; the test takes that intent and builds the screen from it, so anything the helper
     * puts in the intent is kept.
     */
    private static ActivityMakePlanList openList() throws Exception {
        MineSession.login(7, 3);
        ActivityMakePlanList.redirectToActivity(RuntimeEnvironment.getApplication());
        return start(ActivityMakePlanList.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void handBack(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // Checked first so a screen that never finished fails here instead of handing back a
        // default result.
        assertTrue(finished.isFinishing());
        // Uses the finished screen's own result code and intent, so a cancelled screen is handed
        // back as cancelled.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void newPlanGetsADayWithAnActionAndIsSaved() throws Exception {
        BackendServer backend = Backend.load("mine-make-plan");
        ActivityMakePlanList list = openList();
        list.findViewById(R.id.lay_title_add).performClick();
        ShadowActivity.IntentForResult toPlan = shadowOf(list).getNextStartedActivityForResult();
        ActivityMakePlan plan = start(ActivityMakePlan.class, toPlan.intent);
        ListView planRows = (ListView) plan.findViewById(R.id.lv_make_plan);
        // header, week, day, add a day, add a week
        assertEquals(5, planRows.getAdapter().getCount());

        // Position 2 is the day row, after the header and the week.
        planRows.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult toDay = shadowOf(plan).getNextStartedActivityForResult();
        ActivityMakePlanDay day = start(ActivityMakePlanDay.class, toDay.intent);
        ListView dayRows = (ListView) day.findViewById(R.id.lv_make_plan_day);
        // header, stage, add an action, add a stage
        dayRows.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult toActions = shadowOf(day).getNextStartedActivityForResult();
        ActivityPlanActionList actions = start(ActivityPlanActionList.class, toActions.intent);
        ListView actionRows = (ListView) actions.findViewById(R.id.lv_action_pager);
        // The row is built directly from the adapter, since the test never lays the ListView out,
        // and the row's add button is clicked rather than the row.
        actionRows.getAdapter().getView(0, null, actionRows).findViewById(R.id.lay_action_list_item_add).performClick();
        ShadowActivity.IntentForResult toAction = shadowOf(actions).getNextStartedActivityForResult();
        ActivityActionToPlan action = start(ActivityActionToPlan.class, toAction.intent);
        // The add-to-plan screen comes filled with the chosen action's name.
        assertEquals("俯卧撑", ((EditText) action.findViewById(R.id.et_action_to_plan_action)).getText().toString());
        ((EditText) action.findViewById(R.id.et_action_to_plan_number)).setText("12");
        ((EditText) action.findViewById(R.id.et_action_to_plan_repeat)).setText("0");
        ((EditText) action.findViewById(R.id.et_action_to_plan_rest_time)).setText("");
        action.findViewById(R.id.lay_title_done).performClick();

        // Results go back innermost first: the action reaches the action list, which has finished
        // and passes it on to the day.
        handBack(actions, toAction, action);
        handBack(day, toActions, actions);
        Backend.idle(200);
        // Position 2, the row after the header and stage, now shows the added action's title.
        View actionRow = dayRows.getAdapter().getView(2, null, dayRows);
        assertEquals("俯卧撑", ((TextView) actionRow.findViewById(R.id.tv_make_plan_day_row_title)).getText().toString());
        // Backing out of the day is what sets the day's result for the plan.
        day.findViewById(R.id.lay_title_back).performClick();
        handBack(plan, toDay, day);

        ((EditText) plan.findViewById(R.id.ev_make_plan_title)).setText("三分化");
        plan.findViewById(R.id.lay_title_done).performClick();
        Backend.idle(1000);
        BackendServer.Request save = backend.lastRequest("customplan/add-edit");
        assertEquals("三分化", save.fields.get("title"));
        // The action sits four levels deep in the loop JSON, the first entry at each level.
        JSONObject saved = new JSONArray(save.fields.get("loop")).getJSONObject(0).getJSONArray("list").getJSONObject(0)
                .getJSONArray("list").getJSONObject(0).getJSONArray("list").getJSONObject(0);
        // 61 is the action's id from the fixture, the same id the search test clicks.
        assertEquals(61, saved.getInt("motion"));
        assertEquals(12, saved.getInt("number"));
        assertEquals(1, saved.getInt("count"));
        assertEquals(0, saved.getInt("workar"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The request count is taken before the plan is handed back, so the request at that index
        // is the first one the list sends afterwards, its reload.
        int lists = backend.getRequests().size();
        handBack(list, toPlan, plan);
        Backend.idle(500);
        assertEquals("customplan/get-list", backend.getRequests().get(lists).path);
    }

    @Test
    public void aLockedDayGivesThePlanItsPasswordAndTheTitleIsRequired() throws Exception {
        BackendServer backend = Backend.load("mine-make-plan");
        MineSession.login(7, 3);
        ActivityMakePlan plan = start(ActivityMakePlan.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMakePlan.class));
        ListView planRows = (ListView) plan.findViewById(R.id.lv_make_plan);
        // a tap on the header opens nothing
        planRows.performItemClick(null, 0, 0);
        // The header click starts nothing, so the next started activity is null.
        assertNull(shadowOf(plan).getNextStartedActivity());

        planRows.performItemClick(null, 2, 0);
        ShadowActivity.IntentForResult toDay = shadowOf(plan).getNextStartedActivityForResult();
        ActivityMakePlanDay day = start(ActivityMakePlanDay.class, toDay.intent);
        ((ListView) day.findViewById(R.id.lv_make_plan_day)).performItemClick(null, 0, 0);
        day.findViewById(R.id.iv_make_plan_day_lock).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_dialog)).setText("1234");
        password.findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming the password dialog turns the day's lock layout on.
        assertEquals(View.VISIBLE, day.findViewById(R.id.lay_make_plan_day_lock_on).getVisibility());
        day.findViewById(R.id.lay_title_back).performClick();
        // The day's item comes back with isLocked set to 1.
        assertEquals(1, ((ItemMakePlanDay) shadowOf(day).getResultIntent().getSerializableExtra("INTENT_ITEM")).isLocked);
        handBack(plan, toDay, day);

        // Counting requests before the save lets the test prove the empty-title save sent none,
        // even after the backend has had time to answer.
        int sent = backend.getRequests().size();
        plan.findViewById(R.id.lay_title_done).performClick();
        assertEquals("计划标题不能为空", ShadowToast.getTextOfLatestToast());
        Backend.idle(300);
        assertEquals(sent, backend.getRequests().size());
        ((EditText) plan.findViewById(R.id.ev_make_plan_title)).setText("锁定计划");
        plan.findViewById(R.id.lay_title_done).performClick();
        Backend.idle(1000);
        BackendServer.Request save = backend.lastRequest("customplan/add-edit");
        assertEquals("1234", save.fields.get("password"));
        // The lock is sent as lockStatus 1 on the first entry under the first loop entry.
        assertEquals(1, new JSONArray(save.fields.get("loop")).getJSONObject(0).getJSONArray("list").getJSONObject(0).getInt("lockStatus"));
    }

    @Test
    public void actionSearchPicksThroughTheDetailOrLeadsToMakingOne() throws Exception {
        BackendServer backend = Backend.load("mine-make-plan");
        MineSession.login(7, 3);
        ActivityPlanActionList actions = start(ActivityPlanActionList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlanActionList.class));
        actions.findViewById(R.id.lay_action_list_search).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(actions).getNextStartedActivityForResult();
        ActivityPlanActionSearch search = start(ActivityPlanActionSearch.class, toSearch.intent);
        ((EditText) search.findViewById(R.id.et_action_search)).setText("俯卧");
        // Typing alone triggers the search; no search button is pressed.
        Backend.idle(1000);
        MineSession.settle();
        BackendServer.Request query = backend.lastRequest("customplan/get-motion-list");
        // The query is sent with type "0" and the typed text as title.
        assertEquals("0", query.fields.get("type"));
        assertEquals("俯卧", query.fields.get("title"));

        ListView results = (ListView) search.findViewById(R.id.lv_action_search);
        // The first result is clicked with id 61; the detail dialog that opens once the backend
        // answers shows that action's name.
        results.performItemClick(null, 0, 61);
        Backend.idle(1000);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("俯卧撑", ((TextView) detail.findViewById(R.id.tv_dialog_title)).getText().toString());
        detail.findViewById(R.id.tv_dialog_confirm).performClick();
        // After the detail is confirmed the search has finished, and its result makes the action
        // list open the add-to-plan screen.
        handBack(actions, toSearch, search);
        assertEquals(ActivityActionToPlan.class.getName(),
                shadowOf(actions).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // the footer right after the results leads to making a new action
        actions.findViewById(R.id.lay_action_list_search).performClick();
        toSearch = shadowOf(actions).getNextStartedActivityForResult();
        search = start(ActivityPlanActionSearch.class, toSearch.intent);
        ((EditText) search.findViewById(R.id.et_action_search)).setText("没有的动作");
        Backend.idle(1000);
        MineSession.settle();
        results = (ListView) search.findViewById(R.id.lv_action_search);
        // The footer's position depends on how many rows the search returned, so rows are built
        // one by one until one holds the no-result footer view.
        int footer = 0;
        while (results.getAdapter().getView(footer, null, results).findViewById(R.id.tv_action_list_footer_no_result) == null) {
            footer++;
        }
        results.performItemClick(null, footer, 0);
        // The footer click finishes the search with a result that makes the action list open the
        // maker.
        handBack(actions, toSearch, search);
        assertEquals(ActivityMakeAction.class.getName(),
                shadowOf(actions).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The system picture library: one picture at the given path. */
    public static class Pictures extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * registering it.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets a single-column cursor with one row holding the path, whatever URI,
            // projection or selection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not needed: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theCoverIsPickedCutAndUploadedWithThePlan() throws Exception {
        BackendServer backend = Backend.load("mine-make-plan");
        MineSession.login(7, 3);
        File picture = temp.newFile("gym.jpg");
        // A real JPEG is written so the picture at the returned path can be decoded.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Pictures.path = picture.getPath();
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityMakePlan plan = start(ActivityMakePlan.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMakePlan.class));

        plan.findViewById(R.id.iv_make_plan_take_photo).performClick();
        // The photo button starts the album from the application context, so its intent is read
        // from the application's started activities.
        TuFragmentActivity album = start(TuFragmentActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent gallery = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked URI ends in id 5, but the provider answers any query with the same picture.
        shadowOf(album).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        // The album then opens another screen, which is started so its setup runs before the plan
        // is saved.
        start(TuFragmentActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) plan.findViewById(R.id.ev_make_plan_title)).setText("封面计划");
        plan.findViewById(R.id.lay_title_done).performClick();
        // The save uploads the cover before sending the plan, so the backend gets 3 seconds.
        Backend.idle(3000);
        assertTrue(backend.lastRequest("welcome/upyun-file").fields.get("path").startsWith("custom/motion/"));
        assertEquals("sig-3", backend.lastRequest("upload/YOUR_BUCKET").fields.get("signature"));
        assertEquals("http://images.example/custom/motion/cover.jpg", backend.lastRequest("customplan/add-edit").fields.get("cover"));
    }

    @Test
    public void customPlansAreSubscribedEditedAndDeletedFromTheList() throws Exception {
        BackendServer backend = Backend.load("mine-make-plan");
        ActivityMakePlanList list = openList();
        ListView rows = (ListView) list.findViewById(R.id.lv_make_plan);
        // Rows are built directly from the adapter; each call gives a fresh view showing the
        // current state.
        View row = rows.getAdapter().getView(0, null, rows);
        TextView add = (TextView) row.findViewById(R.id.tv_item_make_plan_add);
        assertEquals("添加到我的计划", add.getText().toString());
        add.performClick();
        Backend.idle(1000);
        // Subscribing sends the plan's id, 31, as planId.
        assertEquals("31", backend.lastRequest("plans/subscribe").fields.get("planId"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The row is built again to read the new label, as the old view keeps its old text.
        row = rows.getAdapter().getView(0, null, rows);
        assertEquals("从我的计划中移除", ((TextView) row.findViewById(R.id.tv_item_make_plan_add)).getText().toString());
        row.findViewById(R.id.tv_item_make_plan_add).performClick();
        Backend.idle(1000);
        // Removing sends the subscription's record id, 901, not the plan id.
        assertEquals("901", backend.lastRequest("plans/unsubscribe").fields.get("recordId"));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.tv_item_make_plan_edit).performClick();
        // The edit button first loads the plan, so the backend is idled before the editor's intent
        // is read.
        Backend.idle(1000);
        ActivityMakePlan plan = start(ActivityMakePlan.class, shadowOf(list).getNextStartedActivityForResult().intent);
        assertEquals("编辑计划", ((TextView) plan.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("我的增肌", ((EditText) plan.findViewById(R.id.ev_make_plan_title)).getText().toString());
        // The edited plan shows five rows, the same count as a new plan: header, week, day and two
        // add rows.
        assertEquals(5, ((ListView) plan.findViewById(R.id.lv_make_plan)).getAdapter().getCount());

        // The listener is called directly with position 0 and id 31, and the confirm button of the
        // dialog it opens is pressed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 31);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("31", backend.lastRequest("customplan/remove").fields.get("id"));
        // After the removal the list shows its empty layout.
        assertEquals(View.VISIBLE, list.findViewById(R.id.lay_make_plan_empty).getVisibility());
    }
}
