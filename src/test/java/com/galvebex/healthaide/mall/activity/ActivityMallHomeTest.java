/*
 * Covers the home screen of store 7, opened with a phone number. It checks the request made on
 * start, the section layout and cart badge, the links from the main tab, and the user tab with its
 * order counts, its rows and the favourites list. Both tests go through openStore, which logs in,
 * starts the screen and waits for the first load. Clicks that start another screen are checked
 * through the intent MallSession.next returns, and requests through the BackendServer's last one
 * for a path.
 */
package com.galvebex.healthaide.mall.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.mall.MallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMallHomeTest {

    private ActivityMallHome openStore() throws Exception {
        MallSession.login();
        Application app = RuntimeEnvironment.getApplication();
        // the store card of the fitness home starts it like this
        ActivityMallHome.redirectToActivity(app, 7, "健身商城", "0571-1234");
        ActivityMallHome home = MallSession.open(ActivityMallHome.class);
        Backend.idle(1500);
        return home;
    }

    @Test
    public void storeHomeShowsSectionsAndCartBadge() throws Exception {
        BackendServer backend = Backend.load("mall-home");
        ActivityMallHome home = openStore();

        assertEquals("7", backend.lastRequest("shop/store/index").fields.get("storeId"));
        // Besides the store id, the index request carries the sess field, which reads "s-7" here.
        assertEquals("s-7", backend.lastRequest("shop/store/index").fields.get("sess"));
        assertEquals("健身商城", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // The cart badge is filled by the home load itself, without the cart tab being opened.
        assertEquals("5", ((TextView) home.findViewById(R.id.tv_mall_home_tab_cart_number_label)).getText().toString());
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.lay_mall_home_main);
        // The fixture's index reply lays out three sections in the main layout.
        assertEquals(3, sections.getChildCount());

        home.findViewById(R.id.tv_mall_home_main_news).performClick();
        assertEquals("http://127.0.0.1/news", MallSession.next(ActivityWeb.class).getStringExtra("intent_url"));
        ListView list = (ListView) home.findViewById(R.id.lv_mall_main_item_list);
        View goods = list.getAdapter().getView(0, null, list);
        assertEquals("蛋白粉", ((TextView) goods.findViewById(R.id.tv_mall_home_main_list_item_title)).getText().toString());
        assertEquals("￥99.5", ((TextView) goods.findViewById(R.id.tv_mall_home_main_list_item_price)).getText().toString());
        // Tapping a goods row passes both the store id and the goods id to the detail screen.
        goods.findViewById(R.id.lay_mall_home_main_list_item).performClick();
        Intent detail = MallSession.next(ActivityMallGoodsDetail.class);
        assertEquals(7, detail.getIntExtra("intent_store_id", 0));
        assertEquals(5, detail.getIntExtra("intent_goods_id", 0));

        home.findViewById(R.id.lay_mall_home_main_search).performClick();
        // The search screen gets the store id under the extra "storeId", not the "intent_store_id"
        // key the other screens are given.
        assertEquals(7, MallSession.next(ActivityMallGoodsSearch.class).getIntExtra("storeId", 0));
    }

    @Test
    public void meTabShowsOrderCountsAndOpensItsRows() throws Exception {
        BackendServer backend = Backend.load("mall-orders");
        ActivityMallHome home = openStore();
        home.findViewById(R.id.lay_mall_home_tab_user).performClick();
        Backend.idle(1000);
        assertEquals("7", backend.lastRequest("shop/member/getOrderCount").fields.get("storeId"));
        assertEquals("小明", ((TextView) home.findViewById(R.id.tv_mall_home_user_name)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_mall_home_user_paying_number_label)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tv_mall_home_user_pre_shipping_number_label).getVisibility());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_mall_home_user_shipping_number_label)).getText().toString());

        home.findViewById(R.id.lay_mall_home_user_shipping_orders).performClick();
        Intent orders = MallSession.next(ActivityMallOrderList.class);
        assertEquals(7, orders.getIntExtra("intent_store_id", 0));
        // The shipping row opens the order list on start tab index 3.
        assertEquals(3, orders.getIntExtra("intent_start_index", 0));
        home.findViewById(R.id.lay_mall_home_user_address_list).performClick();
        MallSession.next(ActivityMallAddressList.class);
        home.findViewById(R.id.lay_mall_home_user_contact_store).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is the phone passed to redirectToActivity, under the tel: scheme.
        assertEquals("tel:0571-1234", dial.getDataString());

        // favourites: the goods list without the sort bar
        home.findViewById(R.id.lay_mall_home_user_collected_goods).performClick();
        ActivityMallGoodsCollection favourites = MallSession.open(ActivityMallGoodsCollection.class);
        Backend.idle(1000);
        assertEquals("0", backend.lastRequest("shop/favorite/getFavoriteGoodsList").fields.get("start"));
        // The favourites screen uses the goods list layout, but with its sort bar hidden, and it
        // loads from start 0.
        assertEquals(View.GONE, favourites.findViewById(R.id.ly_goods_list_sort).getVisibility());
        assertEquals(1, ((RecyclerView) favourites.findViewById(R.id.rv_goods_list)).getAdapter().getItemCount());
    }
}
