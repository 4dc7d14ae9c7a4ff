/*
 * Exercises the detail screen for goods 5 in store 7. It covers choosing an attribute and count,
 * adding to the cart, adding to favourites, buying now, the layout for goods that are off the
 * shelf, limits on a typed count, and pulling up to the goods web page. Every test goes through
 * open, which logs in, starts the screen and waits for it to load; the fixture loaded beforehand
 * decides what the screen receives. Requests are checked through the BackendServer, either by
 * reading the last one for a path or by comparing Backend.count before and after an action to show
 * that none was sent.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mall.MallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallGoodsDetailTest {

    /**
     * Logs in, starts the detail screen for store 7 and goods 5, and waits for it to load before
     * returning it. Each test calls Backend.load first so the fixture is in place.
     */
    private ActivityMallGoodsDetail open() throws Exception {
        MallSession.login();
        ActivityMallGoodsDetail.redirectToActivity(RuntimeEnvironment.getApplication(), 7, 5);
        ActivityMallGoodsDetail detail = MallSession.open(ActivityMallGoodsDetail.class);
        Backend.idle(1500);
        return detail;
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenAttributeGoesToCartAndFavouritesAndBuyNow() throws Exception {
        BackendServer backend = Backend.load("mall-detail");
        ActivityMallGoodsDetail detail = open();
        assertEquals("蛋白粉", text(detail, R.id.tv_mall_goods_detail_name));
        assertEquals("￥99.5", text(detail, R.id.tv_mall_goods_detail_price));

        // no attribute yet: the first tap opens the panel, the second asks for one
        int added = Backend.count(backend, "shop/cart/add");
        // The number of cart requests was counted just before this tap, so the check after the
        // second tap shows that neither tap sent one.
        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_mall_goods_detail_attribute).getVisibility());
        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        assertEquals(added, Backend.count(backend, "shop/cart/add"));

        ViewGroup attributes = (ViewGroup) detail.findViewById(R.id.fl_mall_goods_detail_attribute);
        // The third attribute is shown but disabled, so it cannot be picked.
        assertFalse(attributes.getChildAt(2).isEnabled());
        attributes.getChildAt(0).performClick();
        assertEquals("香草", text(detail, R.id.tv_mall_goods_detail_chosen_attribute_name));
        // Two increments take the count from 1 to 3, after which the add button is disabled. 3 is
        // the limit for this attribute, the same cap a typed 8 runs into in
        // typedCountIsKeptWithinStock.
        detail.findViewById(R.id.iv_mall_goods_detail_add).performClick();
        detail.findViewById(R.id.iv_mall_goods_detail_add).performClick();
        assertFalse(detail.findViewById(R.id.iv_mall_goods_detail_add).isEnabled());
        assertEquals("3", text(detail, R.id.tv_mall_goods_detail_count));
        // The summary line joins the chosen attribute's name and the count with " x".
        assertEquals("香草 x3", text(detail, R.id.tv_mall_goods_detail_attribute_and_count));

        detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).performClick();
        Backend.idle(1000);
        Map<String, String> sent = backend.lastRequest("shop/cart/add").fields;
        // 51 is the fixture's id for the attribute at child 0, and it is sent together with the
        // count and both ids.
        assertEquals("51", sent.get("attributeId"));
        assertEquals("3", sent.get("goodsNum"));
        assertEquals("7", sent.get("storeId"));
        assertEquals("5", sent.get("goodsId"));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // The cart badge reads 4 once the add succeeds.
        assertEquals("4", text(detail, R.id.tv_mall_goods_detail_cart_number));

        detail.findViewById(R.id.iv_mall_goods_detail_collect).performClick();
        Backend.idle(1000);
        assertEquals("5", backend.lastRequest("shop/favorite/addGoods").fields.get("goodsId"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // buy now with no saved address: create one first
        detail.findViewById(R.id.lay_mall_goods_detail_one_click_buy).performClick();
        Backend.idle(1000);
        assertEquals("3", backend.lastRequest("shop/buy/stepOne").fields.get("goodsNum"));
        // The fixture has no saved address, so buy now opens the address detail screen rather than
        // the checkout.
        MallSession.next(ActivityMallAddressDetail.class);
    }

    @Test
    public void collectDoesNothingWhenTheGoodsFailedToLoad() throws Exception {
        // With the "mall-cart" fixture the goods detail does not load, and the collect icon must
        // then send no favourite request.
        BackendServer backend = Backend.load("mall-cart");
        ActivityMallGoodsDetail detail = open();
        detail.findViewById(R.id.iv_mall_goods_detail_collect).performClick();
        Backend.idle(500);
        assertEquals(0, Backend.count(backend, "shop/favorite/addGoods"));
    }

    @Test
    public void goodsOffTheShelfCannotBeBought() throws Exception {
        Backend.load("mall-detail-off");
        ActivityMallGoodsDetail detail = open();
        // For goods off the shelf, only the unavailable notice shows. Add to cart, buy now, the
        // sold-out notice and the collect icon are all hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_mall_goods_detail_unavailable).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lay_mall_goods_detail_add_to_cart).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lay_mall_goods_detail_one_click_buy).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lay_mall_goods_detail_sold_out).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_mall_goods_detail_collect).getVisibility());
    }

    @Test
    public void typedCountIsKeptWithinStock() throws Exception {
        Backend.load("mall-detail");
        ActivityMallGoodsDetail detail = open();
        detail.findViewById(R.id.tv_mall_goods_detail_count).performClick();
        // The count cannot be edited before an attribute is chosen; the same toast as for add to
        // cart appears.
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) detail.findViewById(R.id.fl_mall_goods_detail_attribute)).getChildAt(0).performClick();
        detail.findViewById(R.id.tv_mall_goods_detail_count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText count = (EditText) dialog.findViewById(R.id.et_mall_cart_dialog_count);
        // Each typed value is checked as soon as it changes, with no confirm needed. 8 is over
        // this attribute's limit of 3, so the field is set back to 3 with a toast.
        count.setText("8");
        assertEquals("超出可购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("3", count.getText().toString());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("3", text(detail, R.id.tv_mall_goods_detail_count));
        // The dialog is still used after confirm. 0 is invalid, so the field is reset to 1 with
        // its own toast.
        count.setText("0");
        assertEquals("商品数量无效", ShadowToast.getTextOfLatestToast());
        assertEquals("1", count.getText().toString());

        // another attribute with less stock brings the count down, on both panels
        ((ViewGroup) detail.findViewById(R.id.fl_mall_goods_detail_attribute)).getChildAt(1).performClick();
        // Switching to attribute 1 brings the shown count from 3 down to 1, on both the count
        // field and the summary line, and the price changes to that attribute's ￥109.
        assertEquals("1", text(detail, R.id.tv_mall_goods_detail_count));
        assertEquals("巧克力 x1", text(detail, R.id.tv_mall_goods_detail_attribute_and_count));
        assertEquals("￥109", text(detail, R.id.tv_mall_goods_detail_price));
    }

    @Test
    public void pullingUpShowsTheGoodsWebPage() throws Exception {
        Backend.load("mall-detail");
        ActivityMallGoodsDetail detail = open();
        // scrolled to the end of the goods first, then pulled up
        ScrollView goods = (ScrollView) ((ViewGroup) detail.findViewById(R.id.lay_mall_goods_detail_top)).getChildAt(0);
        // The goods part is the first child of the top layout, and it is scrolled to its end
        // before the pull starts.
        goods.scrollTo(0, goods.getChildAt(0).getHeight());
        View drag = detail.findViewById(R.id.lay_mall_goods_detail);
        // The gesture starts at the centre, one pixel above the bottom edge, and moves up in 20
        // steps of a twentieth of the height, 10 ms apart. With a height of 400, the last move
        // reaches 399 - 400 = -1, just past the top, and the finger lifts at 0 after 300 ms.
        float x = drag.getWidth() / 2f;
        float y = drag.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            drag.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * drag.getHeight() / 20f, 0));
        }
        drag.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 0, 0));

        // After the pull, the web part's label asks the user to pull down to go back, the goods
        // part's label is cleared, and the web view has loaded the page for goods 5.
        assertEquals("下拉返回商品详情", text(detail, R.id.tv_mall_goods_detail_web_pull));
        assertEquals("", text(detail, R.id.tv_mall_goods_detail_pull));
        WebView web = (WebView) detail.findViewById(R.id.wv_mall_goods_detail_web);
        assertEquals("http://127.0.0.1/goods/5", shadowOf(web).getLastLoadedUrl());
    }
}
