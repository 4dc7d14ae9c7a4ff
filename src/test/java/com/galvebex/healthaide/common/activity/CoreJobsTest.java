/*
 * Runs app screens and checks what a user or page would see. The cases are the payment bar's
 * javascript: callback for both pay types, the screens that page alerts open, and the edit button
 * a coach gets on their own page. They also cover the empty view that retries a failed load once a
 * network is back, and saving an image from the viewer by long press. The alert and page helpers
 * come from ActivityWebTest, so every alert carries the screen's own url and is followed by the
 * same wait.
 */
package com.galvebex.healthaide.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCheck;
import com.galvebex.healthaide.mine.activity.ActivityFitnessDiary;
import com.galvebex.healthaide.mine.activity.ActivityProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static com.galvebex.healthaide.common.activity.ActivityWebTest.alert;
import static com.galvebex.healthaide.common.activity.ActivityWebTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Core jobs no other test ran: a web page's payment bar, the app screens its alerts open, the coach's own page,
 * retrying a page that failed, saving a shown image.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    @Test
    public void payBarPaysThroughAlipayOrWechatThenCallsThePageBack() throws Exception {
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pay", "支付");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();

        // 支付宝（替身答未支付）：支付结束后回调页面
        alert(web, "{\"type\":\"getPayBar\",\"resultJs\":\"payBack\",\"payType\":\"alipay\",\"url\":\"order_id=88\"}");
        // The alert's resultJs names the page function; it is called with no arguments once the
        // payment ends.
        assertEquals("javascript:payBack()", shadowOf(page(web)).getLastLoadedUrl());

        // 微信：订单交给微信后立即回调
        alert(web, "{\"type\":\"getPayBar\",\"resultJs\":\"wxBack\",\"payType\":\"wx\",\"url\":"
                + "\"{\\\"appid\\\":\\\"wx1\\\",\\\"prepay_id\\\":\\\"p1\\\",\\\"timestamp\\\":\\\"1500000000\\\"}\"}");
        // The wx alert's url field is itself a JSON order with appid, prepay_id and timestamp,
        // escaped twice: once for the Java string and once for the outer JSON.
        assertEquals("javascript:wxBack()", shadowOf(page(web)).getLastLoadedUrl());
    }

    /**
     * Pops the next intent the web screen started and checks its target class, so it fails if the
     * alert opened a different screen first; the intent is returned so callers can check its
     * extras.
     */
    private static Intent started(ActivityWeb web, Class<?> screen) {
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void alertsOpenTheAppsScreensAndTheCoachEditsHisOwnPage() throws Exception {
        // The stored user id 7 matches the coach id "7" passed below, and with the two matching
        // the edit button is shown.
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putString("user_sess", "s-7");
        // 教练从预约页打开自己的主页
        ActivityWeb.redirectToActivityCoach(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/coach/7", "7");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        View edit = web.findViewById(R.id.lay_title_coach_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        started(web, ActivityProfile.class);

        alert(web, "{\"type\":\"pushPrivateTalk\",\"data\":{\"userId\":12}}");
        // The page's user id 12 gets the healthaide_ prefix to become the chat target.
        assertEquals("healthaide_12", started(web, ActivityChat.class).getStringExtra("intent_to_id"));
        alert(web, "{\"type\":\"pushClock\",\"data\":{\"clock\":\"晨跑\",\"url\":\"http://127.0.0.1:1/c\","
                + "\"checkCount\":3,\"planName\":\"减脂\",\"planCheckCount\":9}}");
        started(web, ActivityCheck.class);
        alert(web, "{\"type\":\"pushDiary\"}");
        started(web, ActivityFitnessDiary.class);
        alert(web, "{\"type\":\"pushCall\",\"data\":{\"phone\":\"10086\"}}");
        // pushCall opens the dialer with the number filled in rather than placing the call, and
        // ACTION_DIAL needs no call permission.
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        alert(web, "{\"type\":\"getNetworktype\",\"resultJs\":\"netBack\"}");
        // Only the prefix is checked, because the network type passed to netBack depends on the
        // environment the test runs in.
        assertTrue(shadowOf(page(web)).getLastLoadedUrl().startsWith("javascript:netBack('"));
    }

    @Test
    public void aFailedPageIsRetriedOnceOnline() throws Exception {
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/news", "资讯");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        WebView page = page(web);
        // Reports a failed load of the screen's own url, which swaps the web view for the empty
        // view.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1:1/news");
        View empty = web.findViewById(R.id.lay_web_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.wv_web).getVisibility());

        ConnectivityManager network = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be put back after the no-network check.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, a tap on the empty view shows the interruption toast and keeps
        // the empty view.
        shadowOf(network).setActiveNetworkInfo(null);
        empty.performClick();
        assertEquals(web.getString(R.string.lsq_network_connection_interruption), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Changes the last loaded url, so the final check can only pass if the tap loads the news
        // url again.
        page.loadUrl("about:blank");
        empty.performClick();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.wv_web).getVisibility());
        assertEquals("http://127.0.0.1:1/news", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLoadedImageIsSavedOnLongPress() throws Exception {
        // Native graphics make compress write real PNG bytes, and the non-zero length of the saved
        // file depends on them; PNG ignores the quality value 100.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityImageViewer.redirectToActivity(RuntimeEnvironment.getApplication(),
                Collections.singletonList(image.getAbsolutePath()), 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityImageViewer viewer = Robolectric.buildActivity(ActivityImageViewer.class, intent).setup().get();
        // Gives the viewer time to load the image into its first page.
        Backend.idle(1500);

        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.vp_image_viewer);
        // 按住图片不放
        View photo = pager.getChildAt(0).findViewById(R.id.image);
        // Press at time 0, hold for one second of looper time, release at 1000 ms; the held second
        // is longer than the platform's long-press timeout, so the touch counts as a long press.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        // The long press opens an option dialog, and its save entry writes the image out.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_save_image).performClick();
        assertEquals("已保存至 /HealthAide/Image/Saved", ShadowToast.getTextOfLatestToast());
        // The file lands under external storage in HealthAide/Image/Saved, the path the toast
        // names; exactly one file is there, and it has content.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "HealthAide/Image/Saved").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
