/*
 * Covers the shared post composer for each kind of post: fitness circle, question, answer,
 * interest circle and event. A bare host activity calls each redirect, and the intent it starts is
 * built into the composer, so every redirect has to be followed by an open before the next one.
 * The tests check the request sent to each kind's path, the checks that reject a post before
 * anything is sent, and how text typed after a topic mark is kept. The photo test answers the
 * image picker with a real JPEG written to a temporary folder.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.FitnessSession;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostMessageTest {

    /**
     * Each test gets a fresh folder for the photo file, and the folder is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCirclePostWithAPhotoIsUploadedThenSent() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-post");
        Activity circle = host();
        ActivityPostMessage.redirectToActivityFitnessCircle(circle, 1);
        ActivityPostMessage post = open(circle);
        ((EditText) post.findViewById(R.id.et_post_content)).setText("#晨练#打卡");

        ArrayList<LocalMedia> picked = new ArrayList<>();
        // LocalMedia wraps the photo's path, and the composer uploads that file before it sends
        // the post.
        picked.add(new LocalMedia(photo()));
        GridView images = (GridView) post.findViewById(R.id.gv_post_images);
        // Tapping the first grid cell starts the picker; the picker's intent is then answered with
        // the picked list under the result key, as the picker would answer.
        images.performItemClick(null, 0, 0);
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("picture_selector_result", picked));
        post.findViewById(R.id.lay_title_post).performClick();
        // The wait covers both the upload and the post request.
        FitnessSession.settle(1500);

        BackendServer.Request sent = backend.lastRequest("club/circles/add");
        assertEquals("#晨练#打卡", sent.fields.get("content"));
        // The images field holds the URL that the upload returned.
        assertEquals("http://images.example/club/circle/1.jpg", sent.fields.get("images"));
        assertTrue(post.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachKindOfPostGoesToItsOwnPathWithItsId() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-post");
        Activity from = host();

        ActivityPostMessage.redirectToActivityAsk(from, 1);
        ActivityPostMessage ask = open(from);
        ((EditText) ask.findViewById(R.id.et_post_title)).setText("怎么减脂");
        // Tapping the tag view selects it, and its text is sent as the tag.
        ask.findViewById(R.id.tv_post_tag_zengji).performClick();
        ask.findViewById(R.id.lay_title_post).performClick();
        FitnessSession.settle(600);
        BackendServer.Request question = backend.lastRequest("asks/add-question");
        assertEquals("怎么减脂", question.fields.get("title"));
        assertEquals("增肌", question.fields.get("tag"));

        ActivityPostMessage.redirectToActivityAnswer(from, 77, 1);
        ActivityPostMessage answer = open(from);
        ((EditText) answer.findViewById(R.id.et_post_content)).setText("多做有氧");
        answer.findViewById(R.id.lay_title_post).performClick();
        FitnessSession.settle(600);
        // An answer is posted under question 77, the id passed to its redirect.
        assertEquals("77", backend.lastRequest("asks/add-answer").fields.get("questionId"));

        ActivityPostMessage.redirectToActivityInterestCircle(from, 5, 1);
        ActivityPostMessage interest = open(from);
        ((EditText) interest.findViewById(R.id.et_post_content)).setText("跑步打卡");
        interest.findViewById(R.id.lay_title_post).performClick();
        FitnessSession.settle(600);
        // An interest circle post carries circle id 5 from its redirect.
        assertEquals("5", backend.lastRequest("interestCircles/add").fields.get("circleId"));
    }

    @Test
    public void aPostMissingWhatItsKindNeedsIsNotSent() throws Exception {
        // No backend is loaded, because each rejection happens before any request is made.
        FitnessSession.login(3);
        Activity from = host();
        // An event post needs an image, a question needs a title, and a circle post needs text or
        // an image.
        ActivityPostMessage.redirectToActivityEvent(from, 9, 1);
        ActivityPostMessage event = open(from);
        ((EditText) event.findViewById(R.id.et_post_content)).setText("到场");
        event.findViewById(R.id.lay_title_post).performClick();
        assertEquals("请添加活动图片", ShadowToast.getTextOfLatestToast());
        ActivityPostMessage.redirectToActivityAsk(from, 1);
        open(from).findViewById(R.id.lay_title_post).performClick();
        assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());
        ActivityPostMessage.redirectToActivityFitnessCircle(from, 1);
        ActivityPostMessage circle = open(from);
        circle.findViewById(R.id.lay_title_post).performClick();
        assertEquals("请输入文字或添加图片", ShadowToast.getTextOfLatestToast());
        // The post button stays enabled after a rejected post, so the user can try again.
        assertTrue(circle.findViewById(R.id.lay_title_post).isEnabled());
    }

    @Test
    public void spacesAndLineBreaksTypedAfterATopicMarkStay() throws Exception {
        FitnessSession.login(3);
        Activity from = host();
        ActivityPostMessage.redirectToActivityFitnessCircle(from, 1);
        EditText content = (EditText) open(from).findViewById(R.id.et_post_content);
        content.setText("#晨练");
        // This puts the cursor after "#晨练", which is three characters long.
        content.setSelection(3);
        content.append("  打卡\n第一天");
        assertEquals("#晨练  打卡\n第一天", content.getText().toString());
        // The appended text is 8 characters: two spaces, two characters, a line break and three
        // characters, so 3 + 8 gives a cursor at 11 with nothing dropped.
        assertEquals(11, content.getSelectionStart());
    }

    private static Activity host() {
        // A bare activity used as the starting context, so that its shadow records the intent each
        // redirect starts.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ActivityPostMessage open(Activity from) {
        // Takes the oldest intent still queued from the host, so a skipped open would make the
        // next call return the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityPostMessage.class, intent).setup().get();
    }

    private String photo() throws Exception {
        File file = folder.newFile("p.jpg");
        // Writes a 4 by 4 RGB image without alpha, which the JPEG writer accepts, so the file
        // decodes like a real photo.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }
}
