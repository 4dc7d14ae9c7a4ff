/*
 * Checks the lesson-plan web screen's bridge, in which the page sends JSON commands through
 * JavaScript alerts. A `getLocalImage` command opens the picture picker; the picked file is
 * uploaded, and the result is handed back by loading a `javascript:` URL that calls the named
 * `resultJs` function. A close command with `pageClose` 2 finishes the screen. The helpers open
 * the screen through its redirect and reach the WebView inside `X5WebView` to trigger alerts and
 * read the last loaded URL.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.widget.x5webview.X5WebView;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach's lesson-plan page: its alert asks for a local image, which is uploaded and handed back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlanWebTest {

    /**
     * Gives each test a fresh folder for the picked image, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ActivityPlanWeb open() {
        ActivityPlanWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/plan", "教案");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityPlanWeb.class, intent).setup().get();
    }

    private static WebView page(Activity screen) {
        // `X5WebView` wraps a view; its inner view is a platform WebView here, which lets the
        // shadow read its chrome client and loaded URLs.
        return (WebView) ((X5WebView) screen.findViewById(R.id.wv_web)).getView();
    }

    private static void alert(Activity screen, String text) throws Exception {
        WebView page = page(screen);
        // An alert is how the page sends a command; the result receiver does nothing because only
        // the screen's reaction matters.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "http://127.0.0.1:1/plan", text,
                new JsResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        Backend.idle(300);
    }

    @Test
    public void aPickedImageIsUploadedForThePage() throws Exception {
        BackendServer backend = Backend.load("web-plan-upload");
        ActivityPlanWeb plan = open();
        assertEquals("教案", ((TextView) plan.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/plan", shadowOf(page(plan)).getLastLoadedUrl());

        // `needResult` 1 with `resultJs` "setImage" asks for the uploaded image's URL to be passed
        // to `setImage` in the page.
        alert(plan, "{\"type\":\"getLocalImage\",\"needResult\":1,\"resultJs\":\"setImage\",\"data\":{}}");
        ShadowActivity.IntentForResult toPicker = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), toPicker.intent.getComponent().getClassName());
        // the user picks an image in the picker
        File image = folder.newFile("a.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        // The picker starts its own activity; answering that with the file's URI stands in for the
        // user's choice.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        // The picker finishes asynchronously; the loop waits up to 100 rounds of 20 ms and then
        // forwards whatever result it set.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Backend.idle(20);
        }
        shadowOf(plan).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Backend.idle(1500);

        // The upload is sent under the picked file's name.
        assertEquals("a.jpg", backend.lastRequest("upload/YOUR_BUCKET").fields.get("file"));
        // The uploaded URL is passed to `setImage` as a JSON string, with its slashes escaped as
        // `\/`.
        assertEquals("javascript:setImage(\"http:\\/\\/images.example\\/club\\/webjs\\/202612\\/16\\/a.jpg\")",
                shadowOf(page(plan)).getLastLoadedUrl());
    }

    @Test
    public void pageCloseEndsTheScreen() throws Exception {
        ActivityPlanWeb plan = open();
        // `pageClose` 2 ends the screen straight away.
        alert(plan, "{\"type\":\"close\",\"pageClose\":2}");
        assertTrue(plan.isFinishing());
    }
}
