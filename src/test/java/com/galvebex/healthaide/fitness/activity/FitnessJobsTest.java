/*
 * Exercises member-side fitness screens after FitnessSession.login(3), each against a named set of
 * canned backend answers. Screens are chained by reading the next started intent and building the
 * next activity from it under Robolectric, so each step checks that a tap started the right
 * component with the right extras. The tests cover four paths: a column's rows leading to
 * articles, a video and its circle; a header slot and a plan list; a physical-test record edited
 * after a photo is deleted on a separate screen whose result is passed back; and a collected
 * product whose shop link goes to the browser.
 */
package com.galvebex.healthaide.fitness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.activity.ActivityCircleTopicList;
import com.galvebex.healthaide.club.view.PublicTitleView;
import com.galvebex.healthaide.common.activity.ActivityVideoPlayWithChat;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A one-tab picture column from the fitness school: articles and live videos open, "discuss" opens its circle. */
@RunWith(RobolectricTestRunner.class)
public class FitnessJobsTest {

    @Test
    public void pictureColumnOpensArticlesVideosAndItsCircle() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-jobs-news");
        ActivityFitnessSchool.redirectToActivity(RuntimeEnvironment.getApplication());
        // redirectToActivity starts the school from the application context, so the intent is read
        // from the application's shadow and not from an activity.
        ActivityFitnessSchool school = Robolectric.buildActivity(ActivityFitnessSchool.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FitnessSession.settle(1500);
        ((ListView) school.findViewById(R.id.lv_category)).performItemClick(null, 1, 0);
        ActivityNewsImageMode column = Robolectric.buildActivity(ActivityNewsImageMode.class,
                shadowOf(school).getNextStartedActivity()).setup().get();
        FitnessSession.settle(1500);
        // The column asks for the posts of category 31. The request field is spelled categroupId.
        assertEquals("31", backend.lastRequest("posts/category-post").fields.get("categroupId"));

        ListView rows = (ListView) column.findViewById(R.id.lv_news);
        // ListView positions count header views, so the first data row sits at the header count.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(null, first, 0);
        assertEquals(ActivityNewsDetail.class.getName(), shadowOf(column).getNextStartedActivity().getComponent().getClassName());
        // The next row is a live video. The player receives its URL through the
        // INTENT_VIDEO_PLAY_URL extra.
        rows.performItemClick(null, first + 1, 0);
        Intent video = shadowOf(column).getNextStartedActivity();
        assertEquals(ActivityVideoPlayWithChat.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/v.mp4", video.getStringExtra(ActivityVideoPlayWithChat.INTENT_VIDEO_PLAY_URL));

        // The discuss button opens the column's circle topic list.
        column.findViewById(R.id.lay_news_list_discuss).performClick();
        Intent circle = shadowOf(column).getNextStartedActivity();
        assertEquals(ActivityCircleTopicList.class.getName(), circle.getComponent().getClassName());
    }

    /** The school's header slot opens its column; a plan card's list offers its circle from the title bar. */
    @Test
    public void headerSlotOpensItsColumnAndAPlanListItsCircle() throws Exception {
        FitnessSession.login(3);
        Backend.load("fitness-jobs-news");
        ActivityFitnessSchool.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityFitnessSchool school = Robolectric.buildActivity(ActivityFitnessSchool.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FitnessSession.settle(1500);

        // performClick works even on hidden views, so this visibility check is what shows slot 0
        // was filled from the answers.
        assertEquals(View.VISIBLE, school.findViewById(R.id.lay_category_header_0).getVisibility());
        school.findViewById(R.id.lay_category_header_0).performClick();
        assertEquals(ActivityNewsImageMode.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
        ((ListView) school.findViewById(R.id.lv_category)).performItemClick(null, 2, 0);
        ActivityPlanList plans = Robolectric.buildActivity(ActivityPlanList.class,
                shadowOf(school).getNextStartedActivity()).setup().get();
        ((PublicTitleView) plans.findViewById(R.id.public_title_view)).getTitleRightImageBtn().performClick();
        Intent circle = shadowOf(plans).getNextStartedActivity();
        assertEquals(ActivityCircleTopicList.class.getName(), circle.getComponent().getClassName());
    }

    /** A test record opened from the list: a photo taken out on its own screen, a value changed, the record saved under its id. */
    @Test
    public void aRecordIsEditedAndLosesAPhoto() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-jobs-physical");
        ActivityPhysicalTestList.redirectToActivity(RuntimeEnvironment.getApplication(), 0);
        ActivityPhysicalTestList list = Robolectric.buildActivity(ActivityPhysicalTestList.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FitnessSession.settle(2000);
        ListView rows = (ListView) list.findViewById(R.id.lv_physical_test);
        // Opens the first record below any headers.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        ActivityPhysicalTestDetail detail = Robolectric.buildActivity(ActivityPhysicalTestDetail.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The height field shows 175, which shows the record's values were loaded into the form.
        assertEquals("175", ((EditText) detail.findViewById(R.id.et_physical_test_detail_height)).getText().toString());

        GridView images = (GridView) detail.findViewById(R.id.gv_physical_test_detail_images);
        // getView builds a fresh cell for image 0 rather than the one on screen. Clicking its
        // image view starts the delete screen for a result.
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_physical_test_detail_image).performClick();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        ActivityPhysicalTestDetailDeleteImage delete = Robolectric.buildActivity(ActivityPhysicalTestDetailDeleteImage.class,
                open.intent).setup().get();
        delete.findViewById(R.id.tv_title_delete).performClick();
        // Deleting asks for confirmation in a dialog, and the screen finishes only after confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(delete.isFinishing());
        // The delete screen's result code goes back to the detail screen with no data intent. The
        // saved photo list at the end holds only the second photo, so the first was dropped on
        // this result.
        shadowOf(detail).receiveResult(open.intent, shadowOf(delete).getResultCode(), null);

        ((EditText) detail.findViewById(R.id.et_physical_test_detail_weight)).setText("69");
        detail.findViewById(R.id.tv_title_confirm).performClick();
        FitnessSession.settle(800);
        BackendServer.Request saved = backend.lastRequest("club/physicalRecord/addEdit");
        assertEquals("1", saved.fields.get("id"));
        assertEquals("69", saved.fields.get("weight"));
        // realavatar is a JSON array string whose slashes arrive escaped as \/. It is compared
        // with the exact text the app sent, and only p2.jpg is left in it.
        assertEquals("[\"http:\\/\\/127.0.0.1:1\\/p2.jpg\"]", saved.fields.get("realavatar"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** A product kept in the mine tab's collection: its page offers "buy", which hands the shop link to the browser. */
    @Test
    public void aCollectedProductIsBoughtInTheBrowser() throws Exception {
        FitnessSession.login(3);
        Backend.load("fitness-jobs-collect");
        ActivityNewsCollection.redirectToActivity(RuntimeEnvironment.getApplication());
        ActivityNewsCollection collection = Robolectric.buildActivity(ActivityNewsCollection.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        FitnessSession.settle(1500);
        ListView list = (ListView) collection.findViewById(R.id.lv_news_collect);
        // Opens the first collected item below any headers.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ActivityNewsDetail detail = Robolectric.buildActivity(ActivityNewsDetail.class,
                shadowOf(collection).getNextStartedActivity()).setup().get();
        FitnessSession.settle(500);

        View buy = detail.findViewById(R.id.tv_news_detail_buy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        // Buying starts an ACTION_VIEW intent whose data is the product's shop link, so it is
        // handled outside the app's own screens.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:1/buy/105", browser.getDataString());
    }
}
