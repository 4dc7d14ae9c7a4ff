/*
 * Covers the posting side of discovery. Joining an activity, asking a question and answering one
 * each open the shared post screen, send their add request and reload the list they came from.
 * Tapping an entry or answer row fetches that item and then opens the chat screen. Two more tests
 * check that the hot sort chosen on the entry list is also sent for the image grid, and that a
 * destroyed activity detail stops reloading when the post service posts an entry. Each test counts
 * requests to a list path before an action and compares the count afterwards.
 */
package com.galvebex.healthaide.behave.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.activity.ActivityPostMessage;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Discovery's activity entries and Q&A: joining, asking and answering go out and reload their lists; rows open their rooms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BehaveJobsTest {

    /**
     * Holds the photo made by photo(); JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the post screen from the intent the given screen started last, so it must be called
     * right after the tap that opens posting.
     */
    private static ActivityPostMessage post(Activity from) {
        return Robolectric.buildActivity(ActivityPostMessage.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void joiningAnActivityPostsAnEntryAndReloadsIt() throws Exception {
        BackendServer backend = Backend.load("behave-jobs-pages");
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityBehaveDetail.redirectToActivity(app, 5);
        ActivityBehaveDetail detail = Robolectric.buildActivity(ActivityBehaveDetail.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        ListView entries = (ListView) detail.findViewById(R.id.lv_activities_list);
        // Position 1 is the entry with id 91; the tap first requests that entry and then opens the
        // chat screen.
        entries.performItemClick(entries.getChildAt(1), 1, 0);
        Backend.idle(1000);
        assertEquals("91", backend.lastRequest("Activitys/getActivityOneDynamic").fields.get("entryId"));
        assertEquals(ActivityChat.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // See-more opens the web screen on the page for activity 5.
        detail.findViewById(R.id.behave_SeeMore).performClick();
        assertEquals("http://127.0.0.1:1/act/5", shadowOf(detail).getNextStartedActivity().getStringExtra(ActivityWeb.INTENT_URL));

        detail.findViewById(R.id.behave_detail_involve_imageButton).performClick();
        ActivityPostMessage join = post(detail);
        ((EditText) join.findViewById(R.id.et_post_content)).setText("到场");
        ((GridView) join.findViewById(R.id.gv_post_images)).performItemClick(null, 0, 0);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(photo()));
        shadowOf(join).receiveResult(shadowOf(join).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("picture_selector_result", picked));
        // Loads of the entry list before posting; after the post there must be exactly one more.
        int loads = Backend.count(backend, "activitys/entrys-list");
        join.findViewById(R.id.lay_title_post).performClick();
        Backend.idle(1500);
        assertEquals("5", backend.lastRequest("activitys/add-entry").fields.get("activityId"));
        assertEquals(loads + 1, Backend.count(backend, "activitys/entrys-list"));
    }

    @Test
    public void askingAndAnsweringReloadTheirLists() throws Exception {
        BackendServer backend = Backend.load("behave-jobs-pages");
        // Reuses the Q&A test's opener, which logs in and waits for the list.
        ActivityDiscoverQuestion questions = ActivityDiscoverQuestionTest.open();

        questions.findViewById(R.id.btn_discover_ask).performClick();
        ActivityPostMessage ask = post(questions);
        ((EditText) ask.findViewById(R.id.et_post_title)).setText("怎么减脂");
        // A tag is picked before posting; the question goes out with the title set above.
        ask.findViewById(R.id.tv_post_tag_zengji).performClick();
        int loads = Backend.count(backend, "asks/questions-list");
        ask.findViewById(R.id.lay_title_post).performClick();
        Backend.idle(1500);
        assertEquals("怎么减脂", backend.lastRequest("asks/add-question").fields.get("title"));
        // the five tabs reload
        assertEquals(loads + 5, Backend.count(backend, "asks/questions-list"));

        ListView list = (ListView) questions.findViewById(R.id.lv_question_answer);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityAskDetail detail = Robolectric.buildActivity(ActivityAskDetail.class,
                shadowOf(questions).getNextStartedActivity()).setup().get();
        Backend.idle(1500);
        ListView answers = (ListView) detail.findViewById(R.id.lv_answer_detail);
        // Position 1 is the answer with id 331; as with entries, the tap requests that answer and
        // then opens chat.
        answers.performItemClick(answers.getChildAt(1), 1, 0);
        Backend.idle(1000);
        assertEquals("331", backend.lastRequest("Asks/getAskOneDynamic").fields.get("answerId"));
        assertEquals(ActivityChat.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_i_answer).performClick();
        ActivityPostMessage answer = post(detail);
        ((EditText) answer.findViewById(R.id.et_post_content)).setText("多做有氧");
        // Answer list loads counted just before posting the answer; exactly one reload must follow
        // it.
        loads = Backend.count(backend, "asks/answers-list");
        answer.findViewById(R.id.lay_title_post).performClick();
        Backend.idle(1500);
        assertEquals("33", backend.lastRequest("asks/add-answer").fields.get("questionId"));
        assertEquals(loads + 1, Backend.count(backend, "asks/answers-list"));
    }

    /** The sort picked on the list is kept: the grid, shown next, asks for the same order. */
    @Test
    public void theHotOrderPickedInTheListCarriesToTheGrid() throws Exception {
        BackendServer backend = Backend.load("behave-jobs-pages");
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityBehaveDetail.redirectToActivity(app, 5);
        ActivityBehaveDetail detail = Robolectric.buildActivity(ActivityBehaveDetail.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);

        // Choosing the hot sort reloads the list with sort set to hot; the grid tap must then send
        // that same sort.
        detail.findViewById(R.id.behave_detail_hot_textView).performClick();
        Backend.idle(1000);
        assertEquals("hot", backend.lastRequest("activitys/entrys-list").fields.get("sort"));
        detail.findViewById(R.id.behave_detail_grid_imageView).performClick();
        Backend.idle(1000);
        assertEquals("hot", backend.lastRequest("activitys/entrys-images-list").fields.get("sort"));
    }

    /** Left for good, the activity detail is no longer the post service's listener: an entry posted later reloads nothing there. */
    @Test
    public void aLeftActivityDetailIsNoLongerThePostListener() throws Exception {
        // Here FitnessSession.login supplies the post service, whose startPost is then called
        // directly.
        BackendServer backend = Backend.load("behave-jobs-pages");
        ServicePostMessage service = FitnessSession.login(0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityBehaveDetail.redirectToActivity(app, 5);
        ActivityController<ActivityBehaveDetail> detail = Robolectric.buildActivity(ActivityBehaveDetail.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Backend.idle(1500);
        // finish() followed by pause, stop and destroy takes the detail through its whole teardown
        // before anything is posted.
        detail.get().finish();
        detail.pause().stop().destroy();
        int loads = Backend.count(backend, "activitys/entrys-list");
        // Posts an entry for activity 5 straight through the service; the add-entry request proves
        // it went out, and the unchanged count proves no screen reloaded.
        service.startPost(ServicePostMessage.TYPE_EVENT, "", "到场", Collections.<String>emptyList(), "", 5, false);
        Backend.idle(1500);
        assertEquals("5", backend.lastRequest("activitys/add-entry").fields.get("activityId"));
        assertEquals(loads, Backend.count(backend, "activitys/entrys-list"));
    }

    /**
     * Writes a 4 by 4 RGB image as a JPEG in the temporary folder and returns its path, giving the
     * picker result a real image file.
     */
    private String photo() throws Exception {
        File file = folder.newFile("p.jpg");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }
}
