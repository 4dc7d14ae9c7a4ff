/*
 * Exercises the check-in flow from the composing screen to the confirm screen. The first test
 * renders a preview, carries its file path to the confirm screen, and checks the diary post and
 * the finished result. The second checks the toasts that block posting when the default image, the
 * photo or the text is missing. Both tests pause the choreographer before building the screen and
 * then advance frames by hand, and checkIntent supplies the launching intent.
 */
package com.galvebex.healthaide.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.FitnessSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode, set just below, renders real pixels, so the preview file written for the
 * confirm screen has bytes and the length check can pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInTest {

    @Test
    public void checkInRendersThePreviewAndPostsItThroughTheService() throws Exception {
        FitnessSession.login(3);
        BackendServer backend = Backend.load("fitness-check");
        // the take-photo button pulses for ever: frames run only when a test moves the clock
        ShadowChoreographer.setPaused(true);
        ActivityCheck check = Robolectric.buildActivity(ActivityCheck.class, checkIntent(false)).setup().get();
        Backend.idle(500);
        FitnessSession.frames();
        // The field starts with the tag and day number passed in the intent, trailing newline
        // included.
        assertEquals("#健身打卡#第7天\n", ((EditText) check.findViewById(R.id.et_check_content)).getText().toString());

        check.findViewById(R.id.tv_check_post).performClick();
        FitnessSession.frames();
        Intent confirmIntent = shadowOf(check).getNextStartedActivity();
        assertEquals(ActivityCheckConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        File preview = new File(confirmIntent.getStringExtra("INTENT_PREVIEW_PATH"));
        assertTrue(preview.length() > 0);

        ActivityCheckConfirm confirm = Robolectric.buildActivity(ActivityCheckConfirm.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.tv_check_confirm).performClick();
        FitnessSession.settle(1500);

        BackendServer.Request diary = backend.lastRequest("user/diarys/add-diary");
        assertEquals("http://images.example/diary/202401/01/check.jpeg", diary.fields.get("images"));
        // The field held the text with a trailing newline, yet the content is sent without it.
        assertEquals("#健身打卡#第7天", diary.fields.get("content"));
        assertEquals("1", diary.fields.get("syncToCircle"));
        assertEquals("打卡成功并已分享至健身圈", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
    }

    @Test
    public void aCheckInNeedsTextAndInPioneerModeAPhoto() throws Exception {
        FitnessSession.login(3);
        Backend.load("fitness-check-nocover");
        ShadowChoreographer.setPaused(true);
        ActivityCheck check = Robolectric.buildActivity(ActivityCheck.class, checkIntent(true)).setup().get();
        FitnessSession.settle(500);
        assertEquals("获取默认图片失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        check.findViewById(R.id.tv_check_post).performClick();
        assertEquals("请拍摄照片", ShadowToast.getTextOfLatestToast());
        ((EditText) check.findViewById(R.id.et_check_content)).setText("  ");
        // Text is checked before the photo: the first tap, with the prefilled text and no photo,
        // got the photo toast, while this tap, with only spaces and still no photo, gets the text
        // toast, so spaces alone count as no text.
        check.findViewById(R.id.tv_check_post).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        FitnessSession.frames();
        // Neither refused tap may start the confirm screen.
        assertEquals(null, shadowOf(check).getNextStartedActivity());
    }

    /** The intent the fitness home builds for a check-in on day 7 without a plan. */
    static Intent checkIntent(boolean pioneer) {
        // The redirect needs a context to start from; a plain activity serves, and its shadow
        // gives back the intent started from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityCheck.redirectToActivity(home, "#健身打卡#第7天\n", null, 7, pioneer, 101);
        return shadowOf(home).getNextStartedActivity();
    }
}
