/*
 * Drives the Q&A screens. The question list opens an answer detail whose answers can be liked. The
 * detail's header ignores taps and keeps paging after a page that fails to parse. A question
 * screen that has been destroyed no longer reloads when the post service sends a new question.
 * open() is package-visible because the posting tests in this package reuse it, and every check
 * reads the last request the loaded backend saw for a path.
 */
package com.galvebex.healthaide.behave.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.galvebex.healthaide.fitness.service.ServicePostMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityDiscoverQuestionTest {

    /** The Q&A screen as its redirect starts it for a logged-in member, its list loaded. */
    static ActivityDiscoverQuestion open() throws Exception {
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityDiscoverQuestion.redirectToDiscoverQuestion(app);
        ActivityDiscoverQuestion questions = Robolectric.buildActivity(ActivityDiscoverQuestion.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Backend.idle(1500);
        return questions;
    }

    /** Discovery's Q&A: a question opened from the list shows its answers; an answer is liked. */
    @Test
    public void questionShowsAnswers() throws Exception {
        BackendServer backend = Backend.load("behave-pages");
        ActivityDiscoverQuestion questions = open();
        ListView list = (ListView) questions.findViewById(R.id.lv_question_answer);
        assertEquals("深蹲伤膝盖吗", ((TextView) list.getChildAt(0).findViewById(R.id.tv_qa_item_content)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent open = shadowOf(questions).getNextStartedActivity();
        ActivityAskDetail detail = Robolectric.buildActivity(ActivityAskDetail.class, open).setup().get();
        Backend.idle(1500);
        assertEquals("33", backend.lastRequest("asks/answers-list").fields.get("questionId"));
        assertEquals("蹲起来膝盖响", ((TextView) detail.findViewById(R.id.tv_question_content)).getText().toString());
        ListView answers = (ListView) detail.findViewById(R.id.lv_answer_detail);
        answers.getChildAt(1).findViewById(R.id.iv_item_circle_menu).performClick();
        answers.getChildAt(1).findViewById(R.id.lay_item_circle_menu_left).performClick();
        Backend.idle(800);
        assertEquals("331", backend.lastRequest("asks/up-answer").fields.get("answerId"));
        assertEquals("1赞", ((TextView) answers.getChildAt(1).findViewById(R.id.tv_item_circle_up)).getText().toString());
    }

    /** Answer detail: a tap on the question header opens nothing; after a page that fails to parse, a refresh pages on again. */
    @Test
    public void headerTapOpensNothingAndRefreshResumesPagingAfterAFailedPage() throws Exception {
        String one = "{\"id\":331,\"content\":\"姿势对就不伤\",\"upCount\":0,\"hasUp\":0,\"user\":{\"id\":8,\"nickname\":\"用户8\"}}";
        // Ten copies of the same answer joined by commas, a body of 10 answers set against the
        // single one above.
        String ten = String.join(",", Collections.nCopies(10, one));
        Backend.load("behave-pages", one, ten);
        ClubSession.login(7, 0, 0);
        Application app = RuntimeEnvironment.getApplication();
        ActivityAskDetail detail = Robolectric.buildActivity(ActivityAskDetail.class,
                new Intent(app, ActivityAskDetail.class).putExtra("id", "33")).setup().get();
        // Real time, not looper time: the first page's request must already be out before the
        // backend is swapped on the next line.
        Thread.sleep(1000);
        // the first page is on its way; every page after it fails to parse
        BackendServer backend = Backend.load("behave-pages", "\"answers\"", "\"none\"");
        Backend.idle(1000);
        ListView answers = (ListView) detail.findViewById(R.id.lv_answer_detail);
        // Child 0 is the question header; tapping it must start no activity, so the next started
        // intent stays null.
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Selecting row 10 moves the list to its end, which sends the next page's request with
        // start 10; under the swapped backend that page fails to parse.
        answers.setSelection(10);
        Backend.idle(1000);
        assertEquals("10", backend.lastRequest("asks/answers-list").fields.get("start"));
        // With parsing pages loaded again, the refresh must page on, and the next answers-list
        // request must still ask from start 10.
        backend = Backend.load("behave-pages", one, ten);
        detail.onRefresh();
        Backend.idle(1500);
        assertEquals("10", backend.lastRequest("asks/answers-list").fields.get("start"));
    }

    /** Left for good, the Q&A screen is no longer the post service's listener: a question posted later reloads nothing there. */
    @Test
    public void aLeftQuestionScreenIsNoLongerThePostListener() throws Exception {
        BackendServer backend = Backend.load("behave-pages");
        // Logs in and returns the post service whose startPost the test calls directly below.
        ServicePostMessage service = FitnessSession.login(0);
        ActivityController<ActivityDiscoverQuestion> questions = Robolectric.buildActivity(ActivityDiscoverQuestion.class).setup();
        Backend.idle(1500);
        // finish() and then the full pause, stop and destroy run the screen's teardown, which must
        // drop it as the service's listener.
        questions.get().finish();
        questions.pause().stop().destroy();
        // Count of list loads before the post; the count after it must be the same.
        int loads = Backend.count(backend, "asks/questions-list");
        // Sends a question through the service directly, with no screen involved; the add-question
        // request shows that it went out.
        service.startPost(ServicePostMessage.TYPE_ASK, "怎么减脂", "", Collections.<String>emptyList(), "减脂", 0, false);
        Backend.idle(1500);
        assertEquals("怎么减脂", backend.lastRequest("asks/add-question").fields.get("title"));
        assertEquals(loads, Backend.count(backend, "asks/questions-list"));
    }
}
