/*
 * Queues a circle post and an answer on the posting service against a fixture that refuses the
 * first circle post. The refused post is sent once more, then dropped with a failure toast. The
 * answer still goes out with question id 7, after which the service is no longer posting.
 */
package com.galvebex.healthaide.fitness.service;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicePostMessageTest {

    @Test
    public void aRefusedPostIsTriedOnceMoreThenDroppedAndTheQueueGoesOn() throws Exception {
        ServicePostMessage service = FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-post-retry");
        // Requests made before the posts are skipped by reading the list from this index on.
        int before = backend.getRequests().size();
        List<String> none = Collections.emptyList();
        service.startPost(ServicePostMessage.TYPE_CIRCLE, "", "第一条", none, "", 0, false);
        service.startPost(ServicePostMessage.TYPE_ANSWER, "", "第二条", none, "", 7, false);
        Backend.idle(2000);

        int circlePosts = 0;
        for (BackendServer.Request request : backend.getRequests().subList(before, backend.getRequests().size())) {
            if (request.path.equals("club/circles/add")) {
                circlePosts++;
            }
        }
        // Two requests are the first try plus the one retry.
        assertEquals(2, circlePosts);
        assertEquals("7", backend.lastRequest("asks/add-answer").fields.get("questionId"));
        assertTrue(ShadowToast.showedToast("上传失败"));
        // Success is the latest toast, after the failure toast, which shows the queue moved on in
        // order.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertFalse(service.isPosting());
    }
}
