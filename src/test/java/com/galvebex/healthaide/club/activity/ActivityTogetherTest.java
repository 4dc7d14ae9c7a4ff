/*
 * Checks the invitation-poster screen end to end: each test loads a backend fixture, logs in,
 * installs a share hook that records what reaches WeChat Moments, builds the activity, waits for
 * its data, then publishes through the preview dialog. Assertions cover both outputs of one
 * publish: the circle post the backend receives, and the share params holding the text and a
 * non-empty image file. The static share hook is set by `sharesToMoments` and cleared after each
 * test, so tests do not see each other's recorder.
 */
package com.galvebex.healthaide.club.activity;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.club.ClubSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityTogetherTest {

    /**
     * Runs after every test because `Platform.answerer` is static; a hook left in place would keep
     * adding later tests' shares to an earlier test's list.
     */
    @After
    public void noClientApp() {
        Platform.answerer = null;
    }

    /** The invitation poster: publish puts it in the club's fitness circle and shares it to WeChat Moments. */
    @Test
    public void posterGoesToTheCircleAndMoments() throws Exception {
        // The "club-info" fixture supplies the club name checked below and the uploaded image path
        // that ends in date/2024/01/01/a.jpg.
        BackendServer backend = Backend.load("club-info");
        ClubSession.login(7, 3, 0);
        // Installed before the activity is built so that any share made by this screen is
        // recorded.
        List<Platform.ShareParams> shared = sharesToMoments();
        ActivityTogether activity = Robolectric.buildActivity(ActivityTogether.class).setup().get();
        // The screen loads the club asynchronously, so the title is only filled in after this
        // wait.
        Backend.idle(1500);
        assertEquals("力健俱乐部", ((TextView) activity.findViewById(R.id.tv_club)).getText().toString());

        publishToMoments(activity);

        // `lastRequest` gives the most recent request to that path; its form fields are what the
        // screen sent.
        BackendServer.Request post = backend.lastRequest("club/circles/add");
        assertEquals("#健身邀约帖#坚持就是胜利", post.fields.get("content"));
        assertTrue(post.fields.get("images").endsWith("date/2024/01/01/a.jpg"));
        // The circle post is sent with type "1", and the content carries the poster's hashtag in
        // front of the maxim.
        assertEquals("1", post.fields.get("type"));
        assertTrue(ShadowToast.showedToast("添加到健身圈成功"));
        assertTrue(ShadowToast.showedToast("WechatMoments分享成功"));
        assertEquals(1, shared.size());
        // The share carries a local file path, so a length above zero shows the poster was
        // actually rendered to disk.
        assertTrue(new File((String) shared.get(0).get("imagePath")).length() > 0);
    }

    /** The invitation poster: the second maxim, edited, and the time picked go into the circle post and the Moments text. */
    @Test
    public void posterCarriesTheEditedMaximAndThePickedTime() throws Exception {
        BackendServer backend = Backend.load("club-jobs-together");
        ClubSession.login(7, 3, 0);
        List<Platform.ShareParams> shared = sharesToMoments();
        ActivityTogether poster = Robolectric.buildActivity(ActivityTogether.class).setup().get();
        Backend.idle(1500);

        // Moves the maxim pager on by one, so the default second maxim "自律给我自由" is the one shown.
        poster.findViewById(R.id.img_right_btn).performClick();
        poster.findViewById(R.id.img_edit).performClick();
        EditText maxim = null;
        ViewGroup maxims = (ViewGroup) poster.findViewById(R.id.viewpager2);
        // The pager holds several page views, but only the current page's EditText is visible; the
        // loop keeps the last visible one it finds. If none is visible, `maxim` stays null and the
        // assertion below fails with an exception.
        for (int i = 0; i < maxims.getChildCount(); i++) {
            View page = maxims.getChildAt(i).findViewById(R.id.et);
            if (page.getVisibility() == View.VISIBLE) {
                maxim = (EditText) page;
            }
        }
        assertEquals("自律给我自由", maxim.getText().toString());
        maxim.setText("自律给我自由，一起练");
        poster.findViewById(R.id.img_edit).performClick();
        // Opens the time picker; confirming without changing it takes its default, which the
        // screen renders as "今天", a tab and HH:MM.
        poster.findViewById(R.id.ry_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        time.findViewById(R.id.tv_dialog_confirm).performClick();
        String picked = ((TextView) poster.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(picked.matches("约健身啦，今天\t\\d\\d:\\d\\d"));

        publishToMoments(poster);
        assertEquals("#健身邀约帖#自律给我自由，一起练", backend.lastRequest("club/circles/add").fields.get("content"));
        // The Moments text has three parts on separate lines: a fixed prefix, the edited maxim and
        // the picked time exactly as displayed.
        assertEquals("约健身:\n自律给我自由，一起练\n" + picked, shared.get(0).get("text"));
    }

    /** No external storage: the poster file is in the app's cache, so it is still captured and posted. */
    @Test
    public void posterIsPostedWithoutExternalStorage() throws Exception {
        BackendServer backend = Backend.load("club-info");
        ClubSession.login(7, 3, 0);
        List<Platform.ShareParams> shared = sharesToMoments();
        // Must come after `sharesToMoments`, which sets storage to mounted; in the other order the
        // test would run with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ActivityTogether activity = Robolectric.buildActivity(ActivityTogether.class).setup().get();
        Backend.idle(1500);

        publishToMoments(activity);
        // The poster is still uploaded and shared from a readable file even though external
        // storage reports unmounted.
        assertTrue(backend.lastRequest("club/circles/add").fields.get("images").endsWith("date/2024/01/01/a.jpg"));
        assertTrue(new File((String) shared.get(0).get("imagePath")).length() > 0);
    }

    /** Storage is there and the share client app takes what is shared to it. */
    private static List<Platform.ShareParams> sharesToMoments() {
        // Every test starts with storage mounted unless it overrides this afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<Platform.ShareParams> shared = new ArrayList<>();
        // Each share call is recorded and answered with an empty map, so the screen carries on as
        // if the share succeeded.
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                shared.add(params);
                return new HashMap<>();
            }
        };
        return shared;
    }

    /** Publish, with Moments picked in the preview. */
    private static void publishToMoments(ActivityTogether poster) throws InterruptedException {
        // Publish opens the preview as a dialog fragment tagged with the package name; the short
        // wait lets it attach before it is looked up.
        poster.findViewById(R.id.title_right_btn).performClick();
        Backend.idle(300);
        android.support.v4.app.DialogFragment preview = (android.support.v4.app.DialogFragment)
                poster.getSupportFragmentManager().findFragmentByTag(poster.getPackageName());
        // Picking the friends (Moments) target before pressing share decides which platform the
        // share goes to.
        preview.getView().findViewById(R.id.img_friend).performClick();
        preview.getView().findViewById(R.id.bt_share).performClick();
        // The long wait covers the upload, the circle post and the share that follows it.
        Backend.idle(2000);
    }
}
