/*
 * Checks that a JavaScript alert from the in-app web page, carrying a JSON message of type
 * storeGoods, opens the goods detail screen for the store and goods ids in that message. No page
 * script runs here, so the alert is handed straight to the WebChromeClient that Robolectric
 * recorded on the X5WebView's inner WebView. The detail screen then requests getGoodsInfo with
 * those ids and shows the goods name from the fixture.
 */
package com.galvebex.healthaide.mall.activity;

import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mall.MallSession;
import com.galvebex.healthaide.widget.x5webview.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mall jobs no other test ran: goods a web page opens. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    @Test
    public void webPageOpensTheGoodsOfItsStore() throws Exception {
        BackendServer backend = Backend.load("mall-jobs");
        MallSession.login();
        // The URL only serves as the page the alert claims to come from; nothing is fetched from
        // it.
        ActivityWeb.redirectToActivity(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/store", "商城");
        ActivityWeb web = MallSession.open(ActivityWeb.class);
        // X5WebView wraps a platform WebView, and getView unwraps it so the Robolectric shadow can
        // reach its client.
        WebView page = (WebView) ((X5WebView) web.findViewById(R.id.wv_web)).getView();
        shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(),
                "{\"type\":\"storeGoods\",\"data\":{\"storeId\":7,\"goodsId\":5}}",
                new JsResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult result) {
                    }
                }));
        Backend.idle(500);

        ActivityMallGoodsDetail detail = MallSession.open(ActivityMallGoodsDetail.class);
        Backend.idle(1500);
        // The ids sent match the alert's storeId 7 and goodsId 5, and are sent as strings.
        assertEquals("7", backend.lastRequest("shop/goods/getGoodsInfo").fields.get("storeId"));
        assertEquals("5", backend.lastRequest("shop/goods/getGoodsInfo").fields.get("goodsId"));
        assertEquals("蛋白粉", ((TextView) detail.findViewById(R.id.tv_mall_goods_detail_name)).getText().toString());
    }
}
