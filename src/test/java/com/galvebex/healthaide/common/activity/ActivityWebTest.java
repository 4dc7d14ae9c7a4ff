/*
 * Drives ActivityWeb the way a page would. Each test starts the screen through one of its redirect
 * methods and builds it from the intent that redirect queued. It then feeds the page's JavaScript
 * alert text to the web view's chrome client and checks what the app did: pages loaded, backend
 * fields sent, toasts, dialogs and javascript: callbacks. The static page and alert helpers are
 * also used by CoreJobsTest, and every alert they send is followed by a Backend.idle wait before
 * anything is asserted.
 */
package com.galvebex.healthaide.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.activity.ActivityMakePlanTest;
import com.galvebex.healthaide.widget.x5webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages (ActivityWeb hosting FragmentWeb) and the alert(JSON) bridge their pages call. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebTest {

    /** The screen as its redirect starts it. */
    private static ActivityWeb open() {
        // Takes the next intent queued on the application, which is the one the preceding redirect
        // started when no other start is pending; each intent is handed out once, so build one
        // screen per redirect.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
    }

    /**
     * The view found by id is a wrapper; getView yields the platform WebView inside it, which is
     * what Robolectric can shadow to reach the chrome client and the last loaded url.
     */
    static WebView page(ActivityWeb web) {
        return (WebView) ((X5WebView) web.findViewById(R.id.wv_web)).getView();
    }

    /** The page the screen opened calls alert(text). */
    static void alert(ActivityWeb web, String text) throws Exception {
        // Uses the url the screen was started with, so the alert counts as coming from the
        // screen's own page.
        alert(web, web.getIntent().getStringExtra(ActivityWeb.INTENT_URL), text);
    }

    /** The page at url calls alert(text) (the last loaded url may be a javascript: call the app made). */
    static void alert(ActivityWeb web, String url, String text) throws Exception {
        WebView page = page(web);
        // Calls onJsAlert directly, as the web view would; the JsResult's receiver does nothing,
        // so whatever the app does with the result has no effect here.
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, text,
                new JsResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        // Every alert waits with Backend.idle(1000) before returning, so callers assert after the
        // alert's requests and follow-up work, not while they run.
        Backend.idle(1000);
    }

    @Test
    public void pageOpensAndItsAlertsDriveTheApp() throws Exception {
        BackendServer backend = Backend.load("web-page");
        SPUtils.getInstance().putString("user_name", "王小健");
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "127.0.0.1:1/events", "活动");
        ActivityWeb web = open();
        assertEquals("活动", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://127.0.0.1:1/events", shadowOf(page(web)).getLastLoadedUrl());

        alert(web, "{\"type\":\"pushNewWebview\",\"data\":{\"url\":\"127.0.0.1:1/next\"}}");
        assertEquals("http://127.0.0.1:1/next", shadowOf(page(web)).getLastLoadedUrl());
        alert(web, "{\"type\":\"AuthCode_AuthClub\",\"ForceReg\":0,\"AuthCode\":\"A1\",\"AuthClub\":\"星光\"}");
        // The auth code comes from the alert, while realname is the user_name stored above, so the
        // join request mixes page data and local data.
        assertEquals("A1", backend.lastRequest("clubs/join-club").fields.get("authCode"));
        assertEquals("王小健", backend.lastRequest("clubs/join-club").fields.get("realname"));
        // The club id 12 appears in no alert, so it is taken from the backend's answer and saved
        // locally.
        assertEquals(12, SPUtils.getInstance().getInt("user_club_id"));
        assertEquals("认证星光俱乐部成功", ShadowToast.getTextOfLatestToast());

        // With pageClose 1, reloadPage ends the screen, so the activity is finishing afterwards.
        alert(web, "{\"type\":\"reloadPage\",\"pageClose\":1}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void alertsTheAppDoesNotKnowAreShown() throws Exception {
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "");
        ActivityWeb web = open();
        // Text that is not a JSON message is no command, so it is shown to the user in the app's
        // dialog.
        alert(web, "报名成功");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("报名成功", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());

        alert(web, "{\"type\":\"pushActivityList\"}");
        // This test stores no club id, and pushActivityList answers with a toast instead of
        // opening a screen.
        assertEquals("没有加入俱乐部，无法进入俱乐部活动页面", ShadowToast.getTextOfLatestToast());
        // a page of another site, reached by a link, doesn't drive the app
        alert(web, "http://localhost:1/away", "{\"type\":\"reloadPage\",\"pageClose\":1}");
        assertFalse(web.isFinishing());
    }

    @Test
    public void aPickedImageIsUploadedForThePage() throws Exception {
        Backend.load("web-plan-upload");
        // Each setup step lets the image pick go through without prompts: an empty a.jpg that
        // Pictures is pointed at, that provider registered under the MediaStore authority to serve
        // the picked uri, mounted external storage, a camera feature, and the read permission
        // granted in advance.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        new FileOutputStream(picture).close();
        ActivityMakePlanTest.Pictures.path = picture.getPath();
        Robolectric.setupContentProvider(ActivityMakePlanTest.Pictures.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/", "");
        ActivityWeb web = open();
        // needResult 1 with resultJs setImage asks for the uploaded image's address to be passed
        // back into the page as a setImage call.
        alert(web, "{\"type\":\"getLocalImage\",\"needResult\":1,\"resultJs\":\"setImage\",\"data\":{}}");

        // The alert opens the album screen; it is built here from the intent the app started, and
        // it in turn starts a picker for a result.
        Activity album = Robolectric.buildActivity(TuFragmentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Answers that picker with RESULT_OK and a content uri, which the provider registered
        // above serves.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Backend.idle(1500);
        // The picked file is uploaded, and the address from the backend's answer is handed to the
        // page's setImage function.
        assertEquals("javascript:setImage('http://images.example/club/webjs/202612/16/a.jpg')",
                shadowOf(page(web)).getLastLoadedUrl());
    }

    @Test
    public void sharedPagesGoToWechat() throws Exception {
        final List<String> shared = new ArrayList<>();
        // Platform.answerer is static, so every share in the process goes through this recorder;
        // the finally block clears it so it does not carry into other tests.
        Platform.answerer = new Platform.Answerer() {
            @Override
            public HashMap<String, Object> answer(Platform platform, int action, Platform.ShareParams params) {
                shared.add(platform.getName() + " " + params.get("title") + " " + params.get("url"));
                return new HashMap<>();
            }
        };
        try {
            ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/news", "资讯");
            ActivityWeb web = open();
            alert(web, "{\"type\":\"showShare\",\"data\":{\"type\":1,\"url\":\"http://127.0.0.1:1/s\",\"img\":\"\","
                    + "\"title\":\"周末团课\",\"description\":\"欢迎报名\"}}");
            // The alert opens the share dialog; the share itself is sent by clicking its weixin
            // entry.
            ShadowDialog.getLatestDialog().findViewById(R.id.lay_share_weixin).performClick();
            Backend.idle(300);
            // Exactly one share happened, to the platform named by Wechat.NAME with the page's
            // title and url, and afterwards the page's shareCallback was run.
            assertEquals(Arrays.asList(Wechat.NAME + " 周末团课 http://127.0.0.1:1/s"), shared);
            assertEquals("javascript:shareCallback()", shadowOf(page(web)).getLastLoadedUrl());
        } finally {
            Platform.answerer = null;
        }
    }

    @Test
    public void planPageAddsThePlanOnce() throws Exception {
        BackendServer backend = Backend.load("web-page");
        // Opens a plan page for plan id 7 and type 2; both come back below as the subscribe
        // request's fields.
        ActivityWeb.redirectToActivityPlan(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/plan", "计划", 7, 2, false);
        ActivityWeb web = open();
        // Opening a plan page shows a reminder dialog; its no-more choice stores false under
        // SP_SHOW_REMIND_DIALOG.
        Dialog remind = ShadowDialog.getLatestDialog();
        remind.findViewById(R.id.tv_dialog_plan_detail_remind_no_more).performClick();
        assertFalse(SPUtils.getInstance().getBoolean("SP_SHOW_REMIND_DIALOG", true));
        // On a plan page the title bar shows the add button and hides the coach edit button.
        View add = web.findViewById(R.id.lay_title_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.lay_title_coach_edit).getVisibility());

        // Adding goes through a confirm dialog before the subscribe request is sent.
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Backend.idle(1000);
        assertEquals("7", backend.lastRequest("plans/subscribe").fields.get("planId"));
        assertEquals("2", backend.lastRequest("plans/subscribe").fields.get("type"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The add button hides after success, which is how the screen keeps the plan from being
        // added twice.
        assertEquals(View.GONE, add.getVisibility());
    }
}
